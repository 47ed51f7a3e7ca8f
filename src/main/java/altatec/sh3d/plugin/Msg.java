/*
 * Static access to a message bundle: the static block registers the package resources on class
 * load, and msg formats a labelled message with arguments.
 */
package altatec.sh3d.plugin;

import de.telvivik.resources.MessageBundle;
import de.telvivik.resources.Messages;

public final class Msg {
	static {
		Messages.addPackageResources("altatec.sh3d.plugin",
				"altatec.sh3d.plugin.ApplicationPlugin");
	}

	public static final String msg(final String label, final Object... args) {
		return getMessages().msg(label, args);
	}

	public static final MessageBundle getMessages() {
		return Messages.getMessages(Msg.class);
	}
}
