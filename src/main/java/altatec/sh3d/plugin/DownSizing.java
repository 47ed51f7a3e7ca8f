/*
 * Converts a Sweet Home 3D home into a simplified model built from pieces of the "Altatec" catalog
 * category. The constructor must run first: it finds those catalog pieces and stores them in
 * fields. Then convert keeps only rooms with an accepted floor texture and the items found inside
 * or next to them. It replaces furniture through getCustomFurniture and exchangeLightFurnitures,
 * fixes level and wall heights at 300, and snaps each door or window onto its best-overlapping
 * wall with adjustPieceOfFurnitureOnWallAt. extractXml separately copies the Home.xml entry out of
 * a home file, which is a zip archive, into a directory.
 */
package altatec.sh3d.plugin;

import com.eteks.sweethome3d.model.CatalogPieceOfFurniture;
import com.eteks.sweethome3d.model.DoorOrWindow;
import com.eteks.sweethome3d.model.FurnitureCatalog;
import com.eteks.sweethome3d.model.FurnitureCategory;
import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.HomeDoorOrWindow;
import com.eteks.sweethome3d.model.HomeFurnitureGroup;
import com.eteks.sweethome3d.model.HomeLight;
import com.eteks.sweethome3d.model.HomePieceOfFurniture;
import com.eteks.sweethome3d.model.Label;
import com.eteks.sweethome3d.model.Level;
import com.eteks.sweethome3d.model.Light;
import com.eteks.sweethome3d.model.PieceOfFurniture;
import com.eteks.sweethome3d.model.Room;
import com.eteks.sweethome3d.model.Selectable;
import com.eteks.sweethome3d.model.Wall;
import com.eteks.sweethome3d.tools.URLContent;
import com.eteks.sweethome3d.viewcontroller.HomeController;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import altatec.sh3d.plugin.util.ObjExporter;

public class DownSizing {
    /**
     * Orders rooms by descending area. For example, comparing areas 20 and 35 returns 1, so the 35
     * room sorts first; equal areas return 0.
     */
    class AreaDescendingComparator implements Comparator<Room> {

        public int compare(Room e1, Room e2) {
            if( e1.getArea() < e2.getArea())
            {
                return 1;
            }
            if( e1.getArea() > e2.getArea())
            {
                return -1;
            }
            return 0;
        }
    }
    
    /**
     * These catalog pieces are filled by the constructor and stay null when no piece with the
     * expected name exists; getCustomFurniture returns them as matches, and
     * exchangeLightFurnitures also uses the window and door ones as fallbacks.
     */
    private CatalogPieceOfFurniture bath;
    private CatalogPieceOfFurniture bed_children;
    private CatalogPieceOfFurniture bed_adult;
    private CatalogPieceOfFurniture chair;
    private CatalogPieceOfFurniture close_door;
    private CatalogPieceOfFurniture double_window;
    private CatalogPieceOfFurniture island;
    private CatalogPieceOfFurniture open_door;
    private CatalogPieceOfFurniture quadruple_window;
    private CatalogPieceOfFurniture cabinet_with_basin;
    private CatalogPieceOfFurniture cabinet;
    private CatalogPieceOfFurniture slider_pocket_door;
    private CatalogPieceOfFurniture sofa;
    private CatalogPieceOfFurniture table;
    private CatalogPieceOfFurniture toilets_unit;
    private CatalogPieceOfFurniture triple_french_window;
    private CatalogPieceOfFurniture wash_basin;
    private CatalogPieceOfFurniture window_single;
    /**
     * Only stored and exposed through the getter and setter; no conversion step reads it.
     */
    private HomeController homeController;

    /**
     * The main constructor.
     * Looks up the custom furniture used for conversion in the catalog;
     * new custom furniture has to be handled in the code below.
     */
    public DownSizing(FurnitureCatalog catalog, HomeController controller) 
    {
    	homeController = controller;
        // Only the "Altatec" category is searched. If a name is missing, its field stays null; if
        // a name appears twice, the last one wins.
        for (FurnitureCategory category : catalog.getCategories()) {
        	if (category.getName().equals("Altatec"))
        	{
        		for(CatalogPieceOfFurniture furniture : category.getFurniture())
        		{
        			// Each name is tested with its own if rather than else-if, so all eighteen
        			// exact, case-sensitive comparisons run for every piece in the category.
        			if (furniture.getName().equals("altatec_bath")) this.bath = furniture;
        			if (furniture.getName().equals("altatec_bed_small")) this.bed_children = furniture;
		       		if (furniture.getName().equals("altatec_bed_large")) this.bed_adult = furniture;
        			if (furniture.getName().equals("altatec_chair")) this.chair = furniture;
		       		if (furniture.getName().equals("altatec_door_close")) this.close_door = furniture;
        			if (furniture.getName().equals("altatec_window_02")) this.double_window = furniture;
		       		if (furniture.getName().equals("altatec_island")) this.island = furniture;
        			if (furniture.getName().equals("altatec_door_open")) this.open_door = furniture;
		       		if (furniture.getName().equals("altatec_window_04")) this.quadruple_window = furniture;
		       		if (furniture.getName().equals("altatec_cabinet_with_basin")) this.cabinet_with_basin = furniture;
		       		if (furniture.getName().equals("altatec_cabinet")) this.cabinet = furniture;
        			if (furniture.getName().equals("altatec_slider_pocket_door")) this.slider_pocket_door = furniture;
        			if (furniture.getName().equals("altatec_couch")) this.sofa = furniture;
        			if (furniture.getName().equals("altatec_table")) this.table = furniture;
		       		if (furniture.getName().equals("altatec_toilet")) this.toilets_unit = furniture;
        			if (furniture.getName().equals("altatec_window_03")) this.triple_french_window = furniture;
		       		if (furniture.getName().equals("altatec_wash")) this.wash_basin = furniture;
		       		if (furniture.getName().equals("altatec_window_01")) this.window_single = furniture;
        		}
        	}
        }
    }
    
    /**
     * rooms - check for a location-based furniture to look for
     */
    private boolean isInRoom(Room room, Level targetLevel, float x, float y, float offset)
    {
    	// When either level is null, both must be null (reference equality), so in a single-level
    	// home rooms without a level match items without a level; otherwise the levels must be
    	// equal. The point test then widens the room outline by offset.
    	if (targetLevel == null || room.getLevel() == null)
    	{
    		return targetLevel == room.getLevel() && room.containsPoint(x, y, offset);
    	}
    	return targetLevel.equals(room.getLevel()) && room.containsPoint(x, y, offset);
    }
    
    /**
     * checks whether the point lies within the outline of the furniture
     */
    private boolean isAroundFurniture(HomePieceOfFurniture furniture, Level targetLevel, float x, float y, float offset)
    {
    	// The test is the piece's own outline widened by offset, so a wall end within offset of a
    	// stair footprint counts as around it.
    	return furniture.containsPoint(x, y, offset);
    }
    
    private boolean isWindow(HomePieceOfFurniture furniture)
    {
    	// Pieces that aren't doors or windows return false at once. A group counts as a window if
    	// any nested piece's lower-cased name contains "window". Otherwise the piece's own name
    	// decides: "Double Window" gives true, while "Front door" gives false and is then treated
    	// as a door.
    	if (!furniture.isDoorOrWindow()) return false;
    	
    	if (furniture instanceof HomeFurnitureGroup) 
		{
			HomeFurnitureGroup group = (HomeFurnitureGroup)furniture;
			List<HomePieceOfFurniture> subFurnitures = group.getAllFurniture();
			for(HomePieceOfFurniture subFurniture : subFurnitures)
			{
				if (subFurniture.getName().toLowerCase().contains("window")) return true;
			}
    	}
    	return furniture.getName().toLowerCase().contains("window");
    }
    
    public HomePieceOfFurniture createHomePieceOfFurniture(PieceOfFurniture piece)
    {
    	// The DoorOrWindow test comes first, so catalog doors and windows become HomeDoorOrWindow
    	// instances and are later picked up by the door/window height rules and the wall snapping
    	// in convert; lights become HomeLight; everything else is a plain piece.
    	if (piece instanceof DoorOrWindow)
    	{
    		return new HomeDoorOrWindow((DoorOrWindow)piece);
    	}
    	if (piece instanceof Light)
    	{
    		return new HomeLight((Light) piece);
    	}
    	return new HomePieceOfFurniture(piece);
    }
    
    /**
     * replaces the furniture with the custom catalog furniture
     */
    private void exchangeLightFurnitures(Home home, Level level, Iterable<HomePieceOfFurniture> targetFurnitures) throws DownSizingException
    {
    	// With a null level, as passed for single-level homes, the selected level is left
    	// unchanged.
    	if (level != null) home.setSelectedLevel(level);
        for(HomePieceOfFurniture furniture : targetFurnitures)
        {
            try
            {
	        	// A match from getCustomFurniture takes priority over the width-based door and
	        	// window fallbacks below.
	        	PieceOfFurniture source = getCustomFurniture(furniture);
	        	if(source != null)
	        	{
	        		//doors and windows are created as HomeDoorOrWindow
	        		HomePieceOfFurniture customFurniture = createHomePieceOfFurniture(source);
	        		adjustFurnitureTransform(furniture, customFurniture);
	        		
	        		// Matched doors and windows get fixed heights instead of the copied ones: 299
	        		// for windows and 250 for doors.
	        		if (customFurniture.isDoorOrWindow())
	        		{
	        			if (isWindow(furniture))
	        			{
	        				customFurniture.setHeight(299.0F);
	        				customFurniture.setHeightInPlan(299.0F);
	        			}
	        			else
	        			{
	        				customFurniture.setHeight(250.0F);
        					customFurniture.setHeightInPlan(250.0F);
		        		}
	        		}

	        		// The replacement is added before the original is deleted. The loop walks a
	        		// separate list built in convert, so deleting from the home does not disturb
	        		// the iteration.
	        		home.addPieceOfFurniture(customFurniture);
	        		home.deletePieceOfFurniture(furniture);
	        		
	        		continue;
	        	}
	        	
	        	
	        	// Pieces without a catalog match end up here and are handled as a window or a
	        	// door, chosen by isWindow and sized by width.
	        	if (isWindow(furniture))
	        	{
	        		source = window_single;
	        		// The thresholds work out to widths of 360, 270 and 180. For example, width
	        		// 200 gives 50, 66.7 and then 100, so the double window is chosen; width 150
	        		// keeps the single window.
	        		if (furniture.getWidth() / 4 >= 90) source = quadruple_window;
	        		else if (furniture.getWidth() / 3 >= 90) source = triple_french_window;
	        		else if (furniture.getWidth() / 2 >= 90) source = double_window;
	        		
	        		HomePieceOfFurniture window = createHomePieceOfFurniture(source);
	        		adjustFurnitureTransform(furniture, window);
	        		window.setHeight(299.0F);
	        		window.setHeightInPlan(299.0F);
	        		
	        		home.addPieceOfFurniture(window);
	        		home.deletePieceOfFurniture(furniture);
	        	}
	        	else
	        	{	
	        		// Doors 100 wide or wider use close_door; narrower ones, for example 90, use
	        		// open_door.
	        		source = open_door;
	        		if (furniture.getWidth() >= 100) source = close_door;
	        		
	        		HomePieceOfFurniture door = createHomePieceOfFurniture(source);
	        		adjustFurnitureTransform(furniture, door);
	        		
	        		// A color value of 0 is black when read as an RGB int.
	        		door.setColor(0);
	        		
	        		door.setHeight(250.0F);
					door.setHeightInPlan(250.0F);
	        		
	        		home.addPieceOfFurniture(door);
	        		home.deletePieceOfFurniture(furniture);
	        	}
            }catch(Exception e)
            {
            	// Any failure is wrapped with the piece name; convert rethrows this exception type
            	// without wrapping it again.
            	throw new DownSizingException("modeling change is failed:" + furniture.getName(), e);
            }
        }
    }
    
    /**
     * Copies the placement and size of source onto target, on the floor.
     */
    private void adjustFurnitureTransform(HomePieceOfFurniture source, HomePieceOfFurniture target)
    {
        // Width and depth are copied as well, so the catalog model is stretched to the original
        // footprint; the heights copied here are overridden afterwards for doors and windows.
        target.setAngle(source.getAngle());
        target.setNameAngle(source.getNameAngle());
        target.setX(source.getX());
        target.setNameXOffset(source.getNameXOffset());
        target.setY(source.getY());
        target.setNameYOffset(source.getNameYOffset());
        target.setWidth(source.getWidth());
        target.setWidthInPlan(source.getWidthInPlan());
        target.setDepth(source.getDepth());
        target.setDepthInPlan(source.getDepthInPlan());
        target.setElevation(0.0F);
        target.setHeight(source.getHeight());
        target.setHeightInPlan(source.getHeightInPlan());
        target.setLevel(source.getLevel());
    }
    
    /**
     * Conditions for furnishing valid objects
     * @return is a valid object
     */
    private boolean isValidFurniture(HomePieceOfFurniture furniture)
    {
    	// Groups are never valid themselves, because convert clones their valid parts out
    	// separately. Doors and windows are always accepted since exchangeLightFurnitures has
    	// fallbacks for them; any other piece needs a catalog match.
    	if(furniture instanceof HomeFurnitureGroup) return false;
    	
    	if (!furniture.isDoorOrWindow())
    	{
    		if (getCustomFurniture(furniture) == null)
    		{
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * indoor valid
     * @return valid
     */
    private boolean isValidRoom(Room room)
    {
    	// The null check must come before reading the texture name. A room is kept only with a
    	// visible floor whose texture name is exactly one of the five ObjExporter constants.
    	if (room.getFloorTexture() == null)	return false;
    	
    	if(!room.isFloorVisible())			return false;
    	
    	String textureName = room.getFloorTexture().getName();
    	
    	
    	if ( !textureName.equals(ObjExporter.FLOOR_GATE) &&
    		 !textureName.equals(ObjExporter.TILE_BROWN) &&
    		 !textureName.equals(ObjExporter.TILE_GRAY) &&
    		 !textureName.equals(ObjExporter.WOOD_DARK) &&
    		 !textureName.equals(ObjExporter.WOOD_LIGHT)) return false;
    	
    	return true;
    }
    
    /**
     * get a custom furniture object
     * @return the matching custom furniture, or null if none matches
     */
    private CatalogPieceOfFurniture getCustomFurniture(HomePieceOfFurniture furniture)
    {
    	// The cast requires the model content to be a URLContent; otherwise a ClassCastException
    	// is thrown, which callers in this class wrap in their own exceptions.
    	String name = furniture.getName(); 
    	String catalogId = furniture.getCatalogId();
    	String modelFile = ((URLContent)furniture.getModel()).getJAREntryName();
    	
    	// Mapping a null catalog id to an empty string lets the equals tests below run without a
    	// null check.
    	if (catalogId == null) catalogId = "";
    	
        try {
			modelFile = URLDecoder.decode(modelFile, StandardCharsets.UTF_8.name()); //entry names may contain encoded Korean characters
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so in practice decoding proceeds; if the branch
			// were taken, the entry name would stay undecoded.
			e.printStackTrace();
		}

    	// Rules are tried in this fixed order and the first hit wins; each rule matches on the
    	// name, the catalog id or the decoded model entry name. For example, a piece named "Sofa"
    	// whose model entry is "2/bath_jay_hardy.obj" gets bath, because the bath rule comes
    	// first. If the matching field is null, null is returned and the piece is treated as
    	// unmatched.
    	if (name.equals("Bed childrens N120518") 			||
    		modelFile.equals("6/Bed childrens N120518.obj")) return bed_children;
        
    	if (name.equals("Bed Poliform Java N240218") 		||
        	modelFile.equals("4/Bed Poliform Java N240218.3ds.obj")) return bed_adult;
        
    	if (name.equals("Bath") 							||
        	catalogId.equals("Blend Swap CC-BY#bath_jay_hardy") ||
        	modelFile.equals("2/bath_jay_hardy.obj")) return bath;

    	if (name.equals("Chair") 							||
        	catalogId.equals("Scopia#chair") 				||
        	modelFile.equals("33/chair.obj")) return chair;
    	
    	// Names are compared literally, including the non-Latin ones, so spelling variants need
    	// their own equals test.
    	if (name.equals("Door") 						 	||
    		name.equals("현관문") 							||
        	catalogId.equals("Scopia#door") 				||
        	modelFile.equals("24/door.obj")) return close_door;
    	
    	if (name.equals("Double small window with sill") 	||
        	catalogId.equals("OlaKristianHoff#window_double_frame_sill") ||
        	modelFile.equals("52/window_double_frame_sill.obj")) return double_window;
    	
    	if (name.equals("Island") 							||
    		modelFile.equals("84/kitchenIsland.obj") 		||
    		modelFile.equals("64/kitchenIsland.obj")) return island;
    	
    	if (name.equals("열린문") 							||
    		name.equals("열린 문") 							||
        	catalogId.equals("eTeks#openDoor") 				||
        	modelFile.equals("45/chair.obj")) return open_door;
    	
    	if (name.equals("Quadruple French window") 			||
    		name.equals("Opened quadruple glass doors") 	||
        	catalogId.equals("Pencilart#glassDoorsOpened") 	||
        	modelFile.equals("26/glassDoorsOpened.obj") 	||
        	catalogId.equals("Scopia#window_4x1") 			||
        	modelFile.equals("12/window_4x1.obj")) return quadruple_window;
    	
    	if (name.equals("Red cabinet with basin") 			||
    		name.equals("Gray cabinet with basin") 			||
        	catalogId.equals("Omari#lavello_doppio_90x60") 	||
        	modelFile.equals("43/lavello_doppio_Scene.obj")) return cabinet_with_basin;

    	if (name.equals("Red drawers") 								||
    		name.equals("Red cabinet") 								||
        	catalogId.equals("Omari#cassetti_cucina_45x60") 		||
        	catalogId.equals("Omari#mobile_cucina_60x60") 			||
        	modelFile.equals("37/cassetti_cucina_45x60_Scene.obj") 	||
        	modelFile.equals("41/mobile_cucina_Scene.obj")) return cabinet;
        
    	if (name.equals("Slider pocket door") 				||
    		name.equals("Sliding doors") 					||
        	catalogId.equals("eTeks#slidingDoors") 			||
        	modelFile.equals("93")) return slider_pocket_door;
    	
    	if (name.equals("Sofa") 							||
        	catalogId.equals("Blend Swap CC-BY#sofa3") 		||
        	modelFile.equals("31/sofa3.obj")) return sofa;
    	
    	if (name.equals("Table") 							||
        	catalogId.equals("Geantick#tableNoire") 		||
        	modelFile.equals("47")) return table;

    	if (name.equals("Toilets unit") 					||
        	catalogId.equals("Blend Swap CC-BY#toilets_unit_jay_hardy") ||
        	modelFile.equals("6/toilets_unit_jay_hardy.obj")) return toilets_unit;
    	
    	if (name.equals("Triple French window") 			||
        	catalogId.equals("Scopia#window_3x1") 			||
        	modelFile.equals("12/window_3x1.obj")) return triple_french_window;
    	
    	if (name.equals("Washbasin") 						||
        	catalogId.equals("Blend Swap CC-BY#washbasin_jay_hardy") ||
        	modelFile.equals("8/washbasin_jay_hardy.obj")) return wash_basin;
    	
    	if (name.equals("Window Single") 					||
    		name.equals("Window") 							||
        	catalogId.equals("eTeks#window85x163") 			||
        	modelFile.equals("24")) return window_single;
    	
        return null;
    }
    
    /**
     * converts the home into the simplified model
     * @throws Exception
     */
	public void convert(Home home) throws Exception {
		// The level list is read once; the level checks below also change every level's height.
		List<Level> levels = home.getLevels();
		
		
        // Valid rooms are collected before anything is removed, and every later keep-or-drop
        // decision is measured against this list.
        ArrayList<Room> validRooms=new ArrayList<Room>();
        {
        	for(Room room : home.getRooms())
        	{
        		if (isValidRoom(room)) validRooms.add(room);
        	}
        }
        
        // The name test is case-sensitive: "Spiral stair" matches but "Stairs" does not. Stairs
        // only serve to keep walls whose ends touch them.
        ArrayList<HomePieceOfFurniture> stairs = new ArrayList<HomePieceOfFurniture>();
        {
        	for (HomePieceOfFurniture furniture : home.getFurniture())
        	{
        		if (furniture.getName().contains("stair")) stairs.add(furniture);
        	}
        }
        
        // This check runs only in multi-level homes and sits outside the try, so its exception
        // reaches the caller directly. Every level is given height 300 and must share an id with
        // the level of at least one valid room; with no valid rooms at all, the first level
        // already fails.
        if (levels.size()>1)
         {
            //check for invalid levels in home
            for(Level level : levels)
            {
            	//fixed level height
            	{
            		level.setHeight(300.0F);
            	}
            	
            	boolean isValidLevel = false;
            	for(Room validRoom : validRooms)
            	{
            		if (level.getId() == validRoom.getLevel().getId())
            		{
            			isValidLevel = true;
            			break;
            		}
            	}
            	
            	if (!isValidLevel) throw new DownSizingException("fatal error: invalid level - " + home.getName());
            }
         }
        
        try {
	        //furniture package
	        {
		        // Groups are dissolved: each valid nested piece is cloned into the home at top
		        // level on its original level, and the group is then deleted with any invalid
		        // nested pieces.
		        for (Selectable object : home.getSelectableViewableItems())
	            {
		        	if (object instanceof HomeFurnitureGroup) 
		    		{
		    			HomeFurnitureGroup group = (HomeFurnitureGroup)object;
		    			List<HomePieceOfFurniture> subFurnitures = group.getAllFurniture();
		    			for(HomePieceOfFurniture subFurniture : subFurnitures)
		    			{
		    				if (isValidFurniture(subFurniture))
		    				{
		    					HomePieceOfFurniture newFurniture = subFurniture.clone();
		    					home.addPieceOfFurniture(newFurniture);
		    					
		    					newFurniture.setLevel(subFurniture.getLevel());
		    				}
		    			}
		    			
		    			home.deletePieceOfFurniture(group);
		    		}
	            }
	        }
	        
	        // Items are only collected during the scan and deleted afterwards, so the home does
	        // not change while it is being iterated.
	        ArrayList<Selectable> removeObjects = new ArrayList<Selectable>();
	        
	        for (Selectable object : home.getSelectableViewableItems())
	        {
	        	boolean isValid = false;
	        	for(Room validRoom : validRooms)
	    		{
	        		// The ceilings of valid rooms are switched on as this loop passes over them.
	        		validRoom.setCeilingVisible(true);
	        		if(object instanceof HomePieceOfFurniture)
	        		{
	        			validRoom.setCeilingVisible(true);
	        			HomePieceOfFurniture furniture = (HomePieceOfFurniture)object;
	        			
	        			
						// Ordinary pieces must have their centre within 10 of a valid room. Doors
						// and windows use their depth instead: a door 20 deep whose centre sits 8
						// outside the room border, inside a wall, is still kept.
						float range= 10.0F;
						
						if (furniture.isDoorOrWindow())
						{
							range = furniture.getDepth();
						}
	        			if (isInRoom(validRoom, furniture.getLevel(), furniture.getX(), furniture.getY(), range) && isValidFurniture(furniture))
	        			{
	        				isValid = true;
	        				break;
	        			}
	        		}
	        		
					// A room is kept only if it is one of the valid rooms; every other room is
					// removed.
					if(object instanceof Room)
	        		{
	        			Room room =(Room)object;
	        			if (room.equals(validRoom))
	        			{
	        				isValid = true;
	        				break;
	        			}
	        		}
	    		}
	        	
	        	// Labels never set isValid, so every label is removed. A wall's margin is ten
	        	// times its thickness; for example, thickness 15 gives 150.
	        	if (object instanceof Wall)
	        	{
	        		Wall wall = (Wall)object;
	        		float offset=wall.getThickness() * 10.0F;
	        				
					boolean isInRoomStart = false;
					boolean isInRoomEnd = false;
					for(Room validRoom : validRooms)
					{
						if (isInRoom(validRoom, wall.getLevel(), wall.getXStart(), wall.getYStart(), offset))
						{
							isInRoomStart = true;
						}
						if (isInRoom(validRoom, wall.getLevel(), wall.getXEnd(), wall.getYEnd(), offset))
						{
							isInRoomEnd = true;
						}
					}
					
		        	// Both wall ends must lie near a valid room, though not necessarily the same
		        	// one.
		        	if (isInRoomStart && isInRoomEnd)
		        	{
	        			isValid = true;
	        		}
		        	
		        	for (HomePieceOfFurniture stair : stairs)
		        	{
		        		// A wall with only one end near a room is still kept when either end lies
		        		// within the margin of a stair footprint.
		        		if (isAroundFurniture(stair, wall.getLevel(), wall.getXStart(), wall.getYStart(), offset) && (isInRoomStart || isInRoomEnd))
        				{
		        			isValid = true;
        				} 
		        		
        				if (isAroundFurniture(stair, wall.getLevel(), wall.getXEnd(), wall.getYEnd(), offset) && (isInRoomStart || isInRoomEnd))
        				{
		        			isValid = true;
	        			}
		        	}
	        		
	        	}
	        	
	        	
	        	if (isValid == false) removeObjects.add(object);
	        }
	        
	        // Only rooms, furniture, labels and walls are deleted here; other kinds of items that
	        // were added to the list stay in the home.
	        for (Selectable object : removeObjects)
	        {
	        	if (object instanceof Room)
	        	{
	        		home.deleteRoom((Room)object);
	        	}
	        	if (object instanceof HomePieceOfFurniture)
	        	{
	        		home.deletePieceOfFurniture((HomePieceOfFurniture)object);
	        	}
	        	if (object instanceof Label)
	        	{
	        		home.deleteLabel((Label)object);
	        	}
	        	if (object instanceof Wall)
	        	{
	        		home.deleteWall((Wall)object);
	        	}
	        }
	        
	        //furniture exchange
	        {
	            // The copy keeps the later add and delete calls from affecting iteration. Grouping
	            // after sorting keeps name order within each level's list.
	            List<HomePieceOfFurniture> validFurnitures = new ArrayList<HomePieceOfFurniture>(home.getFurniture());
	            //sort in furniture name order
	            validFurnitures.sort(Comparator.comparing(HomePieceOfFurniture::getName));
	            
	            //group the sorted furniture by level id
	        	HashMap<String, ArrayList<HomePieceOfFurniture>> validFurnituresMap = new HashMap<String, ArrayList<HomePieceOfFurniture>>();
	        	
	        	for(HomePieceOfFurniture furniture : validFurnitures)
	        	{
	        		// Pieces without a level are left out of the map, so in multi-level homes they
	        		// are not exchanged; the single-level branch passes the full list, including
	        		// them.
	        		if (furniture.getLevel() == null) continue;
	        		
	        		String key = furniture.getLevel().getId();
	        		
	        		if (!validFurnituresMap.containsKey(key))
	        		{
	        			validFurnituresMap.put(key, new ArrayList<HomePieceOfFurniture>());
	        		}
	        		validFurnituresMap.get(key).add(furniture);
	        	}
	        	
	        	if (levels.size() > 1)
	        	{
	        		 for(Level level : levels)
	 	        	{
	 	        		ArrayList<HomePieceOfFurniture> furnitures = validFurnituresMap.get(level.getId());
	 	        		//levels without furniture have nothing to exchange
	 	        		if (furnitures == null) continue;
	 	        		exchangeLightFurnitures(home, level, furnitures);
	 	        	}
	        	}
	        	else
	        	{
	        		exchangeLightFurnitures(home, null, validFurnitures);
	        	}
	        }
	        
	      //set wall height
	        {
	        	// Walls get the same 300 height that multi-level homes give each level.
	        	Collection<Wall> walls = home.getWalls();
	        	for(Wall w : walls)
	        	{
	        		w.setHeight(300.0F);
	        	}
	        }
	        
	        //fix object arrangement
	        {
	        	for( HomePieceOfFurniture furniture : home.getFurniture())
	        	{
	        		if (furniture.isDoorOrWindow())
	        		{	
	        			// Passing true together with the piece's own position makes the nearest
	        			// wall point to that position the reference and forces the aligned branch.
	        			// Only position and angle change, so the furniture list can be iterated
	        			// while it is adjusted.
	        			adjustPieceOfFurnitureOnWallAt(home, furniture, furniture.getX(), furniture.getY(), true);
	        		}
	        	}
	        }
	        //END fix object arrangement
        }
        catch(IndexOutOfBoundsException e)
        {
            // An index error is reported as a home without valid rooms. This method's own
            // exception type is rethrown unchanged, and any other failure is wrapped with the home
            // name.
            throw new DownSizingException("this Home doesn't have a valid room(s):" + home.getName(), e);
        }catch(DownSizingException e)
        {
        	throw e;
        }
        catch(Exception e)
        {
            throw new Exception("unknown error: "+home.getName()+" - DownSizing.convert()", e);
        }
	}

	
	/**
	 * Convenience method required to place pieces of furniture on walls after an update
	 * @param x abscissa
	 * @param y ordinate
	 * @param width width
	 * @param depth depth
	 * @param angle angle
	 * @return the rotated rectangle matching the piece.
	 */
	private GeneralPath getRotatedRectangle(float x,  float y,  float width,  float depth, float angle) {
		// The rectangle's corner is at (x, y) and it is rotated about its centre. For example,
		// x=0, y=0, width 100, depth 40 rotates about (50, 20).
		Rectangle2D.Float rectangle = new Rectangle2D.Float(x , y, width , depth);
		AffineTransform transform = AffineTransform.getRotateInstance(angle, x + width / 2, y + depth / 2);
		GeneralPath path = new GeneralPath();
		path.append(rectangle.getPathIterator(transform), false);
		return path;
	}
	
	 /**
	 * Returns true if the given level is null or viewable.
	 */
	private boolean isLevelNullOrViewable(Level level) {
		return ( level == null || level.isViewable());
	}
	
	/**
	 * Returns the closed GeneralPath whose points are at the coordinates of the given <code>points</code>.
	 */
	private GeneralPath getPath(float [][] points) {
		// The array needs at least one point, since the first point is read unconditionally; the
		// last point is joined back to the first.
		GeneralPath path = new GeneralPath();
		path.moveTo(points[0][0], points[0][1]);
		for (int i = 1; i < points.length; i++) {
			path.lineTo(points[i][0], points[i][1]);
		}
		path.closePath();
		return path;
	}
	
	 /**
     * Returns the GeneralPath following the flattened outline of the given <code>area</code>.
     */
    private GeneralPath getPath(java.awt.geom.Area area) {
    	GeneralPath path = new GeneralPath();
    	float [] coords = new float [2];
    	// A flatness of 0.5 turns curves into line segments, so only move-to and line-to segments
    	// need handling; close segments are skipped, so sub-paths are left open.
    	for (PathIterator pathIterator = area.getPathIterator(null, 0.5); !pathIterator.isDone(); pathIterator.next()) {
			switch (pathIterator.currentSegment(coords)) {
				case PathIterator.SEG_MOVETO : 
					path.moveTo(coords [0], coords [1]);
					break;
				case PathIterator.SEG_LINETO :
					path.lineTo(coords [0], coords [1]);
					break;
			}
		}
		return path;
    }
    
    
    /**
	 * Returns the points at the coordinates given by <code>path</code>.
	 */
    private float[][] getPathPoints(GeneralPath path, boolean simplify) {	
		// Create a list containing point per point the content of path	
		ArrayList<float[]> pointList = new ArrayList<float[]>();
		// Consecutive duplicate points are skipped. With simplify on, a new point that is
		// collinear with the last two (squared distance under 1E-4) replaces the last point:
		// (0,0), (5,0), (10,0) gives (0,0), (10,0). A final point equal to the first is dropped.
		float lastPoint [] = null;
		for (PathIterator pathIterator = path.getPathIterator((AffineTransform)null);	!pathIterator.isDone(); pathIterator.next()) {
			float [] point = new float [2];
			if (pathIterator.currentSegment(point) != PathIterator.SEG_CLOSE) {
				// Add point to pointList
				if (lastPoint == null || !Arrays.equals(point, lastPoint)) {
					// If simplify is true, search if the 2 last points are collinear and 
					// in this case replace the last point
					boolean collinear = false;
					if (simplify && pointList.size() > 1) {
						// Check if the last three points are collinear
						float [] beforeLast = pointList.get(pointList.size() - 2);
						collinear = Line2D.ptLineDistSq(beforeLast [0], beforeLast [1], 
								lastPoint [0], lastPoint [1],	point [0], point [1]) < 1E-4;
					}
					if (collinear) {
						pointList.set(pointList.size() - 1, point);
					} else {
						pointList.add(point);
					}
					lastPoint = point;
				}
			}
		}
		if (pointList.size() > 1 && Arrays.equals(pointList.get(0), pointList.get(pointList.size() - 1))) {
			pointList.remove(pointList.size() - 1);
		}
		return pointList.toArray(new float [pointList.size()][]);
	}
    
    
    /**
     * @return the area .
     */
    private float getArea(java.awt.geom.Area area) {
    	// The area is measured by building a Room from the flattened outline; fewer than two
    	// points give 0.
    	GeneralPath path = getPath(area);
    	float [][] points = getPathPoints(path, false);
    	if(points.length > 1) {
    		return new Room(points).getArea();
    	}
    	else
    	{
    		return 0.0F;
    	}
    }
    
    
    /**
	 * Returns a wall that follows the arc circle wall at the given location point
	 * if it's an arc circle wall, or the given wall otherwise.
	 */
	private Wall getReferenceWall(Wall sourceWall, float x, float y) {
		// For an arc wall, the angle of (x, y) around the arc centre is found with y negated,
		// matching the downward y axis of the plan. A tiny straight wall spanning ±0.001 radian on
		// the circle through the start point is built there. Baseboards are copied so its side
		// points match the original wall.
		Float arcExtent = sourceWall.getArcExtent();
		if (arcExtent != null && arcExtent.floatValue() != 0) {
			// Compute coordinates (x,y) on the border of the wall in regard to locationPoint
			double angle = Math.atan2(sourceWall.getYArcCircleCenter() - y, x - sourceWall.getXArcCircleCenter());
			double radius = Point2D.distance(sourceWall.getXArcCircleCenter(), sourceWall.getYArcCircleCenter(),
								sourceWall.getXStart(), sourceWall.getYStart());
			float delta = 0.001f;
			Wall referenceWall = new Wall((float)(sourceWall.getXArcCircleCenter() + radius * Math.cos(angle + delta)), 
					(float)(sourceWall.getYArcCircleCenter() - radius * Math.sin(angle + delta)), 
					(float)(sourceWall.getXArcCircleCenter() + radius * Math.cos(angle - delta)), 
					(float)(sourceWall.getYArcCircleCenter() - radius * Math.sin(angle - delta)), 
					sourceWall.getThickness(), 0);
			referenceWall.setLeftSideBaseboard(sourceWall.getLeftSideBaseboard());
			referenceWall.setRightSideBaseboard(sourceWall.getRightSideBaseboard());
			return referenceWall;
		} else {
			return sourceWall;
		}
	}
	
	
	/**
	 * Adjust the location of the piece of furniture on the wall at the point of the piece 
	 * the closest to the given point.
	 * Checking for collisions with existing objects is not implemented.
	 * @return the wall where the piece has been adjusted.
	 */
	private Wall adjustPieceOfFurnitureOnWallAt(Home home, HomePieceOfFurniture furniture, float x, float y, boolean currentTargetLocation) {
		// The piece footprint is widened by this margin on every side before it is intersected
		// with the walls.
		float margin = 8.0F;
		
		Level level = furniture.getLevel();
		float [][] furniturePoints = furniture.getPoints();
		
		//include baseboards for pieces on the floor that aren't doors or windows
		boolean searchInGroundAtSelectedLevel = !furniture.isDoorOrWindow()
				&& (furniture.getElevation() == 0);
		
		GeneralPath path = null;
		Wall wall = null;
		Float arcExtent = null;
		
		// Search the nearest wall in home that may contain the piece
		if (wall == null) {
			// Search the wall overlapping the most with the area around the piece
			Collection<Wall> walls = home.getWalls();
			java.awt.geom.Area furnitureArea = new java.awt.geom.Area(getRotatedRectangle(
					furniture.getX() - furniture.getWidthInPlan() / 2 - margin, furniture.getY() - furniture.getDepthInPlan() / 2 - margin,
					furniture.getWidthInPlan() + 2 * margin, furniture.getDepthInPlan() + 2 * margin,
					furniture.getAngle()));
			
			// The wall with the largest overlap wins. In a corner, for example, an overlap of 8 by
			// 40 beats one of 8 by 20; ties keep the wall found first.
			float maxArea = 0;
			for (Wall candidateWall : walls) {
				// Candidate walls must be at the piece's level, on a null or viewable level, and
				// of non-zero length.
				if (candidateWall.isAtLevel(level)
						&& isLevelNullOrViewable(candidateWall.getLevel())
						&& candidateWall.getStartPointToEndPointDistance() > 0) {
					float [][] wallPoints = candidateWall.getPoints(searchInGroundAtSelectedLevel);
					path = getPath(wallPoints);
					java.awt.geom.Area wallArea = new java.awt.geom.Area(path);
					wallArea.intersect(furnitureArea);
					if (!wallArea.isEmpty())
					{
						float area = getArea(wallArea);
						//the area contained in the room will be higher than the other walls (corner situation)
						if (area > maxArea)
						{
							maxArea = area;
							
							// This choice only matters for arc walls: true builds the reference
							// wall at the given point, false at the centre of the overlap bounds.
							if ( currentTargetLocation)
							{
								wall = getReferenceWall(candidateWall, x, y);
								arcExtent = candidateWall.getArcExtent();
								
							}
							else
							{
								Rectangle2D bounds2D = wallArea.getBounds2D();
								wall = getReferenceWall(candidateWall, (float)bounds2D.getCenterX(), (float)bounds2D.getCenterY());
								arcExtent = candidateWall.getArcExtent();
							}
						}
					}
				}
			}
		}
		
		if (wall != null) 
		{
			float newX = x;
			float newY = y;
			float newAngle = furniture.getAngle();
			float halfWidth = furniture.getWidthInPlan() / 2;
			float halfDepth = furniture.getDepthInPlan() / 2;
			double wallAngle = Math.atan2(wall.getYEnd() - wall.getYStart(), wall.getXEnd() - wall.getXStart());
			float [][] wallPoints = wall.getPoints(searchInGroundAtSelectedLevel);
			// True for wall directions from just above -90 up to 90 degrees; it decides which way
			// the sideways shift along the wall points.
			boolean isWallRotation = wallAngle > -Math.PI / 2 && wallAngle <= Math.PI / 2;
			
			double wallCosinus = Math.cos(wallAngle);
			double wallSinus = Math.sin(wallAngle);
			
			// These are the distances from (x, y) to the wall's two long sides, points 0–1 and
			// 2–3. If a side collapses to one point, the plain point distance is used instead.
			double distanceToStartSide = wallPoints [0][0] == wallPoints [1][0] && wallPoints [0][1] == wallPoints [1][1]
					? Point2D.distance(wallPoints [0][0], wallPoints [0][1], x, y)
					: Line2D.ptLineDist(wallPoints [0][0], wallPoints [0][1], wallPoints [1][0], wallPoints [1][1], x, y);
			double distanceToEndSide = wallPoints [2][0] == wallPoints [3][0] && wallPoints [2][1] == wallPoints [3][1]
					? Point2D.distance(wallPoints [2][0], wallPoints [2][1], x, y)
					: Line2D.ptLineDist(wallPoints [2][0], wallPoints [2][1], wallPoints [3][0], wallPoints [3][1], x, y);
			
			//whether the piece is aligned on the wall
			boolean alignedOnWall = currentTargetLocation 
					|| furniture.isDoorOrWindow()
					|| wall.containsPoint(x, y, searchInGroundAtSelectedLevel, margin);
			
				//align on the wall from the current location
				if (alignedOnWall)
				{
					double furnitureHeightInPlan;
					{
						// At angle 0, the line from corner 0 to corner 3 is the piece's left edge.
						// For a piece 90 wide with (x, y) at its own centre this distance is 45,
						// equal to halfWidth, so the sideways shift below is 0.
						double distanceToStartSide1 = Line2D.ptLineDist(furniturePoints [0][0], furniturePoints [0][1], furniturePoints [3][0], furniturePoints [3][1], x, y);
						double distanceToStartSide2 = Line2D.ptLineDist(furniturePoints [1][0], furniturePoints [1][1], furniturePoints [2][0], furniturePoints [2][1], x, y);
						
						//3PI/2 and PI/2 with a small tolerance for rounding errors
						furnitureHeightInPlan = newAngle > 4.71238998038469 || newAngle < 1.5707973267948965
			    				? distanceToStartSide1 // Length of the [furniture_point1, furniture_point3] segment
			    			    : distanceToStartSide2; // Length of the [furniture_point2, furniture_point4] segment
					}
		    		
					// The piece turns to the wall's direction when it is nearer the side made of
					// points 2–3, and to the opposite direction otherwise.
					newAngle = (float)(distanceToEndSide < distanceToStartSide 
				    			? wallAngle
				    			: wallAngle + Math.PI);
		    		if (furniture.isDoorOrWindow())
		    		{
		    			float wallSideOffset;
		    			
		    			// On arc walls the offset starts from half the wall thickness inward, plus
		    			// the door or window's own wall distance and half its wall-thickness
		    			// ratio, both scaled by its depth.
		    			if (arcExtent != null && arcExtent.floatValue() != 0)
		    			{
		    				wallSideOffset = - wall.getThickness() / 2;
		    				if (furniture instanceof HomeDoorOrWindow)
		    				{
		    					HomeDoorOrWindow homeDoorOrWindow = (HomeDoorOrWindow)furniture;
		    					wallSideOffset += furniture.getDepth() * (homeDoorOrWindow.getWallDistance() 
		    							+ homeDoorOrWindow.getWallThickness() / 2);
		    				}
		    			} else
		    			{
		    				wallSideOffset = 0.000375f;
		    				if (furniture instanceof HomeDoorOrWindow)
		    				{
		    					HomeDoorOrWindow homeDoorOrWindow = (HomeDoorOrWindow)furniture;
		    					if (furniture.isResizable()
		    							&& homeDoorOrWindow.isWidthDepthDeformable()
		    							&& homeDoorOrWindow.getModelTransformations() == null) {
		    						// The wall thickness ratio is scaled up to the real wall. For
		    						// example, wall thickness 20 and ratio 0.5 give depth
		    						// 40.00075, so the door's frame part spans the whole wall.
		    						furniture.setDepth(0.00075f + wall.getThickness() / homeDoorOrWindow.getWallThickness());
		    						furniture.setDepthInPlan(furniture.getDepth());
		    						halfDepth = furniture.getDepth() / 2;
		    						wallSideOffset += furniture.getDepth() * (homeDoorOrWindow.getWallDistance());
		    							
		    					} else {
		    						wallSideOffset += furniture.getDepth() * (homeDoorOrWindow.getWallDistance() + homeDoorOrWindow.getWallThickness()) - wall.getThickness();
		    					}
		    				}
		    			}
		    			
		    			// The piece moves along the wall normal. For a wall at angle 0, sin is 0
		    			// and cos is 1, so only y changes: by the distance to the far side plus
		    			// the offset, less half the depth.
		    			if (distanceToEndSide < distanceToStartSide) 
		    			{
		    				// Adjust the piece depth on the top of the wall sides
		    				newX += wallSinus * (distanceToStartSide + wallSideOffset - halfDepth);
		    				newY += wallCosinus * (-(distanceToStartSide + wallSideOffset) + halfDepth);
		    			} else {
		    				// Adjust the piece depth on the bottom of the wall sides
		    				newX += wallSinus * (-(distanceToEndSide + wallSideOffset) + halfDepth);
		    				newY += wallCosinus * (distanceToEndSide + wallSideOffset - halfDepth);
		    			}
		    			// Adjust the piece width on the wall width oriented by wallAngle
		    			if (isWallRotation) 
		    			{
		    				newX += wallCosinus * (halfWidth - furnitureHeightInPlan);
		    				newY += wallSinus * (halfWidth - furnitureHeightInPlan);
		    			} else 
		    			{
		    				newX += -wallCosinus * (halfWidth - furnitureHeightInPlan);
		    				newY += -wallSinus * (halfWidth - furnitureHeightInPlan);
		    			}
		    		} 
		    		else 
		    		{
		    			// Only pieces that aren't doors or windows reach this branch, and convert
		    			// never passes such pieces. relativeCCW gives -1, 0 or 1 for the side of
		    			// the wall line on which (x, y) lies, so the piece is pulled against that
		    			// face.
		    			if (distanceToEndSide < distanceToStartSide) 
		    			{
		    				// Adjust the piece depth on the top of the wall sides
		    				int relativeCcw = Line2D.relativeCCW(wallPoints [2][0], wallPoints [2][1], wallPoints [3][0], wallPoints [3][1], x, y);
		    				newX = (float)(newX + relativeCcw * wallSinus * distanceToEndSide - wallSinus * halfDepth);
		    				newY = (float)(newY + -relativeCcw * wallCosinus * distanceToEndSide + wallCosinus * halfDepth);
		    			} else 
		    			{
		    				// Adjust the piece depth on the bottom of the wall sides
		    				int relativeCcw = Line2D.relativeCCW(wallPoints [0][0], wallPoints [0][1], wallPoints [1][0], wallPoints [1][1], x, y);
		    				newX = (float)(newX + -relativeCcw * wallSinus * distanceToStartSide + wallSinus * halfDepth);
		    				newY = (float)(newY + relativeCcw * wallCosinus * distanceToStartSide - wallCosinus * halfDepth);
		    			}
		    	        // Adjust the piece width on the wall width oriented by wallAngle
		    			if (isWallRotation) 
		    			{
		    				newX += wallCosinus * (halfWidth - furnitureHeightInPlan);
		    				newY += wallSinus * (halfWidth - furnitureHeightInPlan);
		    			} else 
		    			{
		    				newX += -wallCosinus * (halfWidth - furnitureHeightInPlan);
		    				newY += -wallSinus * (halfWidth - furnitureHeightInPlan);
		    			}
		    		} 
				} 
				//what to do when you are not on the wall
				else
				{
					// In this branch the piece keeps its side of the wall and is moved so its
					// rotated extent touches the wall face. Floor pieces also clear the baseboard,
					// and if the target point is on the other side, the piece is carried across
					// the wall and its baseboards.
					Line2D.Float wallLine = new Line2D.Float(wall.getXStart(), wall.getYStart(), wall.getXEnd(), wall.getYEnd());
					GeneralPath rotatedRectangle = getRotatedRectangle(0, 0, furniture.getWidthInPlan(), furniture.getDepthInPlan(), (float)(newAngle - wallAngle));
					double rotatedHeight = rotatedRectangle.getBounds2D().getHeight();
					float relativeCcw = Math.signum(wallLine.relativeCCW(furniture.getX(), furniture.getY()));
					float newRelativeCcw = Math.signum(wallLine.relativeCCW(x, y));
					double distanceToWall = relativeCcw * (-wall.getThickness() / 2 + wallLine.ptLineDist(furniture.getX(), furniture.getY()) - rotatedHeight / 2);
					if  (searchInGroundAtSelectedLevel ) {
						if (relativeCcw > 0 && wall.getLeftSideBaseboard() != null) {
							distanceToWall -= relativeCcw * wall.getLeftSideBaseboard().getThickness();
						} else if (relativeCcw < 0 && wall.getRightSideBaseboard() != null) {
							distanceToWall -= relativeCcw * wall.getRightSideBaseboard().getThickness();
						}
					}
					if (newRelativeCcw != relativeCcw) {
						distanceToWall -= newRelativeCcw * (rotatedHeight + wall.getThickness());
						if (wall.getLeftSideBaseboard() != null) {
							distanceToWall -= newRelativeCcw * wall.getLeftSideBaseboard().getThickness();
						}
						if (wall.getRightSideBaseboard() != null) {
							distanceToWall -= newRelativeCcw * wall.getRightSideBaseboard().getThickness();
						}
					}
					newX = furniture.getX() + (float)(-distanceToWall * wallSinus);
					newY = furniture.getY() + (float)(distanceToWall * wallCosinus);
				}
			
			// Doors and windows are bound to the wall only when that wall is straight.
			furniture.setAngle(newAngle);
			furniture.setX(newX);
			furniture.setY(newY);
			if (furniture instanceof HomeDoorOrWindow) ((HomeDoorOrWindow)furniture).setBoundToWall(arcExtent == null || arcExtent.floatValue() == 0);

			return wall;
		}else
		{
			// When no wall overlaps the widened footprint, the piece is left untouched.
			return null;
		}
	}
	
    public HomeController getHomeController()
    {
    	return homeController;
    }
    
    public void setHomeController(HomeController homeController)
    {
    	this.homeController = homeController;
    }
    
    
    
    public void extractXml(File file, String outDirPath) throws IOException
    {
    		String srcXml = "Home.xml";
    		
    		Files.createDirectories(Paths.get( outDirPath));
            Path dstXml = Paths.get(outDirPath, file.getName() + ".xml");
    	
	        // The cast selects the overload taking a ClassLoader; try-with-resources closes the
	        // zip file system after the copy.
	        try( FileSystem zipFileSystem = FileSystems.newFileSystem( file.toPath(), (ClassLoader) null)) {
	            Path fileToExtract = zipFileSystem.getPath( srcXml);
	            Files.copy( fileToExtract, dstXml, StandardCopyOption.REPLACE_EXISTING);
	        }
    }

}
