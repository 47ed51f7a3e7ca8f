/*
 * Variant of the batch downsizing action that writes a separate directory per level and skips XML
 * extraction. execute lets the user pick .sh3d files, reads and converts each with DownSizing, and
 * passes a clone of the home for each level to the private createModel. Successes and failures go
 * to a log, and failures also go to a csv row, under a sh3d_logs directory beside the chosen
 * folder. The timeStamp field is set on the first execute and reused, so later runs of the same
 * instance append to the same log and csv.
 */
package altatec.sh3d.plugin;

import com.eteks.sweethome3d.io.HomeFileRecorder;
import com.eteks.sweethome3d.j3d.Object3DBranchFactory;
import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.Level;
import com.eteks.sweethome3d.model.RecorderException;
import com.eteks.sweethome3d.plugin.Plugin;
import com.eteks.sweethome3d.plugin.PluginAction;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import altatec.sh3d.plugin.util.LoggingHandler;
import altatec.sh3d.plugin.util.ObjExporter;

public class DownSizingAndExportForMacroAction extends PluginAction {
    private Plugin plugin;
    private HomeFileRecorder recorder;
    private DownSizing downSizing;
    private SimpleDateFormat timeFormatter;
    private String timeStamp;

    public DownSizingAndExportForMacroAction(Plugin plugin) {
        setPlugin(plugin);
        this.recorder = new HomeFileRecorder();
        this.downSizing = new DownSizing(plugin.getUserPreferences().getFurnitureCatalog(), plugin.getHomeController());
        this.timeFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        this.timeStamp = "";
        putPropertyValue(PluginAction.Property.NAME, "DownSizing And Export For Macro...");
        putPropertyValue(PluginAction.Property.MENU, "AltatecPlugin");
        setEnabled(true);
    }

	/**
	 * The level suffix is added only when a level is given, and it becomes part of the directory
	 * name too. For danjiId 100, room type 25 and index 1 this gives
	 * <dir>/obj/100/room_type_25_Level1/25_Level1.obj; with a null level it gives
	 * <dir>/obj/100/room_type_25/25.obj. Since each level has its own directory, cleanup deletes
	 * every file that does not end in .obj.
	 */
	private void createModel(String directoryName, String danjiId, String fileName, Home home, Level level, int levelidx) throws Exception {
        if (level != null) {
			fileName += "_Level" + levelidx;
			home.setSelectedLevel(level);
        }
        String dirPath = directoryName+"/obj/"+danjiId+"/room_type_"+fileName;
        File dir = new File(dirPath);
        if(!dir.exists()) {
        	try {
                dir.mkdirs();	
        	} catch (SecurityException se) {
            	JOptionPane.showMessageDialog(null, "fail:" + fileName);
            }
        }
        try {
        	String path = dir.getAbsolutePath();
        	if (path.endsWith("/") || path.endsWith("\\")) {
        		path = path.substring(0, path.length() - 1);
        	}
        	String objPath = path+"/"+fileName+".obj";
        	
            ObjExporter.exportHomeToFile(home, level, objPath, "", new Object3DBranchFactory());
            File[] removeFiles = dir.listFiles();
            for (int i = 0; i < removeFiles.length; i++) {
            	File file = removeFiles[i];
            	if (!file.getName().endsWith(".obj")) {
            		file.delete();
            	} 
            }        	
        } catch (Exception e) {
        	// Any failure, including a null result from listFiles, is rethrown with this fixed
        	// message, which becomes the csv reason; the cause stays chained.
        	throw new Exception("obj file exporting failed", e);
        }
    }

    @Override
    public void execute() {
    	FileDialog fileDialog = new FileDialog(new Frame(), "Select SH3D files to downsizing", FileDialog.LOAD);
    	fileDialog.setFilenameFilter(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".sh3d");
			}
    	});
    	fileDialog.setMultipleMode(true);
    	fileDialog.setVisible(true);
    	
    	File[] files = fileDialog.getFiles();
    	String path = fileDialog.getDirectory();
    	// dialog was cancelled
    	if (path == null) {
    		return;
    	}
    	if (path.endsWith("/") || path.endsWith("\\")) {
    		path = path.substring(0, path.length() - 1);
    	}

    	// Logs go to a sibling of the chosen folder: choosing /data/homes gives /data/sh3d_logs.
    	File logDir = new File(path + "/../sh3d_logs");
    	if (!logDir.isDirectory()) {
    		logDir.mkdirs();
    	}

    	BufferedWriter csv = null;
    	// The timestamp is set on the first run only. Later runs append to the same csv and log,
    	// and the header is written once per csv file.
    	if (this.timeStamp.isEmpty()) {
            this.timeStamp = this.timeFormatter.format(new Date());
            try {
				csv = new BufferedWriter(new FileWriter(path + "/../sh3d_logs/failed_files_" + this.timeStamp + ".csv", true));
				csv.write("filename,reason,levelCount\n");
			} catch (IOException e) { e.printStackTrace(); }
    	} else {
    		try {
    			boolean isNew = !new File(path + "/../sh3d_logs/failed_files_" + this.timeStamp + ".csv").exists();
				csv = new BufferedWriter(new FileWriter(path + "/../sh3d_logs/failed_files_" + this.timeStamp + ".csv", true));
				if (isNew) csv.write("filename,reason,levelCount\n");
    		} catch (IOException e) { e.printStackTrace(); }
    	}

    	// The log file shares the csv's timestamp, so the two files of one run can be matched.
    	LoggingHandler logger = new LoggingHandler(path + "/../sh3d_logs/sh3d_log_" + this.timeStamp + ".log");
    	
		if (files != null && files.length > 0) {
			for (File file : files) {
				int levelCount = 0;
				try {
					Home home = this.recorder.readHome(file.getAbsolutePath());
					
					//Extract Level Information
					List<Level> levels = home.getLevels();
					// Taken before convert, so a failed conversion still reports the level count;
					// it stays 0 when readHome throws.
					levelCount = levels.size();
					
					this.downSizing.convert(home);
					// The name is split on "_" and ".". For example, "100_25.sh3d" gives danjiId
					// "100" and room type "25".
					String roomTypeId = file.getName().split("_|\\.")[1];
					String danjiId = file.getName().split("_|\\.")[0];
					// A home without levels is exported once, with a null level, into
					// room_type_<roomTypeId>.
					if (!levels.isEmpty()) {
						int i=0;
						for (Level level : levels) {
							// Each level gets its own clone, because createModel changes the
							// selected level of the home it receives.
							this.createModel(path, danjiId, roomTypeId, home.clone(), level, i++);
						}
					} else {
						this.createModel(path, danjiId, roomTypeId, home.clone(), null, 0);
					}

					logger.writeInfo("downsizing complete successfully: " + file.getName());
				} catch (RecorderException e) {
					// RecorderException from readHome is caught first and gets a fixed reason;
					// every other exception writes its own message.
					logger.writeError("fatal error: " + file.getName() + " - .sh3d file loading is failed");
					if (csv != null) try {
						csv.write(file.getName() + ",");
						csv.write(".sh3d file loading is failed,");
						csv.write(levelCount + "\n");
					} catch (IOException e1) { e1.printStackTrace(); }
				} catch (Exception e) {
					logger.writeError("fatal error: " + file.getName() + " - " + e.getMessage());
					if (csv != null) try {
						csv.write(file.getName() + ",");
						csv.write(e.getMessage() + ",");
						csv.write(levelCount + "\n");
					} catch (IOException e1) { e1.printStackTrace(); }
				}
			}

			if (csv != null) try {
				csv.flush();
				csv.close();
			} catch (IOException e) { e.printStackTrace(); }			
			
			// Shown only when at least one file was selected.
			JOptionPane.showMessageDialog(null, "DownSizing Complete");
		}
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }
}
