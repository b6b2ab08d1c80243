package honk.x2.modding;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Look and feel settings: decorated, default and lookAndFeel0, lookAndFeel1, ...
 */
public class PlafConfig {

	private static final String BUNDLE_NAME = "config.plafconfig"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
	.getBundle(BUNDLE_NAME);

	private PlafConfig() {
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
			return null;
		}
	}
}
