/*
 * Holds an Android Handler bound to the main looper. Its callback consumes messages whose what is
 * 0, which are expected to carry a Token, and leaves every other message unhandled.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadHandler {
    public static MainThreadHandler instance;

    public static class Token {}

    public final Handler handler;
    public final Object lock = new Object();

    public MainThreadHandler() {
        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 0) {
                    Token token = (Token) message.obj;
                    synchronized (lock) {
                        if (token == null) throw new NullPointerException();
                    }
                    return true;
                }
                // Returning false lets the Handler's own handleMessage process the message.
                return false;
            }
        });
    }
}
