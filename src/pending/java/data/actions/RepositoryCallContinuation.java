/*
 * Holds what is needed to resume the emit method of a SettingsEmitter: the emitter to call back, a
 * label, and the value last passed to invokeSuspend.
 */
package data.actions;

import app.shelf.group.SettingsEmitter;

import continuations.Continuation2;

import suspending.PageSource;

public final class RepositoryCallContinuation extends PageSource {
    public final SettingsEmitter source;
    public RepositoryCallContinuation(SettingsEmitter flowCollector, Continuation2 continuation) {
        super(continuation);
        this.source = flowCollector;
    }
    public int label;

    public Object result;

    // 再開時に結果を保存し、emit を再度呼び出します
    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Only the sign bit is set, and the other bits of label stay as they were.
        this.label |= Integer.MIN_VALUE;
        return this.source.emit(null, this);
    }
}
