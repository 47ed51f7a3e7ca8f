/*
 * Renders the open home twice and writes a PNG of each render into a remembered output folder. It
 * asks for that folder only when none is stored yet. Success or failure is reported in a dialog.
 */
package altatec.sh3d.plugin

import com.eteks.sweethome3d.plugin.Plugin
import com.eteks.sweethome3d.plugin.PluginAction
import java.awt.Frame
import java.io.File
import javax.imageio.ImageIO
import javax.swing.JFileChooser
import javax.swing.JOptionPane

class CreatePhotoAction(val plugin: Plugin) : PluginAction() {
    /**
     * Read lazily, so a folder saved by another action after this one first reads its settings is
     * not picked up.
     */
    private val config = Config()

    init {
        putPropertyValue(Property.NAME, "Create photo")
        putPropertyValue(Property.MENU, "AltatecPlugin")
        isEnabled = true
    }

    override fun execute() {
        try {
            // The folder is resolved before rendering, so cancelling the chooser skips both
            // renders.
            val outputDir = getOutputPath()
            val home = plugin.home
            val createPhoto = CreatePhotoContext(home)
            // The first render supplies the image with a transparent background, saved as
            // name.png.
            val transparent = createPhoto.execute(true, true)
            if (transparent != null) {
                ImageIO.write(transparent.transparent, "png", File("${outputDir}${File.separator}${createPhoto.name}.png"))
            }
            // The second render supplies the white-background image, saved as name_white.png.
            val white = createPhoto.execute(false, false)
            if (white != null) {
                ImageIO.write(white.white, "png", File("${outputDir}${File.separator}${createPhoto.name}_white.png"))
            }

            // Checked only after both writes, so one image may already be on disk when failure is
            // reported.
            if (transparent == null || white == null) throw Exception("Photo rendering failed.")
            JOptionPane.showMessageDialog(null, "작업이 완료되었습니다.", "알림", JOptionPane.INFORMATION_MESSAGE)
        } catch (ex: Exception) {
            // Every failure path, including a cancelled chooser, ends in this dialog with the
            // exception's message.
            JOptionPane.showMessageDialog(null, ex.message, "실패", JOptionPane.INFORMATION_MESSAGE)
        }
    }

    private fun getOutputPath(): String {
        // A stored folder is reused without prompting until CacheClearAction empties the settings
        // file.
        return if (config.data.has("outputDir")) {
            config.data.getString("outputDir")
        } else {
            val fc = JFileChooser()
            fc.dialogTitle = "이미지 저장 위치"
            fc.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
            val result = fc.showSaveDialog(Frame())
            if (result == JFileChooser.APPROVE_OPTION) {
                val path = fc.selectedFile.absolutePath
                config.data.put("outputDir", path)
                // Saved immediately, so later runs and other instances skip the chooser.
                config.save()
                path
            } else {
                throw Exception("directoryChooser result: $result")
            }
        }
    }
}
