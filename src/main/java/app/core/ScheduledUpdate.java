/*
 * Named task that, when asked for its delay, hands the callback's UpdateRequest to the outer
 * scheduler's timer.
 */
package app.core;

public final class ScheduledUpdate extends NamedTask {
    public final Scheduler.Handle owner;
    public final ScheduledCallback callback;

    public ScheduledUpdate(String name, boolean isImportant, String label, boolean isFinished, Scheduler.Handle host, ScheduledCallback callback, boolean isActive, UpdateRequest update, Extra extra, ScheduledCallback owner) {
        super(label, isFinished);

        this.owner = host;
        this.callback = callback;
    }

    @Override
    public long getDelay() {
        // callback.payload must hold an UpdateRequest, or this cast throws ClassCastException.
        UpdateRequest request = (UpdateRequest)this.callback.payload;
        Scheduler scheduler = this.owner.getOuter();
        scheduler.timer.schedule(scheduler, request);
        // Scheduling happens as a side effect of this call, and the returned delay is always -1.
        return -1;
    }
}
