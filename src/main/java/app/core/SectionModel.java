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

        /**
         * How the section shows in the scrollbar; items that start it report this as their key.
         */
        public final SectionStyle style;

        public Section(int index) {
            this(index, null);
        }

        public Section(int index, SectionStyle style) {
            this.index = index;
            this.style = style;
        }
    }
}
