/*
 * Checks WallHeightEdit, which sets every wall's height and fits furniture under it, and its
 * dialog view, which applies the typed height while the dialog is open. The fixture holds one 400
 * by 400 room with a 240 cm bookcase on the floor and an 80 cm chair raised to 150 cm, so a low
 * wall cuts both and a high one gives their heights back.
 */
package altatec.sh3d.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.HomePieceOfFurniture;
import com.eteks.sweethome3d.model.Wall;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import org.junit.jupiter.api.Test;

class WallHeightEditTest {
    private final Home home = new Home();
    private final HomePieceOfFurniture tall;
    private final HomePieceOfFurniture raised;

    WallHeightEditTest() {
        TestHomes.room(home, "any", 0, 0, 400, 400);
        tall = TestHomes.piece(home, "Bookcase", 100, 100);
        // Tall enough that a 200 wall cuts it to 200.
        tall.setHeight(240);
        raised = TestHomes.piece(home, "Chair", 200, 200);
        // Top at 150 + 80 = 230: a 200 wall cuts it to 200 − 150 = 50, a 220 wall to 70.
        raised.setElevation(150);
        raised.setHeight(80);
    }

    private void assertHeights(float wallHeight, float tallHeight, float raisedHeight) {
        for (Wall wall : home.getWalls()) {
            assertEquals(wallHeight, wall.getHeight(), 0f);
        }
        assertEquals(tallHeight, tall.getHeight(), 0f);
        assertEquals(raisedHeight, raised.getHeight(), 0f);
    }

    @Test
    void heightAppliesToEveryWallAndFitsFurnitureUntilUndone() {
        WallHeightEdit edit = new WallHeightEdit("Wall height", home);

        // Each setHeight starts from the heights kept when the edit was made, so raising to 300
        // restores 240 and 80 rather than keeping the cut values.
        edit.setHeight(200);
        assertHeights(200, 200, 50);
        edit.setHeight(300);
        assertHeights(300, 240, 80);
        edit.setHeight(220);
        // Undo restores the walls' 250 and the pieces' kept heights and elevation.
        edit.undo();
        assertHeights(250, 240, 80);
        assertEquals(150, raised.getElevation(), 0f);
        // Redo applies the last height set, 220, not the first.
        edit.redo();
        assertHeights(220, 220, 70);
    }

    /** The view with the dialog replaced by a user who types a height and picks an option. */
    private static class AnsweredView extends WallHeightEditView {
        /**
         * The option the simulated user picks.
         */
        private final int option;

        AnsweredView(Home home, UndoableEditSupport undoSupport, int option) {
            super(home, null, undoSupport);
            this.option = option;
        }

        @Override
        protected int showOptionDialog() {
            // The first JSpinner among the children receives 180 as the typed height.
            for (Component component : getComponents()) {
                if (component instanceof JSpinner) {
                    ((JSpinner) component).setValue(180);
                }
            }
            // On Cancel the test waits up to 5 s for the delayed apply to reach the wall, so
            // Cancel has a change to take back; OK skips the wait, since showDialog applies a
            // pending change itself.
            if (option == JOptionPane.CANCEL_OPTION) {
                long end = System.currentTimeMillis() + 5000;
                Wall wall = home.getWalls().iterator().next();
                while (wall.getHeight() != 180 && System.currentTimeMillis() < end) {
                    Thread.yield();
                }
                assertEquals(180, wall.getHeight(), 0f);
            }
            return option;
        }
    }

    @Test
    void dialogOkPostsTheEditAndCancelTakesTheChangesBack() {
        UndoableEditSupport undoSupport = new UndoableEditSupport();
        UndoManager undoManager = new UndoManager();
        undoSupport.addUndoableEditListener(undoManager);

        // Cancel undoes the applied 180, and nothing reaches the undo manager.
        new AnsweredView(home, undoSupport, JOptionPane.CANCEL_OPTION).displayView(null);
        assertHeights(250, 240, 80);
        assertFalse(undoManager.canUndo());

        AnsweredView view = new AnsweredView(home, undoSupport, JOptionPane.OK_OPTION);
        assertEquals("Wall height", view.getTitle());
        view.displayView(null);
        // On OK the chair is cut to 180 − 150 = 30 and the bookcase to 180, and the edit is posted
        // once so the manager can undo and redo it.
        assertHeights(180, 180, 30);
        assertTrue(undoManager.canUndo());
        undoManager.undo();
        assertHeights(250, 240, 80);
        undoManager.redo();
        assertHeights(180, 180, 30);
    }
}
