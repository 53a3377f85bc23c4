// Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): it shows a plain
// placeholder for the game's view and runs "GL thread" work on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        View game = new View(this);
        game.setBackgroundColor(0xFF1E3A5F);
        setContentView(game);
    }

    /**
     * Cocos2d-x queues this on its GL render thread; here, a caller already on the UI thread runs
     * it at once.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
