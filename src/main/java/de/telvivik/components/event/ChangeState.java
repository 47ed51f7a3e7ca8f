/*
 * Re-entrancy guard for Swing listeners. Each wrap returns a listener that calls the given one
 * only while the shared changing flag is false, and sets the flag for the duration of the call.
 * Events fired while a wrapped listener runs, or between start and stop, are therefore dropped.
 * All wrappers from one instance share that flag.
 */
package de.telvivik.components.event;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class ChangeState {

	private boolean changing = false;

	public boolean isChanging() {
		return changing;
	}

	/**
	 * Call stop afterwards, since the flag stays set until then and suppresses every wrapped
	 * listener.
	 */
	public void start() {
		changing = true;
	}

	public void stop() {
		changing = false;
	}

	public ChangeListener wrap(final ChangeListener listener) {
		return new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				// The finally block clears the flag even when the listener throws, so later events
				// are not blocked.
				if (!changing) {
					try {
						changing = true;
						listener.stateChanged(e);
					} finally {
						changing = false;
					}
				}
			}
		};
	}

	public ItemListener wrap(final ItemListener listener) {
		return new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (!changing) {
					try {
						changing = true;
						listener.itemStateChanged(e);
					} finally {
						changing = false;
					}
				}
			}
		};
	}

	public ListSelectionListener wrap(final ListSelectionListener listener) {
		return new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				if (!changing) {
					try {
						changing = true;
						listener.valueChanged(e);
					} finally {
						changing = false;
					}
				}
			}
		};
	}

	public TreeSelectionListener wrap(final TreeSelectionListener listener) {
		return new TreeSelectionListener() {
			@Override
			public void valueChanged(final TreeSelectionEvent e) {
				if (!changing) {
					try {
						changing = true;
						listener.valueChanged(e);
					} finally {
						changing = false;
					}
				}
			}
		};
	}
}
