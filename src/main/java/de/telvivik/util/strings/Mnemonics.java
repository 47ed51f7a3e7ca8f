package de.telvivik.util.strings;

import javax.swing.JComponent;
import javax.swing.JLabel;

public final class Mnemonics {

	private Mnemonics() {
	}

	/**
	 * Ties the label to the component. A letter marked with '&' in the label's text, as in
	 * "&Height", becomes the label's mnemonic and the mark is removed.
	 */
	public static void configure(final JLabel label, final JComponent component) {
		label.setLabelFor(component);
		final String text = label.getText();
		final int index = text.indexOf('&');
		if (index >= 0 && index < text.length() - 1) {
			label.setText(text.substring(0, index) + text.substring(index + 1));
			label.setDisplayedMnemonic(text.charAt(index + 1));
			label.setDisplayedMnemonicIndex(index);
		}
	}
}
