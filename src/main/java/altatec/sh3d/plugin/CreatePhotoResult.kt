/*
 * Holds up to five rendered images, each possibly absent; callers here read only transparent and
 * white.
 */
package altatec.sh3d.plugin

import java.awt.image.BufferedImage

class CreatePhotoResult(
    val transparent: BufferedImage? = null,
    val mask: BufferedImage? = null,
    val white: BufferedImage? = null,
    val maskmap: BufferedImage? = null,
    val grayscale: BufferedImage? = null
) {}
