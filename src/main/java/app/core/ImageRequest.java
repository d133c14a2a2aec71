/*
 * Immutable description of an image to load: a Uri, target width and height, a crop flag and a
 * rotation. Only the Uri is checked, and a null Uri throws NullPointerException.
 */
package app.core;

import android.net.Uri;

import java.util.Objects;

public class ImageRequest {

    public final Uri uri;
    public final int width;
    public final int height;
    public final boolean cropped;
    public final int rotation;

    @Deprecated
    public ImageRequest(
            Uri uri,
            int width,
            int height,
            boolean cropped,
            int rotation
    ) {
        this.uri = Objects.requireNonNull(uri);
        this.width = width;
        this.height = height;
        this.cropped = cropped;
        this.rotation = rotation;
    }
}
