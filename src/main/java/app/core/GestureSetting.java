package app.core;

/**
 * One of the home button's gestures: the slot that holds the item the gesture starts. type is the
 * slot's list type (ItemRepository.TYPE_BUTTON_SLOT for a tap, TYPE_SWIPE_UP_SLOT for a swipe up).
 */
public final class GestureSetting {
    public final ItemRepository.Slot slot;
    public final int type;

    public GestureSetting(ItemRepository.Slot slot) {
        this.slot = slot;
        this.type = slot.type;
    }
}
