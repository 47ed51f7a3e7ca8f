/*
 * Persists plugin settings as one JSON object in a file under the system temp directory.
 */
package altatec.sh3d.plugin

import com.amazonaws.lambda.thirdparty.org.json.JSONObject
import java.io.File

class Config {
    private val path by lazy {
        "${System.getProperty("java.io.tmpdir")}/sweethome_plugin_config.json"
    }
    /**
     * Parsed once per instance on first access, so later file changes are not seen by that
     * instance.
     */
    val data by lazy {
        val file = File(path)
        if (file.exists() && file.readText().isNotEmpty()) JSONObject(file.readText()) else JSONObject()
    }

    fun clear() {
        // An empty file reads back as an empty object.
        File(path).writeText("")
    }

    fun save() {
        File(path).writeText(data.toString())
    }
}
