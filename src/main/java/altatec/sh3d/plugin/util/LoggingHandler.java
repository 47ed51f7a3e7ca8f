/*
 * Appends one log record per call to a file through the java.util.logging logger named
 * altatec_sweethome3d. Each write opens an appending FileHandler, logs through it, then detaches
 * and closes it in a finally block, so no file stays open between calls.
 */
package altatec.sh3d.plugin.util;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LoggingHandler
{
  private Logger logger;
  private FileHandler fHandler;
  private String filePath;

  public LoggingHandler(String filePath)
  {
    // getLogger returns the same logger for this name, so all instances share it and its ALL
    // level; records also pass to parent handlers such as the default console.
    this.logger = Logger.getLogger("altatec_sweethome3d");
    logger.setLevel(Level.ALL);
    this.filePath = filePath;
  }

  public void setFilePath(String filePath)
  {
    this.filePath = filePath;
  }

  public void writeError(String log)
  {
    try
    {
      // The path is read as a FileHandler pattern, and true appends to existing content instead of
      // truncating.
      fHandler = new FileHandler(filePath, true);
      logger.addHandler(fHandler);
      SimpleFormatter formatter = new SimpleFormatter();
      fHandler.setFormatter(formatter);
      logger.log(Level.SEVERE, log);
    } catch (SecurityException e)
    {
      e.printStackTrace();
    } catch (IOException e)
    {
      e.printStackTrace();
    } finally
    {
      try
      {
        // Stays null when the constructor threw, because the previous call reset it.
        if (fHandler != null)
        {
          logger.removeHandler(fHandler);
          fHandler.close();
          fHandler = null;
        }
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public void writeInfo(String log)
  {
    try
    {
      fHandler = new FileHandler(filePath, true);
      logger.addHandler(fHandler);
      SimpleFormatter formatter = new SimpleFormatter();
      fHandler.setFormatter(formatter);
      logger.log(Level.INFO, log);
    } catch (SecurityException e)
    {
      e.printStackTrace();
    } catch (IOException e)
    {
      e.printStackTrace();
    } finally
    {
      try
      {
        if (fHandler != null)
        {
          logger.removeHandler(fHandler);
          fHandler.close();
          fHandler = null;
        }
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
