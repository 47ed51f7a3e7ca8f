/*
 * Renders a picture of the home and, on request, splits it into a transparency layer, a mask and a
 * grayscale copy. execute first restores furniture visibility from the map captured at
 * construction. It then hides pieces that are not allowed or that lie outside a padded box around
 * the walls, and renders once on a white ground. With makeTransparent it renders again on a
 * magenta ground and compares the two images pixel by pixel. The minimap groups added along the
 * way are kept in addedGroups and deleted in the finally block, so each run starts from the home's
 * own furniture.
 */
package altatec.sh3d.plugin

import com.eteks.sweethome3d.j3d.PhotoRenderer
import com.eteks.sweethome3d.model.Home
import com.eteks.sweethome3d.model.HomeFurnitureGroup
import com.eteks.sweethome3d.model.HomePieceOfFurniture
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.vecmath.Vector2f
import kotlin.math.abs
import org.sunflow.math.BoundingBox

class CreatePhotoContext(val home: Home) {
    /**
     * Matched exactly and case-sensitively against piece.name by isPieceAllowed.
     */
    private val allowFurnitureNames = arrayOf(
        "Triple French window",
        "Double French window",
        "Double small window with sill",
        "Quadruple French window",
        "Window",
        "Shower",
        "Bath",
        "Toilets unit",
        "Washbasin",
        "Shower door",
        "Red cabinet with basin",
        "Red drawers",
        "Red cabinet",
        "Island",
        "열린 문",
        "현관문",
        "Door",
        "Double door",
        "Double door with panes",
        "Slider pocket door",
        "Opened quadruple glass doors",
        "Half landing staircase"
    )
    /**
     * Name of the group built for a home without levels, and the prefix of the per-level names
     * such as "minimap_level_0"; excludeFurnitures shows any piece whose name starts with it, with
     * case counted.
     */
    private val allowFurnitureGroupName = "minimap"
    private val camera by lazy { CameraContext(home.camera) }
    /**
     * Keeps the last path segment up to its first dot, so "/plans/house.v2.sh3d" gives "house".
     */
    val name: String by lazy { home.name.substringAfterLast(File.separatorChar).substringBefore(".") }
    /**
     * Lazy, so it is computed once from the walls present on first use and never refreshed. With
     * no walls, reduce throws, and execute's catch turns that into null.
     */
    val wallBoundingBox by lazy {
        BoundingBox(0f, 0f, 0f).apply {
            val bounds = 50f
            home.walls.flatMap { listOf(Vector2f(it.xStart, it.yStart), Vector2f(it.xEnd, it.yEnd)) }
                .apply {
                    // Each bound is the extreme wall endpoint padded by 50. For walls spanning
                    // (0,0) to (400,300), x runs from -50 to 450 and y from -50 to 350.
                    maximum.x = bounds + this.map { it.x }.reduce { max, x -> if(max > x) max else x }
                    maximum.y = bounds + this.map { it.y }.reduce { max, y -> if(max > y) max else y }
                    minimum.x = -bounds + this.map { it.x }.reduce { min, x -> if(min < x) min else x }
                    minimum.y = -bounds + this.map { it.y }.reduce { min, y -> if(min < y) min else y }
                }
        }
    }

    private var minimapFurnitureGroup: HomeFurnitureGroup? = null
    /**
     * Every group added to the home during a run; execute deletes them in its finally block.
     */
    private val addedGroups = mutableListOf<HomeFurnitureGroup>()
    /**
     * Shadow pixels need a grayscale difference strictly above this between the two renders.
     */
    private val grayscaleThreshold = 5

    /**
     * Captured once at construction, so pieces added later are hidden again by initFurniture on the
     * next execute.
     */
    private val initialFurnitureState = hashMapOf<HomePieceOfFurniture, Boolean>().apply {
        // Maps each piece present now to its visibility at this moment.
        home.furniture.forEach { put(it, it.isVisible) }
    }

    /**
     * Undoes the hiding done by a previous execute, so exclusion always starts from the
     * construction-time state.
     */
    private fun initFurniture() {
        home.furniture.forEach {
            it.isVisible = when {
                initialFurnitureState.containsKey(it) -> {
                    initialFurnitureState[it]!!
                }
                else -> false
            }
        }
    }

    fun execute(
        deactiveNotAllowedFurnitures: Boolean,
        makeTransparent: Boolean
    ): CreatePhotoResult? {
        println("### create image")
        println("level size: ${home.levels.size}")
        println("name: ${name}")

        try {
            // Must come before exclusion, because the exclusion steps only ever hide pieces.
            initFurniture()

            excludeFurnitures(deactiveNotAllowedFurnitures)
            camera.align(home.walls)
            home.setAllLevelsSelection(true)
            // Opaque white packs to 0xFFFFFFFF.
            home.environment.groundColor = getColorARGB(Color.WHITE)
            val withFurniture = createPhoto()

            return when (makeTransparent) {
                true -> {
                    // Camera and furniture stay as they were, so only the ground color differs
                    // between the two renders; runImageProcess relies on that difference.
                    home.environment.groundColor = getColorARGB(Color.MAGENTA)
                    val withoutFurniture = createPhoto()

                    runImageProcess(withFurniture, withoutFurniture)
                }
                else -> {
                    // Without transparency, only the first render is returned.
                    return CreatePhotoResult(null, null, withFurniture, null, null)
                }
            }
        } catch (ex: Exception) {
            // Any failure, including a require in runImageProcess, yields null; the finally block
            // still removes the added groups.
            ex.printStackTrace()
            return null
        } finally {
            // The minimap groups serve this render only.
            addedGroups.forEach { home.deletePieceOfFurniture(it) }
            // Cleared so the next execute does not delete these groups again.
            addedGroups.clear()
        }
    }

    /**
     * The order matters: allowed groups are built first, out-of-bounds pieces are hidden next, and
     * the minimap groups are shown last. That last step revives any group that an earlier step
     * hid.
     */
    private fun excludeFurnitures(deactiveNotAllowedFurnitures: Boolean) {
            if (deactiveNotAllowedFurnitures) {
                excludeNotAllowed()
            }

            excludeOutsideBounds()

            home.furniture.filter { it.name.startsWith(allowFurnitureGroupName, false) }
                .forEach {
                    it.isVisible = true
                }
    }

    /**
     * With no levels, every piece is hidden and one "minimap" group is built from allowed clones.
     * Otherwise each level is selected and hidden in turn, and gets its own group. Each iteration
     * also hides the groups added by earlier iterations, and excludeFurnitures shows them again by
     * name prefix.
     */
    private fun excludeNotAllowed() {
        when (home.levels.size) {
            0 -> {
                home.furniture.forEach { it.isVisible = false }
                minimapFurnitureGroup = HomeFurnitureGroup(
                    extractAllowPieces(home.furniture),
                    allowFurnitureGroupName
                )
                home.addPieceOfFurniture(minimapFurnitureGroup!!)
                addedGroups.add(minimapFurnitureGroup!!)
            }
            else -> {
                home.levels.forEachIndexed { index, level ->
                    home.selectedLevel = level
                    home.furniture.forEach { it.isVisible = false }
                    val targetFurniture = home.furniture.filter { it.level == level }
                    minimapFurnitureGroup = HomeFurnitureGroup(
                        extractAllowPieces(targetFurniture),
                        "${allowFurnitureGroupName}_level_$index"
                    )
                    home.addPieceOfFurniture(minimapFurnitureGroup!!)
                    addedGroups.add(minimapFurnitureGroup!!)
                }
            }
        }
    }

    /**
     * Packs the color as alpha, red, green, blue, so Color.MAGENTA gives 0xFFFF00FF.
     */
    private fun getColorARGB(color: Color): Int {
        val a = color.alpha and 0xFF
        val r = color.red and 0xFF
        val g = color.green and 0xFF
        val b = color.blue and 0xFF

        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Masking keeps the low 8 bits of each component, so an alpha of 300 becomes 44.
     */
    private fun getColorARGB(r: Int, g: Int, b: Int, a: Int): Int {
        val a = a and 0xFF
        val r = r and 0xFF
        val g = g and 0xFF
        val b = b and 0xFF

        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    private fun getColorRGB(r: Int, g: Int, b: Int): Int {
        // Kotlin infix calls share one precedence and bind left to right, so this reads as (0xFF
        // and r) shl 16. Alpha stays 0, which TYPE_INT_RGB images ignore.
        return (0xFF and r shl 16) or (0xFF and g shl 8) or (0xFF and b)
    }

    /**
     * A new renderer is built for each call, so it sees the home's current visibility and colors.
     * The output is 1000 by 1000 with no alpha channel.
     */
    private fun createPhoto(): BufferedImage {
        println("create photo with background color: ${home.environment.groundColor.toString(16)}")
        val r = PhotoRenderer(home, PhotoRenderer.Quality.HIGH)
        val image = BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB)
        try {
            r.render(image, home.camera, null)
        } finally {
            r.dispose()
        }
        return image
    }

    /**
     * Allowed top-level pieces inside the wall box are cloned. Pieces from groups are flattened by
     * ungroup and filtered by one recursive call, which finds no groups and so stops.
     */
    private fun extractAllowPieces(pieces: List<HomePieceOfFurniture>): List<HomePieceOfFurniture> {
        val groups = pieces.filterIsInstance<HomeFurnitureGroup>()
            .flatMap { ungroup(it) }
        return ArrayList<HomePieceOfFurniture>().apply {
            addAll(pieces.filter { isPieceAllowed(it) && containsWallBounding(it) }.map(HomePieceOfFurniture::clone))
            if (groups.isNotEmpty())
                addAll(extractAllowPieces(groups))
        }
    }

    /**
     * Flattens nested groups depth-first into clones of their leaf pieces. As a side effect it
     * hides each group it visits, nested ones included.
     */
    private fun ungroup(group: HomeFurnitureGroup): List<HomePieceOfFurniture> {
        return ArrayList<HomePieceOfFurniture>().apply {
            group.furniture.forEach {
                when (it) {
                    is HomeFurnitureGroup -> {
                        addAll(ungroup(it))
                    }
                    else -> {
                        add(it.clone())
                    }
                }
            }
            group.isVisible = false
        }
    }

    /**
     * Makes only the level at levelIndex visible; an index outside the list hides every level.
     */
    private fun activeTargetLevel(levelIndex: Int) {
        home.levels.forEachIndexed { index, level ->
            level.isVisible = (index == levelIndex)
        }
    }

    private fun sort() {}

    private fun isPieceAllowed(piece: HomePieceOfFurniture): Boolean {
        return allowFurnitureNames.any { x -> x == piece.name }
    }

    /**
     * Classifies each pixel. A magenta ground pixel becomes fully transparent with a red mask
     * pixel. A pixel whose gray differs by more than the threshold becomes translucent black with
     * a green mask pixel. Every other pixel is copied with a blue mask pixel.
     */
    private fun runImageProcess(
        withFurniture: BufferedImage,
        withoutFurniture: BufferedImage
    ): CreatePhotoResult {
        println("image processing...")
        // Both inputs come from createPhoto at 1000 by 1000; a mismatch throws
        // IllegalArgumentException, which execute catches.
        require(withFurniture.width == withoutFurniture.width && withFurniture.height == withoutFurniture.height) { "두 이미지의 해상도가 동일하지 않습니다." }
        val tempImage = BufferedImage(withFurniture.width, withFurniture.height, BufferedImage.TYPE_INT_ARGB)
        val maskMap = BufferedImage(withFurniture.width, withFurniture.height, BufferedImage.TYPE_INT_RGB)
        val grayScale = BufferedImage(withFurniture.width, withFurniture.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until withFurniture.width) {
            for (y in 0 until withFurniture.height) {
                val origin = withFurniture.getRGB(x, y)
                val originRgb = Color(origin)
                val target = withoutFurniture.getRGB(x, y)
                val targetRgb = Color(target, true)

                // A weighted luma, truncated by toInt, giving a value from 0 to 255.
                val originGrayScale = (0.3 * originRgb.red + 0.59 * originRgb.green + 0.11 * originRgb.blue).toInt()
                val originGrayScaleRgb = getColorRGB(originGrayScale, originGrayScale, originGrayScale)

                val targetGrayScale = (0.3 * targetRgb.red + 0.59 * targetRgb.green + 0.11 * targetRgb.blue).toInt()

                grayScale.setRGB(x, y, originGrayScaleRgb)
                when {
                    // 마젠타 색상 검사
                    origin != target && targetRgb.red == 255 && targetRgb.blue == 255 && targetRgb.green == 0 -> {
                        // An ARGB of 0 is fully transparent.
                        tempImage.setRGB(x, y, 0)
                        maskMap.setRGB(x, y, getColorRGB(255, 0, 0))
                    }

                    // 그림자 검사
                    (origin != target && abs(originGrayScale - targetGrayScale) > grayscaleThreshold) -> {
                        // Darker shadows get more opacity: an origin gray of 100 gives alpha 155.
                        tempImage.setRGB(x, y, getColorARGB(0, 0, 0, (255 - originGrayScale)))
                        maskMap.setRGB(x, y, getColorRGB(0, 255, 0))
                    }
                    else -> {
                        // getRGB on an RGB image reports full alpha, so these pixels stay opaque.
                        tempImage.setRGB(x, y, origin)
                        maskMap.setRGB(x, y, getColorRGB(0, 0, 255))
                    }
                }
            }
        }
        println("image processing... done!")
        return CreatePhotoResult(tempImage, withoutFurniture, withFurniture, maskMap, grayScale)
    }

    /**
     * Only visible pieces are tested, by their centre x and y, so hidden pieces stay hidden.
     */
    private fun excludeOutsideBounds() {
        home.furniture.filter { it.isVisible }
            .forEach {
                it.isVisible = wallBoundingBox.contains(it.x, it.y, 0f)
            }
    }

    private fun containsWallBounding(piece: HomePieceOfFurniture): Boolean {
        return wallBoundingBox.contains(piece.x, piece.y, 0f)
    }
}
