/*
 * Plugin menu action that opens a WallHeightEditView bound to the plugin's home, preferences and
 * undo support. The plugin must be set before execute runs, because execute dereferences it.
 */
package altatec.sh3d.plugin;

import com.eteks.sweethome3d.plugin.Plugin;
import com.eteks.sweethome3d.plugin.PluginAction;

public class WallHeightEditAction extends PluginAction {
	private Plugin plugin;

	public WallHeightEditAction(final Plugin plugin) {
		setPlugin(plugin);
		putPropertyValue(Property.NAME, "Wall Height Edit");
		putPropertyValue(Property.MENU, "ExamplePlugin");
		setEnabled(true);
	}

	@Override
	public void execute() {
		final WallHeightEditView view = new WallHeightEditView(plugin.getHome(), plugin.getUserPreferences(),
				plugin.getUndoableEditSupport());
		view.displayView(null);
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public void setPlugin(Plugin plugin) {
		this.plugin = plugin;
	}
}
