/*
 * Dialog with one height spinner that feeds a WallHeightEdit over the home: displayView creates
 * the edit and shows the dialog, and apply pushes the spinner's value into that edit.
 */
package altatec.sh3d.plugin;

import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.UserPreferences;
import com.eteks.sweethome3d.swing.AutoCommitSpinner;
import com.eteks.sweethome3d.swing.NullableSpinner;
import com.eteks.sweethome3d.viewcontroller.View;

import de.telvivik.util.strings.Mnemonics;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.undo.UndoableEditSupport;

public class WallHeightEditView extends ImmediateEditDialogView
{
    private static final long serialVersionUID = 4712677767312148928L;

    /**
     * Nullable so the field can be left empty, in which case getNumber returns null.
     */
    private NullableSpinner.NullableSpinnerNumberModel heightModel;
    /**
     * Replaced on each displayView call; apply writes to it, so displayView must run first.
     */
    private WallHeightEdit currentEdit;

    public WallHeightEditView(Home home, UserPreferences preferences, UndoableEditSupport undoSupport)
    {
        super(Msg.msg("WallHeightEditView.dialogTitle"), home, preferences, undoSupport);
        initComponents();
    }

    private void initComponents()
    {
        // Create label and its spinner
        JLabel heightLabel = new JLabel(Msg.msg("WallHeightEditView.heightLabel"));
        this.add(heightLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.LINE_END, 
                GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        // Starts at 300, bounded to 0..1000 and stepped by 10.
        this.heightModel = new NullableSpinner.NullableSpinnerNumberModel(300, 0, 1000, 10);
        this.heightModel.addChangeListener(createLazyChangeListener());
        JSpinner heightSpinner = new AutoCommitSpinner(this.heightModel);
        this.add(heightSpinner, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START, 
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        Mnemonics.configure(heightLabel, heightSpinner);
    }

    @Override
    public void displayView(View parentView)
    {
        // A fresh edit is made for each showing, so nothing from an earlier showing is reused.
        this.currentEdit = new WallHeightEdit(getTitle(), this.home);
        showDialog(this.currentEdit);
    }

    @Override
    protected void apply()
    {
        Number heightNumber = this.heightModel.getNumber();
        // An empty spinner leaves the edit unchanged; otherwise the value is passed as a float,
        // e.g. 250 becomes 250.0f.
        if (heightNumber != null)
        {
            this.currentEdit.setHeight(heightNumber.floatValue());
        }
    }
}
