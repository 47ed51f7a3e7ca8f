package de.telvivik.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class MessageBundle {

	private final ResourceBundle bundle;

	public MessageBundle(final ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * The text of the label, with {0}, {1}... replaced by the arguments.
	 */
	public String msg(final String label, final Object... args) {
		return MessageFormat.format(this.bundle.getString(label), args);
	}
}
