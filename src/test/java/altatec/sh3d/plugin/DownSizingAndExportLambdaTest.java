/*
 * Runs the export Lambda handler end to end against a local S3-compatible server started from a
 * shell script, with bucket data kept in a temporary folder. Input homes are written into the
 * bucket's sweethome folder once; before each test the generated output folder is deleted, and
 * each test sends a JSON event, then reads both the handler's reply and the files it uploaded. The
 * events cover a plain array of ids, an API proxy request carrying the array as its body, and an
 * S3 notification record.
 */
package altatec.sh3d.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.lambda.thirdparty.org.json.JSONArray;
import com.amazonaws.lambda.thirdparty.org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the handler against the S3 stand-in of stubs/s3proxy.sh. */
class DownSizingAndExportLambdaTest {
    /**
     * Static, so the one server process serves every test from the same data folder.
     */
    @TempDir
    static Path s3Data;
    private static Process s3proxy;
    private static File bucket;

    @TempDir
    Path work;

    @BeforeAll
    static void startS3() throws Exception {
        // The script gets the data folder as its argument; inheritIO shows its output alongside
        // the test's.
        s3proxy = new ProcessBuilder("sh", "stubs/s3proxy.sh", s3Data.toString()).inheritIO().start();
        long end = System.currentTimeMillis() + 60000;
        // Polls until a socket on port 18080 connects, waiting 200 ms between tries, and fails if
        // 60 seconds pass or the process dies first.
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 18080)) {
                break;
            } catch (IOException notYet) {
                assertTrue(System.currentTimeMillis() < end && s3proxy.isAlive(), "S3 stand-in did not start");
                Thread.sleep(200);
            }
        }
        // The bucket is a folder under the data folder, so the test writes inputs and reads
        // uploads as plain files.
        bucket = s3Data.resolve("example-bucket").toFile();
        File homes = new File(bucket, "sweethome");
        homes.mkdirs();
        TestHomes.twoLevelHome(new File(homes, "12_3.sh3d"));
        TestHomes.simpleHome(new File(homes, "12_4.sh3d"));
    }

    @AfterAll
    static void stopS3() {
        s3proxy.destroy();
    }

    @BeforeEach
    void cleanOutputs() throws Exception {
        // Clears the folder that exports upload into, so assertUploaded sees only this test's
        // files.
        FileUtils.deleteDirectory(new File(bucket, "sweethome/12"));
    }

    private String handle(String event) throws Exception {
        DownSizingAndExportLambda handler = new DownSizingAndExportLambda();
        // workPath is private; reflection points it at this test's temporary folder so the test
        // can check what is left there afterwards.
        Field workPath = DownSizingAndExportLambda.class.getDeclaredField("workPath");
        workPath.setAccessible(true);
        workPath.set(handler, work.toString() + "/");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The context argument is null; the reply is whatever the handler writes to the output
        // stream.
        handler.handleRequest(new ByteArrayInputStream(event.getBytes(StandardCharsets.UTF_8)), out, null);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void assertUploaded(String roomType, String... files) {
        // A null list means the room-type folder was never created; the list is sorted because
        // File.list gives no order.
        String[] uploaded = new File(bucket, "sweethome/12/room_type_" + roomType).list();
        assertTrue(uploaded != null, "nothing uploaded for " + roomType);
        Arrays.sort(uploaded);
        assertArrayEquals(files, uploaded);
    }

    @Test
    void arrayOfIdsExportsEachHome() throws Exception {
        // Two ids in one array give one result object each, in request order.
        JSONArray results = new JSONArray(handle("[{\"danjiId\":\"12\",\"roomTypeId\":\"3\"},{\"danjiId\":\"12\",\"roomTypeId\":\"4\"}]"));

        assertEquals(2, results.length());
        assertEquals("3", results.getJSONObject(0).getString("roomTypeId"));
        assertEquals("OK", results.getJSONObject(0).getString("result"));
        assertEquals("OK", results.getJSONObject(1).getString("result"));
        assertUploaded("3", "12_3.sh3d.xml", "3_Level0.obj", "3_Level1.obj");
        assertUploaded("4", "12_4.sh3d.xml", "4_Level0.obj");
        // The work folder must be empty afterwards, so downloads and outputs are removed once
        // uploaded.
        assertArrayEquals(new String[0], work.toFile().list());
    }

    @Test
    void proxyRequestAnswersStartedThenExports() throws Exception {
        // A proxy-style request: the id array sits as plain text in body, not Base64-encoded.
        JSONObject request = new JSONObject().put("isBase64Encoded", false)
                .put("body", "[{\"danjiId\":\"12\",\"roomTypeId\":\"4\"}]");

        JSONObject response = new JSONObject(handle(request.toString()));

        // The reply is 201 with a body saying the export started, yet the upload is checked right
        // after, so the export has finished before handle returns.
        assertEquals(201, response.getInt("statusCode"));
        JSONArray body = new JSONArray(response.getString("body"));
        assertEquals("SH3D Export Started", body.getJSONObject(0).getString("result"));
        assertUploaded("4", "12_4.sh3d.xml", "4_Level0.obj");
    }

    /**
     * Builds a minimal S3 notification with one record for the given key in example-bucket.
     */
    private static String s3Event(String key) {
        return "{\"Records\":[{\"s3\":{\"bucket\":{\"name\":\"example-bucket\"},\"object\":{\"key\":\"" + key + "\"}}}]}";
    }

    @Test
    void s3NotificationExportsTheKeyAndRefusesKeysOutsideTheWorkFolder() throws Exception {
        // A key inside the sweethome folder is downloaded and exported, with 12 and 3 taken from
        // its file name as the uploaded room_type_3 folder shows.
        JSONArray results = new JSONArray(handle(s3Event("sweethome/12_3.sh3d")));
        assertEquals("OK", results.getJSONObject(0).getString("result"));
        assertUploaded("3", "12_3.sh3d.xml", "3_Level0.obj", "3_Level1.obj");

        // A download would fail on the missing object and throw; the refusal comes first.
        assertEquals("", handle(s3Event("../12_4.sh3d")));
        // Nothing may appear one folder above the work folder, where a download for a ../ key
        // would have gone.
        assertFalse(work.resolve("../12_4.sh3d").toFile().exists());
    }
}
