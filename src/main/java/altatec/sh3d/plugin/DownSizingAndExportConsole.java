/*
 * Command-line tool, parsed by picocli, that performs the same conversion as the batch plugin
 * action without a running application. run optionally loads a furniture catalog and builds the
 * DownSizing converter, then calls extractXml and then exportObj for each FILE. Output goes to
 * --out-dir or, without it, to each file's own directory. Results go to standard output as csv:
 * the header once from run, then one line per file from exportObj.
 */
package altatec.sh3d.plugin;

import com.eteks.sweethome3d.io.DefaultFurnitureCatalog;
import com.eteks.sweethome3d.io.HomeFileRecorder;
import com.eteks.sweethome3d.model.FurnitureCatalog;
import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.Level;
import com.eteks.sweethome3d.model.RecorderException;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import picocli.CommandLine;

@CommandLine.Command(name = "downSizeAndExport", mixinStandardHelpOptions = true)
public class DownSizingAndExportConsole implements Runnable {
    private FurnitureCatalog furnitureCatalog;
    private HomeFileRecorder recorder;
    private DownSizing downSizing;

    public DownSizingAndExportConsole() {
    	// Empty default catalog, replaced by readCatalog when --catalog is given.
    	this.furnitureCatalog = new FurnitureCatalog();
        this.recorder = new HomeFileRecorder();
    }

    @CommandLine.Option(names={"-c", "--catalog"}, description = "Furniture catalog")
    private File[] catalogFiles;

    @CommandLine.Option(names={"-o", "--out-dir"}, description = "output directory")
    private File outDir;

    @CommandLine.Parameters(arity = "1..*", paramLabel = "FILE", description = "one or more .sh3d files to export")
    private File[] files;

	@Override
	public void run() {
    	if (this.catalogFiles != null) {
        	readCatalog(this.catalogFiles);
        }
    	// Built here, after the options are parsed, because the catalog depends on them; the
    	// second argument, which the plugin actions fill with the home controller, is null.
    	this.downSizing = new DownSizing(this.furnitureCatalog, null);

    	// csv header
    	System.out.println("filename,reason,levelCount");

    	Stream.of(files).forEach(file -> {
    		String outDirPath = (outDir == null) ? file.getAbsoluteFile().getParent() : outDir.getAbsolutePath();

    		// extractXml runs before exportObj. An exception in extractXml prints a trace and
    		// writes no csv line for that file, and then processing moves on to the next file.
    		try {
    			extractXml(file, outDirPath);
    			exportObj(file, outDirPath);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	});
	}

    public static void main(String[] args) throws RecorderException, IOException {
        // execute parses args into the annotated fields, calls run, and returns the exit code.
        int exitCode = new CommandLine(new DownSizingAndExportConsole()).execute(args);
        System.exit(exitCode);
    }

    public void readCatalog(File[] files) {
        this.furnitureCatalog = new DefaultFurnitureCatalog(null, files);
    }

    public void extractXml(File file, String outDirPath) throws IOException {
    	String roomTypeId = file.getName().split("_|\\.")[1];
    	String danjiId = file.getName().split("_|\\.")[0];
    	this.downSizing.extractXml(file, outDirPath + "/obj/" + danjiId + "/room_type_" + roomTypeId);

    	String srcXml = "Home.xml";
    	Path dstXml = Paths.get(outDirPath, file.getName() + ".xml");
    	// The .sh3d file is opened as a zip file system; the cast selects the ClassLoader overload
    	// for the null argument.
    	try (FileSystem zipFileSystem = FileSystems.newFileSystem(file.toPath(), (ClassLoader) null)) {
    		Path fileToExtract = zipFileSystem.getPath(srcXml);

    		// Copy a file from zip file to local file system
    		Files.copy(fileToExtract, dstXml, StandardCopyOption.REPLACE_EXISTING);
    	}
    }

    /**
     * Failures inside the try become the csv reason: the fixed loading message for
     * RecorderException, otherwise the exception message, which from createModel is "obj file
     * exporting failed". On success the reason is OK.
     */
    public void exportObj(File file, String outDirPath) throws Exception {
		int levelCount = 0;
		String roomTypeId = file.getName().split("_|\\.")[1];
		String danjiId = file.getName().split("_|\\.")[0];
		// create obj/DanjiId/room_type_RoomTypeId folder and obj files
		String reason = "UNKNOWN";
		try {
			Home home = this.recorder.readHome(file.getAbsolutePath());

			//Extract Level Information
			List<Level> levels = home.getLevels();
			levelCount = levels.size();

			this.downSizing.convert(home);
			if (!levels.isEmpty()) {
				int i=0;
				for (Level level : levels) {
					DownSizingAndExportAction.createModel(outDirPath, danjiId, roomTypeId, home.clone(), level, i++);
				}
			} else {
				DownSizingAndExportAction.createModel(outDirPath, danjiId, roomTypeId, home.clone(), null, 0);
			}
			reason = "OK";
		} catch (RecorderException e) {
			reason = ".sh3d file loading is failed";
			e.printStackTrace();
		} catch (Exception e) {
			reason = e.getMessage();
			e.printStackTrace();
		}

        // csv line
		System.out.printf("%s,%s,%d\n", file.getName(), reason, levelCount);
    }
}
