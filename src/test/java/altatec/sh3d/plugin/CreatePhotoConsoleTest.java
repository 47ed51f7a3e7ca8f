/*
 * Runs the photo command line on a folder holding one saved home and checks the two images it
 * writes. With --transparent it writes a white-background image and a transparent one, both named
 * after the home file, and the test compares their corner and center pixels.
 */
package altatec.sh3d.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eteks.sweethome3d.model.Home;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import picocli.CommandLine;

class CreatePhotoConsoleTest {
    @Test
    void transparentPhotoClearsTheGround(@TempDir Path dir) throws Exception {
        Home home = TestHomes.simpleHomeModel();
        // At a summer noon the sunlit ground renders in its pure color and comes out transparent.
        Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        noon.set(2026, Calendar.JUNE, 21, 12, 0, 0);
        home.getTopCamera().setTime(noon.getTimeInMillis());
        TestHomes.save(home, dir.resolve("12_3.sh3d").toFile());
        File out = dir.resolve("photos").toFile();

        new CommandLine(new CreatePhotoConsole()).execute("-o", out.getPath(), "--transparent", dir.toString());

        // Both names come from the home file name 12_3; the white one carries a _white suffix.
        BufferedImage white = ImageIO.read(new File(out, "12_3_white.png"));
        BufferedImage transparent = ImageIO.read(new File(out, "12_3.png"));
        assertEquals(1000, white.getWidth());
        // getRGB returns ARGB, so shifting right by 24 leaves the alpha: 0 in the corner means the
        // ground there is fully transparent, while the same corner of the white image is opaque
        // white.
        assertEquals(0, transparent.getRGB(0, 0) >>> 24);
        assertEquals(0xFFFFFFFF, white.getRGB(0, 0));
        // The center pixel keeps full alpha 0xFF, so only the cleared ground turned transparent.
        assertEquals(0xFF, transparent.getRGB(500, 500) >>> 24);
    }
}
