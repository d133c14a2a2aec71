/*
 * Describes a confirmation dialog as a fixed model. The constructor creates a Builder, runs the
 * caller's block on it, then copies the builder's fields into final fields. createController wraps
 * the finished model in a SimpleDialogSheet. The static $default helpers clear each parameter
 * whose mask bit is set. configure, setToggleAction and applyFeatureFlag combine the setters into
 * a two-button enable or disable choice, picked by the feature manager's unlocked status.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import dralalio.launcher.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class ConfirmableAction extends DialogModel {

    /**
     * Mutable state that the constructor's block fills in. dismissible and tintSmallIcon start
     * true, and every other field starts null, false or 0. As an inner class it reads the outer
     * context, which the constructor assigns before creating it.
     */
    public final class Builder {
        public Drawable icon, secondaryIcon;
        public CharSequence headerText, secondaryText, tertiaryText, checkboxText;
        public CharSequence messageText, titleText;
        public Function2<? super SimpleDialogSheet, ? super View, Unit> actionHandler;
        public boolean checked, dismissible = true, changed, tintSmallIcon = true;
        public Function2<? super SimpleDialogSheet, ? super View, Unit> clickListener, contentFactory;
        public int layoutRes;
        public Function2<? super SimpleDialogSheet, ? super DialogResult, Unit> closeListener;

        /**
         * Required: the outer constructor throws IllegalStateException if the block never sets
         * titleText.
         */
        public final void setTitle(int resource) {
            titleText = context.getText(resource);
        }

        // Default-argument variant: bit 2 of mask leaves checked at false
        public static void setMessage(Builder builder, int resource, boolean checked, int mask) {
            // For example, mask 2 with checked true stores false, while mask 0 keeps the caller's
            // value.
            boolean isChecked = (mask & 2) != 0 ? false : checked;
            builder.messageText = builder.outer().context.getText(resource);
            builder.checked = isChecked;
        }

        // The default-argument name of setMessage, as Java callers write it
        public static void setMessage$default(Builder builder, int resource, boolean checked, int mask) {
            setMessage(builder, resource, checked, mask);
        }

        // The name of setButtons$default for the primary (upper) button, as Java callers
        // write it: mask 14 leaves one button with no listener.
        public static void setPrimaryButton$default(Builder builder, int headerResource, int secondaryResource, int tertiaryResource, Function2 clickListener, int mask) {
            setButtons$default(builder, headerResource, secondaryResource, tertiaryResource, clickListener, mask);
        }

        // Default-argument variant: bits 2, 4 and 8 of mask drop the secondary text, tertiary text and listener
        public static void setButtons$default(Builder builder, int headerResource, int secondaryResource, int tertiaryResource, Function2 clickListener, int mask) {
            // Mask 6, as setToggleAction passes, sets bits 2 and 4, so both optional texts become
            // null; bit 8 is clear, so the listener is kept.
            if ((mask & 2) != 0) {
                secondaryResource = 0;
            }
            if ((mask & 4) != 0) {
                tertiaryResource = 0;
            }
            Function2 listener = (mask & 8) != 0 ? null : clickListener;
            CharSequence header = builder.outer().context.getText(headerResource);
            // A resource id of 0 means no text and yields null without a lookup; the header id has
            // no such check and is always looked up.
            CharSequence secondary = secondaryResource != 0 ? builder.outer().context.getText(secondaryResource) : null;
            CharSequence tertiary = tertiaryResource != 0 ? builder.outer().context.getText(tertiaryResource) : null;
            builder.headerText = header;
            builder.secondaryText = secondary;
            builder.tertiaryText = tertiary;
            builder.actionHandler = listener;
        }

        /**
         * Loads the resource text into checkboxText and sets clickListener to null, so the model
         * gets a null negativeAction unless a later call sets one.
         */
        public static void setPrimaryButton$default(Builder builder, int resource, Function2 clickListener, int mask) {
            builder.checkboxText = builder.outer().context.getText(resource);
            builder.clickListener = null;
        }

        public final void setToggleButton(boolean enabled, Function2<? super SimpleDialogSheet, ? super View, Unit> clickListener) {
            int textRes = R.string.button_keep_disabled;
            if (enabled) {
                textRes = R.string.button_disable;
            }
            setButtonAction(textRes, clickListener);
        }

        /**
         * Fills the pair that the constructor copies into checkboxText and negativeAction; a later
         * call overwrites both.
         */
        public final void setButtonAction(int resource, Function2<? super SimpleDialogSheet, ? super View, Unit> clickListener) {
            checkboxText = context.getText(resource);
            this.clickListener = clickListener;
        }

        /**
         * The given layout goes only into the LayoutContentFactory, while the builder's own
         * layoutRes is set to the dialog_content_animation layout.
         */
        public final void setContentLayout(int layoutRes) {
            LayoutContentFactory action = new LayoutContentFactory(layoutRes);
            this.layoutRes = R.layout.dialog_content_animation;
            contentFactory = action;
        }

        /**
         * Once a non-null listener is stored, any further call throws IllegalArgumentException. A
         * call with null leaves the slot empty, so it can still be filled later.
         */
        public final void setOnDialogClosed(Function2<? super SimpleDialogSheet, ? super DialogResult, Unit> listener) {
            if (!(closeListener == null)) {
                throw new IllegalArgumentException("Another onDialogClosed callback was already registered");
            }
            closeListener = listener;
        }

        /**
         * When the feature is unlocked, both buttons come from setToggleAction. Otherwise the
         * header text, secondary text and header click come from the feature info, and the second
         * button still toggles. For example, locked with enabled true shows button_disable, and
         * its click calls toggle with false.
         */
        public final void configure(FeatureManager featureManager, boolean enabled, Function1<? super SimpleDialogSheet, Unit> cancelled, Function2<? super SimpleDialogSheet, ? super Boolean, Unit> toggle) {
            changed = true;
            if (featureManager.getStatus().unlocked) {
                setToggleAction(enabled, cancelled, toggle);
            } else {
                applyFeatureFlag(featureManager, false);
                setButtonAction(enabled ? R.string.button_disable : R.string.button_keep_disabled, new ToggleDisabledCallback(enabled, toggle, cancelled));
            }
        }
        /**
         * The info's title and message replace headerText and secondaryText, and tertiaryText is
         * cleared. actionHandler then forwards header clicks to the info's clickAction.
         */
        public final void applyFeatureFlag(FeatureManager featureManager, boolean enableFeature) {
            changed = true;
            FeatureManager.FeatureInfo featureInfo = featureManager.getFeatureInfo(enableFeature, CoroutineScopeProvider.FEATURE_PREVIEW);
            CharSequence title = featureInfo.title;
            CharSequence message = featureInfo.message;
            ViewClickAction viewClickAction = new ViewClickAction(featureInfo);
            headerText = title;
            secondaryText = message;
            tertiaryText = null;
            actionHandler = viewClickAction;
        }

        /**
         * With enabled true, button_keep_enabled runs cancelled and button_disable calls toggle
         * with false. With enabled false, button_enable calls toggle with true and
         * button_keep_disabled runs cancelled.
         */
        public final void setToggleAction(boolean enabled, Function1<? super SimpleDialogSheet, Unit> cancelled, Function2<? super SimpleDialogSheet, ? super Boolean, Unit> toggle) {
            int textRes = (enabled ? R.string.button_keep_enabled : R.string.button_enable);
            setButtons$default(this, textRes, 0, 0, new ToggleEnabledCallback(enabled, toggle, cancelled), 6);
            setButtonAction(enabled ? R.string.button_disable : R.string.button_keep_disabled, new ToggleDisabledFallbackCallback(enabled, toggle, cancelled));
        }

        private ConfirmableAction outer() {
            return ConfirmableAction.this;
        }

        // The dialog this builder fills in (DurationTextUpdater dismisses it by this).
        public final ConfirmableAction getAction() {
            return ConfirmableAction.this;
        }
    }
    public final Context context;
    public final boolean cancelable;
    public final CharSequence title;
    public final CharSequence message;
    public final Function2<SimpleDialogSheet, View, Unit> positiveAction;
    public final Function2<SimpleDialogSheet, View, Unit> negativeAction;
    public final Function2<SimpleDialogSheet, DialogResult, Unit> onDialogClosed;
    public final CharSequence neutralText;
    public CharSequence positiveText;
    public CharSequence negativeText;
    public final CharSequence checkboxText;
    public final Drawable icon;
    public final Drawable secondaryIcon;
    public final boolean dismissible;
    public final boolean checked;
    public final int layoutRes;
    public final Function2<SimpleDialogSheet, View, Unit> contentFactory;
    public final boolean changed;
    public final boolean tintSmallIcon;

    /**
     * Order matters: context is assigned before the Builder exists, because builder setters call
     * context.getText while the block runs.
     */
    public ConfirmableAction(Context context, boolean cancelable, Function1<? super Builder, Unit> block) {
        this.context = context;
        this.cancelable = cancelable;
        Builder builder = new Builder();
        block.invoke(builder);
        CharSequence title = builder.titleText;
        if (title == null) {
            throw new IllegalStateException("Title cannot be null");
        }
        this.title = title;
        this.message = builder.messageText;
        // The casts narrow the builder's wildcard function types without any runtime check.
        this.positiveAction = (Function2<SimpleDialogSheet, View, Unit>) builder.actionHandler;
        this.negativeAction = (Function2<SimpleDialogSheet, View, Unit>) builder.clickListener;
        this.onDialogClosed = (Function2<SimpleDialogSheet, DialogResult, Unit>) builder.closeListener;
        // Button texts are renamed here: headerText becomes neutralText, secondaryText becomes
        // positiveText and tertiaryText becomes negativeText.
        this.neutralText = builder.headerText;
        this.positiveText = builder.secondaryText;
        this.negativeText = builder.tertiaryText;
        this.checkboxText = builder.checkboxText;
        this.icon = builder.icon;
        this.secondaryIcon = builder.secondaryIcon;
        this.dismissible = builder.dismissible;
        this.checked = builder.checked;
        this.layoutRes = builder.layoutRes;
        this.contentFactory = (Function2<SimpleDialogSheet, View, Unit>) builder.contentFactory;
        this.changed = builder.changed;
        this.tintSmallIcon = builder.tintSmallIcon;
    }

    // Default-argument constructor: bit 2 of mask selects cancelable = true
    public ConfirmableAction(Context context, boolean cancelable, Function1 block, int mask) {
        // For example, mask 2 with cancelable false still gives true, and mask 0 passes cancelable
        // through.
        this(context, (mask & 2) != 0 || cancelable, block);
    }

    @Override
    public DialogPresenter<? extends DialogModel> createController(HostScope hostScope) {
        // Each call builds a new SimpleDialogSheet around this same model.
        return new SimpleDialogSheet(hostScope, this);
    }

    @Override
    public boolean isDismissable() {
        return cancelable;
    }

}
