package altatec.sh3d.plugin;

import com.eteks.sweethome3d.plugin.Plugin;
import com.eteks.sweethome3d.plugin.PluginAction;

public class DownSizingAction extends PluginAction {

    private Plugin plugin;
    private DownSizing downSizing;

    public DownSizingAction(Plugin plugin) {
        this.plugin = plugin;
        // The catalog and home controller are read once here and kept for every later execute.
        this.downSizing = new DownSizing(plugin.getUserPreferences().getFurnitureCatalog(), plugin.getHomeController());
        putPropertyValue(PluginAction.Property.NAME, "DownSizing Home");
        putPropertyValue(PluginAction.Property.MENU, "AltatecPlugin");
        setEnabled(true);
    }

    @Override
    public void execute() {
    	// Exceptions from convert are only printed, so the user gets no message on failure.
    	try {		
    		this.downSizing.convert(this.plugin.getHome());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
