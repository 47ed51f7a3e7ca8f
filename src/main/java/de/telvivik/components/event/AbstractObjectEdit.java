/*
 * Undoable edit bound to one target object. undo and redo first run the inherited state check,
 * which throws if the step is not allowed, and only then call the subclass's undoAction or
 * doAction. The constructor applies nothing.
 */
package de.telvivik.components.event;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public abstract class AbstractObjectEdit<T> extends AbstractUndoableEdit {

	private static final long serialVersionUID = -263897863724658893L;

	/** The target of the AbstractObjectEdit */
	protected final T target;

	public AbstractObjectEdit(final T target) {
		this.target = target;
	}

	public T getTarget() {
		return this.target;
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		doAction();
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		undoAction();
	}

	public abstract void doAction();

	public abstract void undoAction();

}
