/*
 * Builds the small homes the tests use and saves them as .sh3d files. Each helper adds its object
 * to the given home; level() also selects the new level, so rooms, walls and pieces added
 * afterwards go onto it. Floors carry the requested texture name but all share one image from the
 * default textures catalog.
 */
package altatec.sh3d.plugin;

import com.eteks.sweethome3d.io.DefaultFurnitureCatalog;
import com.eteks.sweethome3d.io.DefaultTexturesCatalog;
import com.eteks.sweethome3d.io.HomeFileRecorder;
import com.eteks.sweethome3d.model.CatalogPieceOfFurniture;
import com.eteks.sweethome3d.model.CatalogTexture;
import com.eteks.sweethome3d.model.FurnitureCatalog;
import com.eteks.sweethome3d.model.FurnitureCategory;
import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.HomePieceOfFurniture;
import com.eteks.sweethome3d.model.HomeTexture;
import com.eteks.sweethome3d.model.Level;
import com.eteks.sweethome3d.model.Room;
import com.eteks.sweethome3d.model.Wall;

import java.io.File;

import altatec.sh3d.plugin.util.ObjExporter;

/**
 * Writes small homes with the host's own API.
 */
final class TestHomes {
    /**
     * The host's built-in catalog, from which test pieces are taken by name.
     */
    static final FurnitureCatalog DEFAULT_FURNITURE = new DefaultFurnitureCatalog();
    /**
     * The plugin's furniture, read from the folder named by FURNITURE_PATH; without that variable
     * File's constructor throws while this class loads.
     */
    static final FurnitureCatalog ALTATEC_FURNITURE = new DefaultFurnitureCatalog(null,
            new File[] { new File(System.getenv("FURNITURE_PATH")) });
    /**
     * Used only to turn catalog pieces into home pieces through createHomePieceOfFurniture.
     */
    private static final DownSizing PIECES = new DownSizing(DEFAULT_FURNITURE, null);
    /**
     * The first texture of the first category supplies the image for every test floor.
     */
    private static final CatalogTexture ANY_TEXTURE = new DefaultTexturesCatalog().getCategories().get(0).getTexture(0);

    private TestHomes() {
    }

    static Level level(Home home, String name, float elevation) {
        // Every level gets floor thickness 12 and height 300.
        Level level = new Level(name, elevation, 12, 300);
        home.addLevel(level);
        // Selecting the level makes the host place what is added next on it.
        home.setSelectedLevel(level);
        return level;
    }

    /** A room floored with the named texture and closed by four walls 250 cm high. */
    static Room room(Home home, String floorTexture, float x0, float y0, float x1, float y1) {
        Room room = new Room(new float[][] { { x0, y0 }, { x1, y0 }, { x1, y1 }, { x0, y1 } });
        // The texture carries the requested name with the shared image, 100 by 100 cm.
        room.setFloorTexture(new HomeTexture(new CatalogTexture(floorTexture, ANY_TEXTURE.getImage(), 100, 100)));
        home.addRoom(room);
        wall(home, x0, y0, x1, y0);
        wall(home, x1, y0, x1, y1);
        wall(home, x1, y1, x0, y1);
        // The four walls follow the outline corner to corner, closing the room.
        wall(home, x0, y1, x0, y0);
        return room;
    }

    static Wall wall(Home home, float xStart, float yStart, float xEnd, float yEnd) {
        // Walls are 10 thick and 250 high.
        Wall wall = new Wall(xStart, yStart, xEnd, yEnd, 10, 250);
        home.addWall(wall);
        return wall;
    }

    /** A piece of the host's default catalog, placed at (x, y). */
    static HomePieceOfFurniture piece(Home home, String name, float x, float y) {
        // Takes the first catalog piece whose name matches exactly; no match throws
        // IllegalArgumentException carrying that name.
        for (FurnitureCategory category : DEFAULT_FURNITURE.getCategories()) {
            for (CatalogPieceOfFurniture catalogPiece : category.getFurniture()) {
                if (catalogPiece.getName().equals(name)) {
                    HomePieceOfFurniture piece = PIECES.createHomePieceOfFurniture(catalogPiece);
                    piece.setX(x);
                    piece.setY(y);
                    home.addPieceOfFurniture(piece);
                    return piece;
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Saves the home with its Home.xml entry, named after its path, as the host saves it. */
    static File save(Home home, File file) throws Exception {
        // The absolute path becomes the home's name before writing.
        home.setName(file.getAbsolutePath());
        // Compression level 0 leaves the saved entries uncompressed.
        new HomeFileRecorder(0, false, null, false, true).writeHome(home, file.getAbsolutePath());
        return file;
    }

    /** One room with a chair, a door and a window, saved as <code>file</code>. */
    static File simpleHome(File file) throws Exception {
        return save(simpleHomeModel(), file);
    }

    static Home simpleHomeModel() {
        Home home = new Home();
        room(home, "32_light parquet texture-seamless", 0, 0, 400, 400);
        piece(home, "Chair", 200, 200);
        piece(home, "Door", 200, 0);
        // A quarter turn lines the window up with the east wall, which runs along x = 400.
        piece(home, "Window", 400, 200).setAngle((float) Math.PI / 2);
        return home;
    }

    /** Two levels, each with one room, saved as <code>file</code>. */
    static File twoLevelHome(File file) throws Exception {
        Home home = new Home();
        level(home, "Ground", 0);
        // The ground room, 400 square, gets a door and the upper room, 300 square, gets a bath, so
        // each level's export holds different pieces.
        room(home, ObjExporter.WOOD_DARK, 0, 0, 400, 400);
        piece(home, "Door", 200, 0);
        level(home, "Upper", 300);
        room(home, ObjExporter.TILE_BROWN, 0, 0, 300, 300);
        piece(home, "Bath", 150, 150);
        return save(home, file);
    }
}
