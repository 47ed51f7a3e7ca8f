/*
 * Computes a top-down camera placement from wall endpoints and writes it straight into the given
 * Camera. It also prints the computed bounds and spans to standard output.
 */
package altatec.sh3d.plugin

import com.eteks.sweethome3d.model.Camera
import com.eteks.sweethome3d.model.Wall
import kotlin.math.max
import kotlin.math.sqrt

class CameraContext(val camera: Camera) {
    // Places the camera above the center of the walls' bounding box, looking straight down
    fun align(walls: Collection<Wall>) {
        var minX: Float = Float.MAX_VALUE
        var maxX: Float = -Float.MAX_VALUE
        var minY: Float = Float.MAX_VALUE
        var maxY: Float = -Float.MAX_VALUE
        for (wall in walls) {
            // Both endpoints are compared because a wall's start can lie on either side of its
            // end.
            minX = minOf(minX, minOf(wall.xStart, wall.xEnd))
            maxX = maxOf(maxX, maxOf(wall.xStart, wall.xEnd))
            minY = minOf(minY, minOf(wall.yStart, wall.yEnd))
            maxY = maxOf(maxY, maxOf(wall.yStart, wall.yEnd))
        }
        val width = maxX - minX
        val height = maxY - minY
        val x = (minX + maxX) / 2
        val y = (minY + maxY) / 2
        println("minX: $minX, maxX: $maxX")
        println("minY: $minY, maxY: $maxY")
        println("width: $width, height: $height")
        this.camera.x = x
        this.camera.y = y
        // Height grows with the larger span. For example, a 1000 by 600 span gives 1000 × 1.732 ×
        // 0.5 + 500 ≈ 1366.
        this.camera.z = max(width, height) * sqrt(3.0f) * 0.5f + 500
        this.camera.yaw = Math.toRadians(0.0).toFloat()
        // Yaw 0 with pitch 90 degrees points the view downward onto the bounding-box center.
        this.camera.pitch = Math.toRadians(90.0).toFloat()
    }
}
