/*
 * Undoable edit that applies one height to every wall and piece of furniture in the home. The
 * constructor snapshots a state object per item; setHeight stores the height and applies it at
 * once, and undoAction calls reset on each snapshot.
 */
package altatec.sh3d.plugin;

import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.HomePieceOfFurniture;
import com.eteks.sweethome3d.model.Selectable;
import com.eteks.sweethome3d.model.Wall;

import de.telvivik.components.event.AbstractObjectEdit;

import java.util.ArrayList;
import java.util.List;

import altatec.sh3d.plugin.util.FurnitureState;
import altatec.sh3d.plugin.util.ObjectState;
import altatec.sh3d.plugin.util.WallState;

public class WallHeightEdit extends AbstractObjectEdit<List<ObjectState<? extends Selectable>>> {
	private static final long serialVersionUID = 7530253127460439607L;
	private final Home home;
	private String presentationName;
	private float height;

	public WallHeightEdit(final String presentationName, final Home home) {
		super(new ArrayList<ObjectState<? extends Selectable>>());
		this.presentationName = presentationName;
		this.home = home;

		// The items come from the whole home, not the current selection; any other type is only
		// reported on stderr.
		List<Selectable> selectedItems = new ArrayList<Selectable>();
		selectedItems.addAll(home.getWalls());
		selectedItems.addAll(home.getFurniture());

		for (Selectable item : selectedItems) {
			if (item instanceof Wall) {
				target.add(new WallState((Wall) item));
			} else if (item instanceof HomePieceOfFurniture) {
				target.add(new FurnitureState((HomePieceOfFurniture) item));
			} else if (item != null) {
				System.err.println(this.getClass() + " - Invalid item type: " + item.getClass());
			}
		}
	}

	@Override
	public void doAction() {
		for (ObjectState<? extends Selectable> state : target) {
			if (state instanceof WallState) {
				WallState ws = (WallState) state;
				ws.setHeight(height);
			}
			if (state instanceof FurnitureState) {
				FurnitureState fs = (FurnitureState) state;
				// Furniture is fitted to the height rather than given it directly.
				fs.fitHeight(height);
			}
		}
	}

	@Override
	public void undoAction() {
		for (ObjectState<? extends Selectable> state : target) {
			state.reset();
		}
	}

	/**
	 * Applies right away, so callers need not call doAction themselves.
	 */
	public void setHeight(float height) {
		this.height = height;
		doAction();
	}
}
