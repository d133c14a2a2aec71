/*
 * Gives the save routine the bitmap's bytes through the stream it opens.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.OutputStream;

/**
 * Writes a screenshot as a PNG image.
 */
public final class ScreenshotWriter implements StreamCallback {
    public final Bitmap bitmap;

    public ScreenshotWriter(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void writeTo(OutputStream out) {
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
}
