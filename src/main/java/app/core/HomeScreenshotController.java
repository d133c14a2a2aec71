/*
 * Saves PNG images from a callback into shared storage and adds or removes a hidden tap target on
 * the home screen. On Android Q and later the image goes through MediaStore; on older versions it
 * goes into the app's external pictures folder, which is resolved lazily. Each construction
 * toggles the screenshot listener view: if one is already in the content root it is removed,
 * otherwise a new one is inflated, added and given click handlers.
 */
package app.core;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.ui.HomeActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Objects;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * Display capture controller.
 */
public final class HomeScreenshotController {
	public final HomeActivity activity;
	public final Lazy picturesDir;

	/**
	 * The writer receives an open stream and writes the bytes. The stream is closed here, not by
	 * the writer.
	 */
	public static final void saveImage(HomeScreenshotController controller,
	                                       String fileName,
	                                       StreamCallback writer)
		throws FileNotFoundException {
		Objects.requireNonNull(controller);
		if (Platform.isAtLeastQ) {
			var resolver = controller.activity.getContentResolver();
			if (resolver == null) return;

			var values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// The row is inserted as pending and is switched back to visible only after the bytes
			// are written, at the update below. If the resolver, URI or stream is null, the method
			// returns quietly with nothing written.
			values.put(MediaStore.Images.Media.IS_PENDING, true);

			var uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null) return;

			var out = resolver.openOutputStream(uri);
			if (out == null) return;

			try {
				writer.writeTo(out);
			} catch (Throwable error) {
				// Closes the stream and attaches any close failure to the writer's error, then
				// rethrows it, so the row stays pending.
				CloseableKt.closeFinally(out, error);
				throw error;
			}
			CloseableKt.closeFinally(out, null);

			values.put(MediaStore.Images.Media.IS_PENDING, false);
			resolver.update(uri, values, null, null);
		} else {
			// Both calls return the same File, because the lazy value is computed once.
			var dir = controller.getPicturesDir();
			dir.mkdirs();
			var file = new File(controller.getPicturesDir(), fileName);
			// An existing file with the same name is deleted first, so a save replaces it.
			if (file.exists()) file.delete();

			try (var out = new FileOutputStream(file)) {
				writer.writeTo(out);
			} catch (Exception error) {
				// On older versions, write failures are reported and not thrown, unlike the Q
				// branch.
				ErrorReporter.report(error, null, 1);
			}
		}
	}

	public final File getPicturesDir() {
		return (File) this.picturesDir.getValue();
	}

	/**
	 * contentRoot must be non-null here, or requireNonNull throws.
	 */
	public HomeScreenshotController(HomeActivity activity) {
		super();
		this.activity = activity;
		this.picturesDir = LazyKt.lazy(new PicturesDirProvider());
		var listenerView = new Ref.ObjectRef<View>();

		{
			var root = activity.contentRoot;
			Objects.requireNonNull(root);
			listenerView.element = root.findViewById(R.id.screenshot_listener);
		}

		// A listener view that is already present means a controller has already armed it, so this
		// call turns it off.
		if (listenerView.element != null) {
			var root = activity.contentRoot;
			Objects.requireNonNull(root);
			root.removeView(listenerView.element);
		} else {
			{
				var inflater = activity.getLayoutInflater();
				var root = activity.contentRoot;
				Objects.requireNonNull(root);
				listenerView.element = inflater.inflate(R.layout.home_view_screenshot_listener, root, false);
			}
			{
				var root = activity.contentRoot;
				Objects.requireNonNull(root);
				root.addView(listenerView.element);
			}

			// This single holder is shared by both listeners, so state set on long click is
			// visible to the click handler.
			var armed = new Ref.ObjectRef<Boolean>();
			listenerView.element.setOnLongClickListener(new ScreenshotLongClickListener(activity, armed));

			listenerView.element.setOnClickListener(new ScreenshotClickListener(armed, activity, listenerView, this));
		}
	}

	/**
	 * Resolves the app-specific Pictures directory the first time picturesDir is read.
	 */
	private final class PicturesDirProvider extends Lambda implements Producer {
		public PicturesDirProvider() {
			super(0);
		}

		@Override
		public final Object get() {
			return new File(String.valueOf(HomeScreenshotController.this.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)));
		}
	}
}
