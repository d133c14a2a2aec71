package app.core;

import java.util.List;

/**
 * A change of the favorites page from one layout to another.
 */
public final class Transition {

    /**
     * Told when transitions between layouts are set up, start and end.
     */
    public abstract static class TransitionListener {
        public final int flags;

        public TransitionListener(int flags) {
            this.flags = flags;
        }

        public abstract void onTransitionStart(Transition transition);

        public abstract void onTransitionEnd(Transition transition);

        /**
         * Returns the layout to move to once the given transitions are set up.
         */
        public abstract LayoutSpec onTransitionsCreated(LayoutSpec target, List<Transition> transitions);
    }
}
