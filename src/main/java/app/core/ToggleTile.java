package app.core;

/**
 * A tile with a checkbox or a selectable button: it shows its on/off state on the holder's
 * compound button, also on its own when only that state changed.
 */
public interface ToggleTile {
    void bindToggleState(HomeTileAdapter.CompoundButtonViewHolder holder);
}
