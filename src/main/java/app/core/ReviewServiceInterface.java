package app.core;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.play.core.review.internal.zzh;

/**
 * Binder interface of the Play in-app review service.
 */
public interface ReviewServiceInterface extends IInterface {
    void launchReviewFlow(String name, Bundle extras, zzh callback);
}
