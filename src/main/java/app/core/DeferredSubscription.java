package app.core;

public final class DeferredSubscription extends ScopedTask {

    public final Resumable<UnitValue> subscription;

    public DeferredSubscription(SourceItem group, BinaryFunction<? super TaskScope, ? super Resumable<? super UnitValue>, ? extends Object> f) {
        super(group, false);
        // Started in the constructor, passing this both as scope and as completion.
        this.subscription = TaskStarter.start(f, this, this);

    }

    @Override
    public void execute() {
        // Resumes the subscription that was created at construction.
        Suspension.resume(this.subscription, this);
    }
}
