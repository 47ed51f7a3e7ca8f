/*
 * Checks DownSizing.convert on homes built in memory: one where furniture is swapped, walls are
 * reset and whatever lies outside the floored room is dropped, and one with a level it must
 * refuse.
 */
package altatec.sh3d.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.HomeDoorOrWindow;
import com.eteks.sweethome3d.model.HomePieceOfFurniture;
import com.eteks.sweethome3d.model.Level;
import com.eteks.sweethome3d.model.Room;
import com.eteks.sweethome3d.model.Wall;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import altatec.sh3d.plugin.util.ObjExporter;

class DownSizingTest {
    private final DownSizing downSizing = new DownSizing(TestHomes.ALTATEC_FURNITURE, null);

    @Test
    void convertSwapsFurnitureSetsWallsAndDropsWhatLiesOutside() throws Exception {
        Home home = new Home();
        // The only room with a recognised floor texture; its four walls are the ones expected to
        // survive.
        Room room = TestHomes.room(home, ObjExporter.WOOD_LIGHT, 0, 0, 400, 400);
        TestHomes.piece(home, "Chair", 200, 200);
        TestHomes.piece(home, "Door", 200, 0);
        // This chair and the far wall lie outside the room and should be removed.
        TestHomes.piece(home, "Chair", 1000, 1000);
        Wall farWall = TestHomes.wall(home, 1000, 1000, 1400, 1000);
        // A room with no floor texture and no walls of its own, which convert drops.
        Room bareRoom = new Room(new float[][] { { 600, 0 }, { 800, 0 }, { 800, 200 }, { 600, 200 } });
        home.addRoom(bareRoom);

        downSizing.convert(home);

        Set<String> names = new TreeSet<>();
        for (HomePieceOfFurniture piece : home.getFurniture()) {
            names.add(piece.getName());
        }
        // Default catalog pieces are swapped for the plugin's chair and closed-door pieces; the
        // outside chair is gone, leaving two.
        assertEquals(new TreeSet<>(Arrays.asList("altatec_chair", "altatec_door_close")), names);
        assertEquals(2, home.getFurniture().size());
        // Four walls remain, those of the room, and every one goes from 250 to 300.
        assertEquals(4, home.getWalls().size());
        assertFalse(home.getWalls().contains(farWall));
        for (Wall wall : home.getWalls()) {
            assertEquals(300f, wall.getHeight(), 0f);
        }
        assertEquals(Collections.singletonList(room), home.getRooms());
        for (HomePieceOfFurniture piece : home.getFurniture()) {
            // Doors and windows end with a height of 250 and are bound to a wall.
            if (piece.isDoorOrWindow()) {
                assertEquals(250f, piece.getHeight(), 0f);
                assertTrue(((HomeDoorOrWindow) piece).isBoundToWall());
            }
        }
    }

    @Test
    void convertRefusesALevelWithoutValidRoom() {
        Home home = new Home();
        TestHomes.level(home, "Ground", 0);
        // The ground level is valid; the upper level holds a wall but no room, which makes convert
        // throw.
        TestHomes.room(home, ObjExporter.TILE_GRAY, 0, 0, 400, 400);
        Level upper = TestHomes.level(home, "Upper", 300);
        TestHomes.wall(home, 0, 0, 400, 0);

        DownSizingException refused = assertThrows(DownSizingException.class, () -> downSizing.convert(home));
        assertTrue(refused.getMessage().startsWith("fatal error: invalid level"));
        // The refusal leaves the upper level at 300, the height TestHomes.level gives every level.
        assertEquals(300f, upper.getHeight(), 0f);
    }
}
