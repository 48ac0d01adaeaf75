/*
 * Saved state for a suspended SettingsEmitter.emit call. When resumed, invokeSuspend records the
 * resumed value and calls emit again with itself.
 */
package app.shelf.group;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class DownloadSettingsContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SettingsEmitter owner;

    public DownloadSettingsContinuation(SettingsEmitter owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags a resumed call before re-entering emit().
        this.label |= 0x80000000;
        // emit gets null as its value and reads its progress from label and result instead.
        return this.owner.emit(null, this);
    }
}
