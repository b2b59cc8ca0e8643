/*
 * Logs script errors to the Android error log, attaching a synthetic exception whose stack trace
 * is rebuilt from the script's stack text.
 */
package org.cocos2dx.javascript;

import android.util.Log;

public class LoggingManager {
    public static void log(String type, String text, String stack) {
        RuntimeException exception = new RuntimeException(text);
        exception.setStackTrace(prepareStackTrace(stack));
        Log.e(type, text, exception);
    }

    private static StackTraceElement[] prepareStackTrace(String stack) {
        String[] raw = stack.split("\n");
        StackTraceElement[] trace = new StackTraceElement[raw.length];
        int index = 0;
        for (String s : raw) {
            int line = Integer.parseInt(s.substring(s.lastIndexOf(":") + 1));
            s = s.substring(0, s.lastIndexOf(":"));
            String file = s.substring(s.lastIndexOf("@") + 1);
            s = s.substring(0, s.lastIndexOf("@"));
            String method = s.substring(s.lastIndexOf("]") + 1);
            trace[index++] = new StackTraceElement("", method, file, line);
        }
        return trace;
    }
}
