/*
 * Batch-renders Sweet Home 3D files from the command line, using picocli to parse options into
 * fields. run first expands each argument into .sh3d files. It then loads and renders each file in
 * turn, writing PNGs into the output directory.
 */
package altatec.sh3d.plugin

import com.eteks.sweethome3d.io.HomeFileRecorder
import com.eteks.sweethome3d.model.RecorderException
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths
import javax.imageio.ImageIO
import picocli.CommandLine

class CreatePhotoConsole : Runnable {
    /**
     * Defaults to "output", resolved against the working directory.
     */
    @CommandLine.Option(names = ["-o", "--output-dir"], description = ["output directory"])
    private val outputDir = Paths.get("output")

    @CommandLine.Option(names = ["--transparent"], description = ["투명배경 이미지 생성"])
    private var optionTransparent = false

    @CommandLine.Option(names = ["--disable-exclude-furnitures"], description = ["가구 비활성화"])
    private var optionDisableFurnitures = false

    /**
     * picocli requires at least one FILE argument.
     */
    @CommandLine.Parameters(arity = "1..*", paramLabel = "FILE", description = ["one or more .sh3d files to export"])
    private val files: List<File> = ArrayList()

    /**
     * Directories are searched only one level deep for names ending in .sh3d. An unreadable
     * directory yields nothing.
     */
    private fun getFiles(file: File): List<File> {
        return if (file.isDirectory) {
            file.listFiles { _, name: String -> name.endsWith(".sh3d") }?.toList() ?: emptyList()
        } else {
            arrayListOf(file)
        }
    }

    /**
     * Each file is handled on its own; an exception prints its message and the loop moves to the
     * next file.
     */
    private fun runAll(files: List<File>) {
        files.forEach { file ->
            try {
                println("Load home: ${file.absolutePath}")
                if (!file.exists()) throw Exception("File is not exist.")
                // The output directory is created only once a file is known to exist.
                if (Files.notExists(outputDir)) Files.createDirectories(outputDir)
                val home = HomeFileRecorder().readHome(file.absolutePath)
                val createPhoto = CreatePhotoContext(home)
                // Both flags are passed through unchanged to the renderer.
                val result = createPhoto.execute(optionDisableFurnitures, optionTransparent)
                if (result != null) {
                    // The transparent image is written only when requested, while the white one is
                    // always written.
                    if (optionTransparent) ImageIO.write(result.transparent, "png", File("${outputDir}${File.separator}${createPhoto.name}.png"))
                    ImageIO.write(result.white, "png", File("${outputDir}${File.separator}${createPhoto.name}_white.png"))
                }
                if (result == null) throw Exception("Photo rendering failed.")
                println("Complete.")
            } catch (ex: Exception) {
                println(ex.message)
            }
        }
    }

    override fun run() {
        val sh3ds = mutableListOf<File>()
        println("output :${outputDir.toAbsolutePath()}")
        println("count :${files.size}")
        // A directory and a plain file can be mixed in one call.
        files.forEach { sh3ds.addAll(getFiles(it)) }
        runAll(sh3ds)
    }

    companion object {
        @Throws(RecorderException::class, IOException::class)
        @JvmStatic
        fun main(args: Array<String>) {
            // picocli fills the fields, calls run, and returns an exit code, which then ends the
            // JVM.
            val exitCode: Int = CommandLine(CreatePhotoConsole()).execute(*args)
            System.exit(exitCode)
            throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
        }
    }
}
