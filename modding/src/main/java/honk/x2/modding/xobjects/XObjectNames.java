package honk.x2.modding.xobjects;

import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class XObjectNames {

    private static HashMap map = new HashMap();

    private XObjectNames() {
    }

    public static String getString(String key, String file) {
        String retValue;

        // An empty key returns at once, so no bundle is loaded.
        if ("".equals(key)) {
            return "";
        }

        ResourceBundle messages = (ResourceBundle) map.get(file);
        if (messages == null) {
            // An absent bundle throws MissingResourceException from here; the try below does not
            // cover it.
            messages = ResourceBundle.getBundle("config.xobjects." + file);
            map.put(file, messages);
        }
        try {
            retValue = messages.getString(key);
        } catch (MissingResourceException e) {
            System.err.println(
                "Missing entry \""
                    + key
                    + "\" for language "
                    + messages.getLocale().getLanguage());
            // A missing key "Sun" returns "!Sun!".
            retValue = '!' + key + '!';
        }

        return retValue;
    }
}
