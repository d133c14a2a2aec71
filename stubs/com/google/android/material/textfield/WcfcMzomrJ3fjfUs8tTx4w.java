package com.google.android.material.textfield;

import android.view.View;

/**
 * Stand-in for an internal class of Material Components' textfield package, kept under the
 * obfuscated name app.core.AlphaUpdateListener uses: vHQAmQq3ZlTLCjBtC75PTtmAlvF68 is the field
 * view of the text input layout whose alpha the listener sets.
 */
public class WcfcMzomrJ3fjfUs8tTx4w {
    public View vHQAmQq3ZlTLCjBtC75PTtmAlvF68;
}
