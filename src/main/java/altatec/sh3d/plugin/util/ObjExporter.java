package altatec.sh3d.plugin.util;

import com.eteks.sweethome3d.j3d.OBJWriter;
import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.HomeFurnitureGroup;
import com.eteks.sweethome3d.model.HomePieceOfFurniture;
import com.eteks.sweethome3d.model.HomeTexture;
import com.eteks.sweethome3d.model.InterruptedRecorderException;
import com.eteks.sweethome3d.model.Level;
import com.eteks.sweethome3d.model.RecorderException;
import com.eteks.sweethome3d.model.Room;
import com.eteks.sweethome3d.model.Selectable;
import com.eteks.sweethome3d.viewcontroller.Object3DFactory;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.media.j3d.Node;

/**
 * Exports the 3D items of a home level to OBJ format, writing grouped furniture
 * as separate pieces.
 */
public class ObjExporter
{
  /**
   * Matched exactly against room floor texture names when naming exported rooms.
   */
  public static String FLOOR_GATE = "Beige and brown tiles";
  public static String TILE_BROWN = "Light brown tiles";
  public static String TILE_GRAY = "Gray stones tiles";
  public static String WOOD_LIGHT = "32_light parquet texture-seamless";
  public static String WOOD_DARK = "16_parquet medium color-texture-seamless";

  private static HashMap<String, String> textureKeyMap = new HashMap<String, String>();

  static
  {
    // map floor texture names to the keys used for exported room nodes
    textureKeyMap.put(FLOOR_GATE, "altatec_floor_gate");
    textureKeyMap.put(TILE_BROWN, "altatec_floor_bathroom");
    textureKeyMap.put(TILE_GRAY, "altatec_floor_balcony");
    textureKeyMap.put(WOOD_LIGHT, "altatec_floor_livingroom");
    textureKeyMap.put(WOOD_DARK, "altatec_floor_room");
  }

  /**
   * Exports the 3D view of <code>home</code> at a given <code>level</code>, to OBJ format at the given <code>file</code>
   * 
   * @param home
   *          home to export
   * @param level
   *          level in home that should be exported
   * @param file
   *          OBJ file
   * @param objectName
   *          name of the exported object
   * @param object3DFactory
   *          the factory used to create 3D objects
   * @throws RecorderException
   */
  public static void exportHomeToFile(Home home, Level level, String file, String objectName, Object3DFactory object3DFactory)
      throws RecorderException
  {
    OBJWriter objWriter = null;
    boolean interruptedExport = false;
    try
    {
      objWriter = new OBJWriter(file, objectName, -1);

      // Prepare list of objects
      ArrayList<Selectable> items = new ArrayList<Selectable>(home.getSelectableViewableItems());
      // instead of including home furniture and its group's content together
      // break it into all separated items and only deal with home furniture (leaf nodes)
      ArrayList<HomePieceOfFurniture> groupedFurniture = new ArrayList<HomePieceOfFurniture>();
      Iterator<Selectable> itemsIterator = items.iterator();
      while (itemsIterator.hasNext())
      {
        Selectable item = itemsIterator.next();
        if (item instanceof HomeFurnitureGroup)
        {
          // Groups are replaced by their pieces. getAllFurniture can also list nested groups, so
          // only non-group pieces are kept and each leaf is written once.
          itemsIterator.remove();
          for (HomePieceOfFurniture piece : ((HomeFurnitureGroup) item).getAllFurniture())
          {
            if (!(piece instanceof HomeFurnitureGroup))
            {
              groupedFurniture.add(piece);
            }
          }
        }
      }
      // Leaf pieces go after all other items, so they are numbered after them.
      items.addAll(groupedFurniture);

      // Unselect all items
      home.setSelectedItems(Collections.<Selectable>emptyList());

      // show only the given level, hide every other level
      // Levels are compared by id. The matching level becomes visible and all others are hidden;
      // these visibility changes stay on the home after export.
      for (Level l : home.getLevels())
      {
        if (l.getId().equals(level.getId()))
        {
          l.setVisible(true);
          continue;
        }
        l.setVisible(false);
      }

      // Furniture and other non-room items share one counter, while textured rooms have their own.
      // For example "Chair", a label and "Chair" give chair_1, label_2, chair_3.
      int furnitureIndex = 0;
      int roomIndex = 0;
      for (Selectable item : items)
      {
        Node node = (Node) object3DFactory.createObject3D(home, item, true);
        // Items with no 3D node are skipped and use no index.
        if (node != null)
        {
          if (item instanceof HomePieceOfFurniture)
          {
            HomePieceOfFurniture piece = (HomePieceOfFurniture) item;
            objWriter.writeNode(node, piece.getName().toLowerCase() + "_" + (++furnitureIndex));
            continue;
          }
          if (item instanceof Room)
          {
            Room room = (Room) item;
            HomeTexture texture = room.getFloorTexture();
            if (texture != null)
            {
              // A texture name missing from the map gives a null key, so the node is named
              // "null_<n>".
              String key = textureKeyMap.get(texture.getName());
              objWriter.writeNode(node, key + "_" + (++roomIndex));
              continue;
            }
          }
          // Rooms without a floor texture end up here as "room_<n>", using the furniture counter.
          objWriter.writeNode(node, item.getClass().getSimpleName().toLowerCase() + "_" + (++furnitureIndex));
          // default behaviour for texts, and other
          // also include room that hasn't be covered
        }
      }

    } catch (InterruptedIOException ex)
    {
      // Tells the finally block to delete the partly written file.
      interruptedExport = true;
      throw new InterruptedRecorderException("Export to " + file + " interrupted");
    } catch (IOException ex)
    {
      throw new RecorderException("Couldn't export to OBJ in " + file, ex);
    } finally
    {
      if (objWriter != null)
      {
        try
        {
          // Close and clean partly written file in case of user cancellation
          objWriter.close();
          if (interruptedExport)
          {
            new File(file).delete();
          }
        } catch (IOException ex)
        {
          // Thrown from finally, this replaces any exception already propagating.
          throw new RecorderException("Couldn't export to OBJ in " + file, ex);
        }
      }
    }
  }
}
