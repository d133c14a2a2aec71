package com.google.android.material.textfield;

import android.view.View;

/**
 * Stand-in for Material Components' package-private EndIconDelegate as app.core.AlphaUpdateListener
 * uses it: endIconView is the text field's end icon, whose alpha the listener sets.
 */
public class EndIconHolder {
    public View endIconView;
}
