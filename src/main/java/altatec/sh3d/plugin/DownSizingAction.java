/*
 * Adds a menu action under AltatecPlugin that runs the DownSizing conversion on the home open in
 * the plugin. The converter is built once in the constructor from the user's furniture catalog and
 * home controller, and each execute call reuses it.
 */
package altatec.sh3d.plugin;

import com.eteks.sweethome3d.plugin.Plugin;
import com.eteks.sweethome3d.plugin.PluginAction;

import javax.swing.JOptionPane;

public class DownSizingAction extends PluginAction {

    private Plugin plugin;
    private DownSizing downSizing;

    public DownSizingAction(Plugin plugin) {
        this.plugin = plugin;
        this.downSizing = new DownSizing(plugin.getUserPreferences().getFurnitureCatalog(), plugin.getHomeController());
        putPropertyValue(PluginAction.Property.NAME, "DownSizing Home");
        putPropertyValue(PluginAction.Property.MENU, "AltatecPlugin");
        setEnabled(true);
    }

    @Override
    public void execute() {
    	// Exceptions from convert are printed and shown to the user.
    	try {		
    		this.downSizing.convert(this.plugin.getHome());
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage());
		}
    }
}
