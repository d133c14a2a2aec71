/*
 * Shows a toast through ToastUtils under a plain Application, so it passes only if the program's
 * resources and R load: the latest toast must read app_name's value, Launcher.
 */
package dralalio.launcher;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;
import androidx.test.core.app.ApplicationProvider;
import app.core.ToastUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HarnessTest {

    @Test
    public void resourcesApkAndRLoadAndAListedClassRunsOnThem() {
        Context context = ApplicationProvider.getApplicationContext();
        ToastUtils.showToast(context, R.string.app_name, context, Toast.LENGTH_SHORT);
        assertEquals("Launcher", ShadowToast.getTextOfLatestToast());
    }
}
