/*
 * Reads this plug-in's preferences by key through the Eclipse preferences service under the
 * qualifier "vallador.oxfstudio", giving null or 0 when a key has no value.
 */
package vallador.oxfstudio.eclipse;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

/**
 * The plug-in's activator; preferences.ini holds the preferences' defaults.
 */
public class OXFAppPlugin extends Plugin {

    public static String getPreference(String key) {
        return Platform.getPreferencesService().getString("vallador.oxfstudio", key, null, null);
    }

    public static int getIntegerPreference(String key) {
        return Platform.getPreferencesService().getInt("vallador.oxfstudio", key, 0, null);
    }

}
