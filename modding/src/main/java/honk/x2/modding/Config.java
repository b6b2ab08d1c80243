package honk.x2.modding;

import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Configuration class.
 */
public class Config {

	private static final String BUNDLE_NAME = "config.config"; //$NON-NLS-1$

	/**
	 * Declared above the languages initializer, which reads it while the class initializes; if the
	 * bundle cannot be found, getBundle throws and the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
	.getBundle(BUNDLE_NAME);

	private Config() {
	}

	/**
	 * Find string by key.
	 * 
	 * @param key key to find string by
	 * @return the string or <code>null</code> if not found
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields null, which the lang0, lang1, ... scans use as their end
			// marker.
			return null;
		}
	}

	// Languages for language files in properties file
	// Must also edit "config/<languagecode>0001.xml"
	private static final String languages[];

	static {
		// List for languages
		ArrayList langs = new ArrayList();

		// Add all languages - must start at lang0 and end at first null
		// e.g. lang0=EN
		//      lang1=DE
		for (String s = "";
		(s = getString("lang"+langs.size())) != null;)
			langs.add(s);

		// To String[]
		languages = (String[])langs.toArray(new String[0]);
	}

	/**
	 * Get the list of languages for language files.
	 * 
	 * @return list of languages
	 */
	public static String[] getLanguages() {
		// Returns the shared array itself, so a caller's changes are seen by every later caller.
		return languages;
	}
}
