/*
 * Adds an AltatecPlugin menu entry that empties the plugin's stored settings file when chosen.
 */
package altatec.sh3d.plugin

import com.eteks.sweethome3d.plugin.PluginAction

class CacheClearAction : PluginAction() {
    init {
        putPropertyValue(Property.NAME, "Clear cache")
        putPropertyValue(Property.MENU, "AltatecPlugin")
        isEnabled = true
    }

    override fun execute() {
        Config().clear()
    }
}
