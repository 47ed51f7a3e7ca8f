/*
 * Drives the downsizing export command line and checks the CSV report it prints and the files it
 * writes. One test runs it in-process with System.out captured, feeding it a valid two-level home
 * and a home whose upper level has no room; the other starts a separate JVM in the test folder to
 * see where output goes when no output directory is given.
 */
package altatec.sh3d.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eteks.sweethome3d.model.Home;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import altatec.sh3d.plugin.util.ObjExporter;
import picocli.CommandLine;

class DownSizingAndExportConsoleTest {
    @TempDir
    Path dir;

    /**
     * Runs the command with System.out swapped for a buffer and returns what it printed; the
     * finally restores the real stream even if execute throws, so later tests keep their output.
     */
    static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer at once.
        System.setOut(new PrintStream(captured, true));
        try {
            new CommandLine(new DownSizingAndExportConsole()).execute(args);
        } finally {
            System.setOut(out);
        }
        return new String(captured.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    void exportsEachLevelAndReportsEveryFile() throws Exception {
        File good = TestHomes.twoLevelHome(dir.resolve("12_3.sh3d").toFile());
        Home bad = new Home();
        TestHomes.level(bad, "Ground", 0);
        // The failing home: a ground level with a valid room, then an empty level above it, which
        // the downsizing refuses as an invalid level.
        TestHomes.room(bad, ObjExporter.FLOOR_GATE, 0, 0, 400, 400);
        TestHomes.level(bad, "Empty", 300);
        File failing = TestHomes.save(bad, dir.resolve("12_4.sh3d").toFile());
        File out = dir.resolve("out").toFile();

        // FURNITURE_PATH must name the furniture catalog for the converted pieces; both homes go
        // through one run.
        String report = run("-c", System.getenv("FURNITURE_PATH"), "-o", out.getPath(), good.getPath(), failing.getPath());

        String[] lines = report.trim().split("\n");
        assertEquals("filename,reason,levelCount", lines[0]);
        assertEquals("12_3.sh3d,OK,2", lines[1]);
        // The failing home still gets a report line, with the error message, its absolute path and
        // a level count of 2.
        assertEquals("12_4.sh3d,fatal error: invalid level - " + failing.getAbsolutePath() + ",2", lines[2]);
        File roomType = new File(out, "obj/12/room_type_3");
        String[] written = roomType.list();
        Arrays.sort(written);
        // Only the valid home writes into the room-type folder: its XML plus one OBJ per level,
        // named from room type 3 and the level index.
        assertArrayEquals(new String[] { "12_3.sh3d.xml", "3_Level0.obj", "3_Level1.obj" }, written);
        assertTrue(new File(out, "12_3.sh3d.xml").isFile());
        String level1 = new String(Files.readAllBytes(new File(roomType, "3_Level1.obj").toPath()), StandardCharsets.UTF_8);
        // Level 1's model must hold its own bathroom floor and bath groups and none of the
        // room-floor or door groups, which belong to the ground level.
        assertTrue(level1.contains("g altatec_floor_bathroom_"));
        assertTrue(level1.contains("g altatec_bath_"));
        assertTrue(!level1.contains("altatec_floor_room") && !level1.contains("altatec_door"));
    }

    @Test
    void withoutOutDirWritesBesideABareFileName() throws Exception {
        TestHomes.simpleHome(dir.resolve("12_5.sh3d").toFile());
        // The child JVM reuses this JVM's class path and runs with the test folder as its working
        // directory, so the bare name 12_5.sh3d resolves there.
        Process console = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.library.path=/usr/lib/jni",
                "-cp", System.getProperty("java.class.path"), DownSizingAndExportConsole.class.getName(),
                "-c", System.getenv("FURNITURE_PATH"), "12_5.sh3d")
                .directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The whole report is read before waitFor, so the child cannot block on a full output
        // pipe.
        String report = IOUtils.toString(console.getInputStream(), StandardCharsets.UTF_8);

        assertEquals(0, console.waitFor());
        // A home without levels reports a level count of 0, and with no -o the XML and the OBJ
        // tree land beside the input in the working directory.
        assertTrue(report.contains("12_5.sh3d,OK,0"), report);
        assertTrue(dir.resolve("12_5.sh3d.xml").toFile().isFile());
        assertTrue(dir.resolve("obj/12/room_type_5/5_Level0.obj").toFile().isFile());
    }
}
