package app.core;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabTranslationCallback extends FloatingActionButton.WcfcMzomrJ3fjfUs8tTx4w {

    public final BottomAppBar bottomAppBar;
    public final int translationIndex;

    public FabTranslationCallback(BottomAppBar bottomAppBar, int translationIndex) {
        this.bottomAppBar = bottomAppBar;
        this.translationIndex = translationIndex;
    }

    @Override
    public void lZjYjjuKh1TrgH8lY07H(FloatingActionButton fab) {
        // Moves the FAB horizontally to the value bottomAppBar.oeSL244pxlDVX2 returns for
        // translationIndex.
        fab.setTranslationX(bottomAppBar.oeSL244pxlDVX2(translationIndex));
        // The nested callback passes the captured bar to
        // BottomAppBar.tCNAKIBIofcaSDZ2Bp56yv2qEOVD.
        fab.cyG78vpQHefcwt(new FloatingActionButton.WcfcMzomrJ3fjfUs8tTx4w() {
            @Override
            public void Pi6reIvmUz8mFtbGY(FloatingActionButton fab) {
                BottomAppBar.tCNAKIBIofcaSDZ2Bp56yv2qEOVD(FabTranslationCallback.this.bottomAppBar);
            }
        }, true);
    }

}
