/*
 * A base handler bound to the main looper, so its messages are handled on the UI thread.
 */
package com.galbemex.AISocket;

import android.os.Handler;
import android.os.Looper;

public abstract class MainLooperHandler extends Handler {
    public MainLooperHandler() {
        super(Looper.getMainLooper());
    }
}
