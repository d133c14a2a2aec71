package app.core;

/**
 * The sections a tree item shows in the scrollbar.
 */
public final class SectionModel {
    private SectionModel() {
    }

    public static final class Section {
        /**
         * Position of the section's first child.
         */
        public final int index;

        public Section(int index) {
            this.index = index;
        }
    }
}
