/*
 * Writes the text followed directly by the class name, with no separator, at debug level.
 */
package common.debug.log.util;

import android.util.Log;

/**
 * Logs a text together with the class it belongs to.
 */
public class AppLog {

    public static void log(String text, Class<?> type) {
        Log.d("AppLog", text + type.getName());
    }
}
