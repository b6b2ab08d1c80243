package honk.x2.modding;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * UI texts, read from the bundle honk.x2.modding.messages.
 */
public class Messages {

	private static final String BUNDLE_NAME = "honk.x2.modding.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
	.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Find string by key.
	 * 
	 * @param key key to find string by
	 * @return the string, or the key wrapped in bangs if not found
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
