package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Loads images that notifications share by content URI. */
public final class UriDrawables {
    private UriDrawables() {
    }

    /**
     * The image at uri as a RoundedBitmapDrawable; IOException when it cannot be opened or is no
     * image.
     */
    public static Drawable loadDrawable(Uri uri, Context context) throws IOException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("Cannot open " + uri);
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(stream);
        } finally {
            stream.close();
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        return new RoundedBitmapDrawableImpl(context.getResources(), bitmap);
    }
}
