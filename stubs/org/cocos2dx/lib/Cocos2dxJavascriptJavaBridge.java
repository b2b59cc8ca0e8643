// Stand-in for the Cocos2d-x engine's JavaScript bridge (not served here): with no JavaScript engine,
// it writes each script to the Android log.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
    }
}
