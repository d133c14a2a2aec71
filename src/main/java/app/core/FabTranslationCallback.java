package app.core;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabTranslationCallback extends FloatingActionButton.OnVisibilityChangedListener {

    public final BottomAppBar bottomAppBar;
    public final int fabAlignmentMode;

    public FabTranslationCallback(BottomAppBar bottomAppBar, int fabAlignmentMode) {
        this.bottomAppBar = bottomAppBar;
        this.fabAlignmentMode = fabAlignmentMode;
    }

    @Override
    public void onHidden(FloatingActionButton fab) {
        // Moves the FAB horizontally to the value bottomAppBar.getFabTranslationX returns for
        // fabAlignmentMode.
        fab.setTranslationX(bottomAppBar.getFabTranslationX(fabAlignmentMode));
        // The nested callback ends the bar's animation once the FAB is shown again.
        fab.show(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onShown(FloatingActionButton fab) {
                FabTranslationCallback.this.bottomAppBar.dispatchAnimationEnd();
            }
        });
    }

}
