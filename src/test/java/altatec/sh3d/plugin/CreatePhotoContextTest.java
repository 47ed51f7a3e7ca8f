/*
 * Checks that taking a photo of an open home leaves that home's furniture list as it was.
 */
package altatec.sh3d.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.HomePieceOfFurniture;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CreatePhotoContextTest {
    @Test
    void photoLeavesTheOpenHomesFurnitureAsItWas() {
        Home home = new Home();
        home.setName("12_3.sh3d");
        TestHomes.wall(home, 0, 0, 400, 0);
        TestHomes.piece(home, "Window", 200, 0);
        // Copied before the call, so the later equality check compares against the furniture as it
        // stood, not a live view of it.
        List<HomePieceOfFurniture> furniture = new ArrayList<>(home.getFurniture());

        assertNotNull(new CreatePhotoContext(home).execute(true, false));

        assertEquals(furniture, home.getFurniture());
    }
}
