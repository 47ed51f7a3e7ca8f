/*
 * Checks that aligning the camera on a set of walls centers it over their bounds and points it
 * straight down.
 */
package altatec.sh3d.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eteks.sweethome3d.model.Camera;
import com.eteks.sweethome3d.model.Home;

import org.junit.jupiter.api.Test;

class CameraContextTest {
    @Test
    void alignPutsTheCameraAboveTheWallsLookingDown() {
        Home home = new Home();
        TestHomes.wall(home, 0, 0, 400, 0);
        TestHomes.wall(home, 400, 0, 400, 200);
        Camera camera = home.getCamera();

        new CameraContext(camera).align(home.getWalls());

        assertEquals(200f, camera.getX(), 1e-3f);
        assertEquals(100f, camera.getY(), 1e-3f);
        // The walls span 400 by 200 with center (200, 100); the expected height is 400 × √3 / 2 +
        // 500, about 846.4.
        assertEquals(400 * Math.sqrt(3) / 2 + 500, camera.getZ(), 1e-2f);
        assertEquals(0f, camera.getYaw(), 1e-6f);
        // A pitch of π/2 looks straight down, with yaw left at 0.
        assertEquals(Math.PI / 2, camera.getPitch(), 1e-6f);
    }
}
