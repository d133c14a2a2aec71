package app.core;

/**
 * The scrollbar's posted work: 0 clears the section highlight once a drag has ended, 1 keeps the
 * list on the section under the finger while a drag lasts.
 */
public final class SectionTask implements Runnable {
    public final SectionScrollbarController controller;
    public final int kind;

    public SectionTask(SectionScrollbarController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            controller.clearSelection();
        } else {
            controller.scrollToSection();
        }
    }
}
