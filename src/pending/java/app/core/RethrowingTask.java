package app.core;

public final class RethrowingTask extends BaseTask {

    public final FailingAction delegate;

    /**
     * Creates a task that runs the given delegate.
     */
    public RethrowingTask(FailingAction delegate) {
        this.delegate = delegate;
    }

    /**
     * The throw after the delegate call lets the compiler accept that execute never falls through
     * if fail returns.
     */
    @Override
    public final void execute() {
        delegate.fail();
        // The delegate never returns normally.
        throw new B6.a_2();
    }
}
