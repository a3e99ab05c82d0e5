/*
 * Writes one debug log line naming the caller of trace, taken as the frame at a fixed depth of 3
 * in the current thread's stack.
 */
package app.media;

import android.util.Log;

/**
 * Logs the method that calls trace(), as "Class.method (File:line)".
 */
public class Tracer {

    public static void trace() {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        Log.d("Tracer", caller.getClassName() + "." + caller.getMethodName()
                + " (" + caller.getFileName() + ":" + caller.getLineNumber() + ")");
    }
}
