/*
 * Runs as a stream-based Lambda handler that turns each request into one or more S3 (bucket, key)
 * pairs naming .sh3d files, then processes every file in turn. The raw payload is classified as an
 * S3 notification, an API Gateway proxy event or a bare JSON array, and each route ends in
 * handleRecord. handleRecord downloads the file into the work directory and runs
 * DownSizingAndExportConsole on it. It then uploads the generated XML and one OBJ per level, and
 * empties the work directory. Settings come from environment variables read once in the
 * constructor, and the work directory is shared by every record handled.
 */
package altatec.sh3d.plugin;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.lambda.thirdparty.com.google.gson.Gson;
import com.amazonaws.lambda.thirdparty.com.google.gson.GsonBuilder;
import com.amazonaws.lambda.thirdparty.com.google.gson.JsonSyntaxException;
import com.amazonaws.lambda.thirdparty.org.json.JSONArray;
import com.amazonaws.lambda.thirdparty.org.json.JSONObject;
import com.amazonaws.lambda.thirdparty.org.json.JSONTokener;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;
import com.amazonaws.services.lambda.runtime.events.APIGatewayV2ProxyRequestEvent;
import com.amazonaws.services.lambda.runtime.events.APIGatewayV2ProxyResponseEvent;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.event.S3EventNotification;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.eteks.sweethome3d.io.HomeFileRecorder;
import com.eteks.sweethome3d.model.FurnitureCatalog;
import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.Level;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

public class DownSizingAndExportLambda implements RequestStreamHandler {
    /**
     * Pretty-printing Gson parses request bodies into ExportDatum arrays and also serializes
     * responses and log output.
     */
    private Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private static Logger logger = LoggerFactory.getLogger(DownSizingAndExportLambda.class);
    /**
     * Reads the downloaded .sh3d back so the number of levels, and so of OBJ files to upload, is
     * known.
     */
    private HomeFileRecorder recorder = new HomeFileRecorder();
    private FurnitureCatalog furnitureCatalog;
    private DownSizing downSizing;
    private String catalogPath;
    /**
     * Every download and generated file lives under this directory, which is emptied after each
     * record, so no file survives from one record to the next.
     */
    private String workPath = "/tmp/";
    /**
     * When null, outputs go under the parent prefix of the source key instead.
     */
    private String baseOutPath = null;
    private String s3Bucket = "example-bucket";
    /**
     * When set, S3 is reached at this endpoint with path-style access.
     */
    private String s3Endpoint = null;

    /**
     * An unset variable leaves its field null; for baseOutPath and s3Endpoint null selects the
     * fallback behaviour, while catalogPath is passed to the console as given.
     */
    public DownSizingAndExportLambda() {
        this.catalogPath = System.getenv("FURNITURE_PATH");
        this.baseOutPath = System.getenv("BASE_OUT_PATH");
        this.s3Endpoint = System.getenv("S3_ENDPOINT");
    }

    enum EventType {
        Unknown,
        Raw,
        S3,
        ApiProxy
    }

    @Override
    public void handleRequest(InputStream inputStream, OutputStream outputStream, Context context) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)));

        boolean isProxyRestApi = false;
        EventType eventType = EventType.Unknown;

        try {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                ba.write(buffer, 0, length);
            }
            String rawJson = ba.toString(StandardCharsets.UTF_8.name());
            ba.close();

            // dynamic or raw type
            logger.info("EVENT(raw): " + rawJson);
            // Only the first JSON value is parsed, to tell an object from an array; a bare string,
            // number or literal is rejected.
            Object json = new JSONTokener(rawJson).nextValue();

            if (json instanceof JSONObject) {
                JSONObject rawEvent = new JSONObject(rawJson);
                // Any object with a "Records" key is taken as an S3 notification; every other
                // object is treated as an API Gateway proxy event.
                eventType = rawEvent.has("Records") ? EventType.S3 : EventType.ApiProxy;
            } else if (json instanceof JSONArray) {
                eventType = EventType.Raw;
            } else {
                throw new UnsupportedOperationException("Request format is not supported");
            }

            if (eventType == EventType.ApiProxy) {
                APIGatewayV2ProxyRequestEvent event = gson.fromJson(rawJson, APIGatewayV2ProxyRequestEvent.class);
                String bodyJson = event.isIsBase64Encoded()
                    ? new String(Base64.getDecoder().decode(event.getBody()), StandardCharsets.UTF_8)
                    : event.getBody();

                logger.info("BODY" + (event.isIsBase64Encoded() ? "(base64): " : ": ") + bodyJson);

                // The body must be a JSON array of ExportDatum objects, e.g.
                // [{"danjiId":"12","roomTypeId":"3"}].
                ExportDatum[] exportData = gson.fromJson(bodyJson, ExportDatum[].class);

                APIGatewayV2ProxyResponseEvent response = new APIGatewayV2ProxyResponseEvent();
                // The 201 reply is written and the writer closed before any export runs, so the
                // caller sees only "SH3D Export Started" and never the per-file outcome.
                response.setStatusCode(201);

                for (ExportDatum datum : exportData) {
                    datum.result = "SH3D Export Started";
                }

                response.setBody(gson.toJson(exportData));
                writer.write(gson.toJson(response));
                writer.close();

                // The results are discarded here because the response has already been sent.
                this.handleRequest(exportData, context);
            }

            else if (eventType == EventType.S3) {
                S3EventNotification event = S3EventNotification.parseJson(rawJson);
                ExportDatum[] results = this.handleRequest(event, context);
                writer.write(gson.toJson(results));
            }

            else if (eventType == EventType.Raw) {
                ExportDatum[] exportData = gson.fromJson(rawJson, ExportDatum[].class);
                ExportDatum[] results = this.handleRequest(exportData, context);
                writer.write(gson.toJson(results));
            }
        } catch (ExportException exception) {
            logger.error(exception.toString());

            // Only proxy events get a 422 body; the id must be numeric for Integer.parseInt.
            if (eventType == EventType.ApiProxy) {
                ErrorDatum errorDatum = new ErrorDatum();
                errorDatum.areaDanjiId = Integer.parseInt(exception.getDanjiId());
                errorDatum.errorMessages = new String[]{ exception.getMessage() };

                APIGatewayV2ProxyResponseEvent response = new APIGatewayV2ProxyResponseEvent();
                response.setStatusCode(422);
                response.setBody(gson.toJson(errorDatum));
                writer.write(gson.toJson(response));
            }
        }
        catch (IllegalStateException | JsonSyntaxException exception) {
            // IllegalStateException, including a key rejected by isInsideWorkPath, and malformed
            // JSON are only logged, so the response stays empty.
            logger.error(exception.toString());
        } finally {
            reader.close();
            writer.close();
        }
    }

    /**
     * Records are processed one after another. Each datum maps to a key in s3Bucket; e.g. danjiId
     * 12 and roomTypeId 3 give sweethome/12_3.sh3d.
     */
    public ExportDatum[] handleRequest(ExportDatum[] exportData, Context context)
    {
        logger.info("CONTEXT: " + gson.toJson(context));
        logger.info("EVENT(ApiGateway): " + gson.toJson(exportData));

        return Stream.of(exportData)
                .map(d -> handleRecord(s3Bucket, String.format("sweethome/%s_%s.sh3d", d.danjiId, d.roomTypeId)))
                .toArray(ExportDatum[]::new);
    }

    /**
     * Each notification record yields one result, in record order, using the URL-decoded object
     * key.
     */
    public ExportDatum[] handleRequest(S3EventNotification s3event, Context context)
    {
        logger.info("CONTEXT: " + gson.toJson(context));
        logger.info("EVENT(S3): " + gson.toJson(s3event));

        return s3event.getRecords().stream()
                .map(this::handleRecord)
                .toArray(ExportDatum[]::new);
    }

    private ExportDatum handleRecord(S3EventNotification.S3EventNotificationRecord record)
    {
        String srcBucket = record.getS3().getBucket().getName();
        String srcKey = record.getS3().getObject().getUrlDecodedKey();

        return this.handleRecord(srcBucket, srcKey);
    }

    private ExportDatum handleRecord(String srcBucket, String srcKey)
    {
        // A new client is built per record; with a custom endpoint it uses path-style access and
        // no signing region.
        AmazonS3 s3Client = s3Endpoint == null ? AmazonS3ClientBuilder.defaultClient()
                : AmazonS3ClientBuilder.standard()
                    .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(s3Endpoint, null))
                    .withPathStyleAccessEnabled(true)
                    .build();

        // parent "directory" of the source key
        String srcKeyParent = srcKey.replaceFirst("(^.*)\\/.*$", "$1");

        // Output goes to the source bucket. The greedy regex keeps everything before the last
        // slash: "a/b/12_3.sh3d" gives "a/b", and a key without a slash does not match and stays
        // unchanged.
        String dstBucket = srcBucket;
        String dstKeyParent = baseOutPath != null ? baseOutPath : srcKeyParent;

        // The local path mirrors the whole key, e.g. /tmp/sweethome/12_3.sh3d; a key with ".."
        // segments that escape the work directory is refused before any download.
        File sh3dFile = new File(workPath + srcKey);
        if (!isInsideWorkPath(sh3dFile)) {
            throw new IllegalStateException("Source key resolves outside the work directory: " + srcKey);
        }

        // Download the sh3d file from S3 into the work directory
        logger.info("Downloading " + srcKey);
        s3Client.getObject(new GetObjectRequest(srcBucket, srcKey), sh3dFile);
        logger.info("Downloaded " + srcKey);

        // process
        new CommandLine(new DownSizingAndExportConsole()).execute("-c", catalogPath, sh3dFile.getAbsolutePath());

        // The file name is split on "_" or ".", so "12_3.sh3d" gives ["12","3","sh3d"], with
        // danjiId "12" and roomTypeId "3". The name needs at least two such parts.
        String roomTypeId = sh3dFile.getName().split("_|\\.")[1];
        String danjiId = sh3dFile.getName().split("_|\\.")[0];
        // E.g. roomTypeIdPath "12/room_type_3" and objPath "obj/12/room_type_3"; generated files
        // are read from that folder beside the downloaded file.
        String roomTypeIdPath = danjiId + "/room_type_" + roomTypeId;
        String objPath = "obj/" + roomTypeIdPath;

        File objDir = new File(workPath + srcKeyParent + "/" + objPath);
        Boolean processed = false;

        try {
            // upload xml
            String xmlFileName = sh3dFile.getName() + ".xml";
            // E.g. destination key <dstKeyParent>/12/room_type_3/12_3.sh3d.xml.
            String xmlDstKey = dstKeyParent + "/" + roomTypeIdPath + "/" + xmlFileName;

            File xmlFile = new File(objDir, xmlFileName);
            logger.info("Uploading " + dstBucket + "/" + xmlDstKey);

            // A service error is only logged and the local copy is deleted either way; other
            // exceptions reach the outer catch and mark the record Failed.
            try {
                s3Client.putObject(dstBucket, xmlDstKey, xmlFile);
            } catch (AmazonServiceException e) {
                logger.error(e.getErrorMessage());
            } finally {
                xmlFile.delete();
            }

            // upload obj, one file per level
            Home home = recorder.readHome(sh3dFile.getAbsolutePath());
            List<Level> levels = home.getLevels();
            // A home without levels still has one OBJ, Level0, uploaded.
            int levelCount = Math.max(1, levels.size());

            // Levels are uploaded in parallel through the shared client. Only indices whose upload
            // succeeded pass the filter, so success.length counts them, e.g. "Uploaded 2/3".
            int[] success = IntStream.range(0, levelCount)
                .parallel()
                .filter(i -> {
                    Boolean uploaded = false;

                    String objFileName = roomTypeId + "_Level" + i + ".obj";
                    String objDstKey = dstKeyParent + "/" + roomTypeIdPath + "/" + objFileName;

                    File objFile = new File(objDir, objFileName);
                    logger.info("Uploading " + dstBucket + "/" + objDstKey);

                    try {
                        s3Client.putObject(dstBucket, objDstKey, objFile);
                        uploaded = true;
                    } catch (AmazonServiceException e) {
                        logger.error(e.getErrorMessage());
                    } finally {
                        objFile.delete();
                    }

                    return uploaded;
                })
                .toArray();

            logger.info(String.format("Uploaded %d/%d", success.length, levelCount));
            // Asserts run only with -ea, so without it a partial upload still reaches processed =
            // true.
            assert success.length == levelCount;

            // Reached whenever no exception escapes, even if uploads hit logged service errors.
            processed = true;
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            // Cleanup runs even on failure, so the next record starts with an empty work
            // directory.
            sh3dFile.delete();

            File workDir = new File(workPath);
            try (Stream<Path> listing = Files.list(workDir.toPath())) {
                // list files in workdir
                String[] files = listing
                    .map(p -> {
                        try {
                            String filePath = p.toString();
                            // Integer division reports whole megabytes, so files under 1 MB show
                            // as 0.
                            long mb = Files.size(p) / 1024 / 1024;
                            return String.format("%s[%d mb]", filePath, mb);
                        } catch (Exception e) {
                            logger.error(e.getMessage());
                            return p.toString();
                        }
                    })
                    .toArray(String[]::new);

                logger.debug("ls workdir:\n" + String.join("\n", files));
                // Removes the directory's contents but keeps the directory itself.
                FileUtils.cleanDirectory(workDir);
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }

        // The status is "OK" or "Failed".
        return new ExportDatum(danjiId, roomTypeId, processed ? "OK" : "Failed");
    }

    private boolean isInsideWorkPath(File file)
    {
        // Normalizing resolves ".." segments, e.g. /tmp/../etc/x becomes /etc/x. startsWith
        // compares whole path components, so /tmpx does not count as inside /tmp, and the work
        // directory itself is excluded.
        Path workDirPath = new File(workPath).toPath().toAbsolutePath().normalize();
        Path filePath = file.toPath().toAbsolutePath().normalize();
        return filePath.startsWith(workDirPath) && !filePath.equals(workDirPath);
    }
}
