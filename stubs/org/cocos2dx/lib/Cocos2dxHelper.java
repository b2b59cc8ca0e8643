// Stand-in for the Cocos2d-x engine's helper (not served here): it has no GL thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    static Activity sActivity;

    public static Activity getActivity() {
        return sActivity;
    }

    /**
     * Runs the task at once on the caller's thread, unlike Cocos2d-x, which queues it for the GL
     * thread.
     */
    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
