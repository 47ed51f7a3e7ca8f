package altatec.sh3d.plugin;

import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.UserPreferences;
import com.eteks.sweethome3d.viewcontroller.DialogView;

import java.awt.GridBagLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * Dialog panel whose changes apply to the home at once. OK keeps them as one undoable edit,
 * Cancel takes them back.
 */
public abstract class ImmediateEditDialogView extends JPanel implements DialogView {
	private static final long serialVersionUID = -4204125427362186214L;
	private static final int LAZY_DELAY = 300;

	private final String title;
	protected final Home home;
	private final UndoableEditSupport undoSupport;
	private final Timer lazyApply;

	public ImmediateEditDialogView(String title, Home home, UserPreferences preferences, UndoableEditSupport undoSupport) {
		super(new GridBagLayout());
		this.title = title;
		this.home = home;
		this.undoSupport = undoSupport;
		this.lazyApply = new Timer(LAZY_DELAY, e -> apply());
		this.lazyApply.setRepeats(false);
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Each change restarts the delay, so apply runs once the changes stop.
	 */
	protected ChangeListener createLazyChangeListener() {
		return e -> this.lazyApply.restart();
	}

	protected void showDialog(UndoableEdit edit) {
		int option = showOptionDialog();
		boolean pending = this.lazyApply.isRunning();
		this.lazyApply.stop();
		if (option == JOptionPane.OK_OPTION) {
			if (pending) {
				apply();
			}
			this.undoSupport.postEdit(edit);
		} else {
			edit.undo();
		}
	}

	/**
	 * Shows this panel in a modal OK / Cancel dialog and returns the option chosen.
	 */
	protected int showOptionDialog() {
		return JOptionPane.showConfirmDialog(null, this, this.title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
	}

	protected abstract void apply();
}
