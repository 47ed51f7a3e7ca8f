/*
 * Adds an AltatecPlugin menu entry that passes the open home's camera and all its walls to
 * CameraContext. That call re-aims the camera to look straight down on the plan.
 */
package altatec.sh3d.plugin

import com.eteks.sweethome3d.plugin.Plugin
import com.eteks.sweethome3d.plugin.PluginAction

class CameraAlignAction(val plugin: Plugin) : PluginAction() {
    init {
        putPropertyValue(Property.NAME, "Camera align")
        putPropertyValue(Property.MENU, "AltatecPlugin")
        isEnabled = true
    }

    override fun execute() {
        val home = plugin.home
        val camera = home.camera
        val align = CameraContext(camera)
        align.align(home.walls)
    }
}
