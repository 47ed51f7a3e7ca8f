package de.telvivik.resources;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resource bundles registered by package name.
 */
public final class Messages {

	private static final Map<String, String> bundleBaseNames = new ConcurrentHashMap<String, String>();

	private Messages() {
	}

	public static void addPackageResources(final String packageName, final String bundleBaseName) {
		bundleBaseNames.put(packageName, bundleBaseName);
	}

	/**
	 * Returns the bundle registered for the package of the class, loaded with the class's loader.
	 */
	public static MessageBundle getMessages(final Class<?> clazz) {
		final String baseName = bundleBaseNames.get(clazz.getPackage().getName());
		return new MessageBundle(ResourceBundle.getBundle(baseName, Locale.getDefault(), clazz.getClassLoader()));
	}
}
