package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** The RoundedBitmapDrawable made for a loaded bitmap. */
public final class RoundedBitmapDrawableImpl extends RoundedBitmapDrawable {
    public RoundedBitmapDrawableImpl(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
