/*
 * Supplies Sweet Home 3D with this plugin's seven actions, building fresh instances on every
 * getActions call; all but the cache-clearing action receive this plugin.
 */
package altatec.sh3d.plugin;

import com.eteks.sweethome3d.plugin.Plugin;
import com.eteks.sweethome3d.plugin.PluginAction;

public class AltatecPlugin extends Plugin
{
  @Override
  public PluginAction[] getActions()
  {
    return new PluginAction[] { new DownSizingAction(this), new DownSizingAndExportAction(this),
        new CameraAlignAction(this), new CreatePhotoAction(this), new CacheClearAction(),
        new DownSizingAndExportForMacroAction(this), new WallHeightEditAction(this) };
  }
}
