/*
 * Checks the plugin as a whole: the menu entries its actions offer, and the per-level export of
 * the macro action. The export test reads a saved two-level home back from disk, downsizes it with
 * the plugin's furniture catalog, then calls the action's private createModel once per level
 * through reflection.
 */
package altatec.sh3d.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eteks.sweethome3d.io.DefaultUserPreferences;
import com.eteks.sweethome3d.io.HomeFileRecorder;
import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.Level;
import com.eteks.sweethome3d.plugin.PluginAccess;
import com.eteks.sweethome3d.plugin.PluginAction;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AltatecPluginTest {
    /**
     * The plugin is attached to default preferences and an empty home, so its actions can be built
     * without the host application running.
     */
    private final AltatecPlugin plugin = PluginAccess.attach(new AltatecPlugin(), new DefaultUserPreferences(), new Home());

    @Test
    void menusHoldEveryAction() {
        List<String> items = new ArrayList<>();
        for (PluginAction action : plugin.getActions()) {
            // Each entry is recorded as menu, then name, so the expected list also fixes the order
            // of the actions.
            items.add(action.getPropertyValue(PluginAction.Property.MENU) + " > " + action.getPropertyValue(PluginAction.Property.NAME));
        }

        assertEquals(Arrays.asList("AltatecPlugin > DownSizing Home", "AltatecPlugin > DownSizing And Export...",
                "AltatecPlugin > Camera align", "AltatecPlugin > Create photo", "AltatecPlugin > Clear cache",
                "AltatecPlugin > DownSizing And Export For Macro...", "ExamplePlugin > Wall Height Edit"), items);
    }

    @Test
    void macroExportWritesOneFolderPerLevel(@TempDir Path dir) throws Exception {
        File file = TestHomes.twoLevelHome(dir.resolve("12_3.sh3d").toFile());
        Home home = new HomeFileRecorder().readHome(file.getPath());
        // The home is downsized before any level is exported.
        new DownSizing(TestHomes.ALTATEC_FURNITURE, null).convert(home);
        Method createModel = DownSizingAndExportForMacroAction.class.getDeclaredMethod("createModel",
                String.class, String.class, String.class, Home.class, Level.class, int.class);
        // createModel is private, so it must be made accessible before it can be invoked.
        createModel.setAccessible(true);
        DownSizingAndExportForMacroAction action = new DownSizingAndExportForMacroAction(plugin);

        for (int i = 0; i < 2; i++) {
            // Each call gets its own clone of the home, a level taken from the original home, and
            // that level's index.
            createModel.invoke(action, dir.toString(), "12", "3", home.clone(), home.getLevels().get(i), i);
        }

        File obj = dir.resolve("obj/12").toFile();
        String[] folders = obj.list();
        Arrays.sort(folders);
        // Folder names join the room type argument with the level index, not the level name: for i
        // = 1 the folder is room_type_3_Level1 and it holds only 3_Level1.obj.
        assertArrayEquals(new String[] { "room_type_3_Level0", "room_type_3_Level1" }, folders);
        assertArrayEquals(new String[] { "3_Level1.obj" }, new File(obj, "room_type_3_Level1").list());
    }
}
