/*
 * Shows a short message as a toast.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    /**
     * The text comes from context, but the toast is created with toastContext, so the two may
     * differ.
     */
    public static void showToast(Context context, int messageRes, Context toastContext, int duration) {
        Toast.makeText(toastContext, context.getString(messageRes), duration).show();
    }
}
