/*
 * Carries the state for resuming the license repository's getLicenseList: the repository to call
 * back into, a label, and the last value passed in on resume.
 */
package data.actions;

import jp.telbevo.reader.data.repository.DefaultLicenseRepository;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LicenseListContinuation extends ContinuationImpl {
    public final DefaultLicenseRepository repository;
    public LicenseListContinuation(DefaultLicenseRepository defaultLicenseRepository, Continuation continuation2) {
        super(continuation2);
        this.repository = defaultLicenseRepository;
    }
    public int label;

    public Object result;

    // 再開時に結果を保存し、getLicenseList を再度呼び出します
    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // OR-ing Integer.MIN_VALUE sets only the sign bit, so a label of 1 becomes 0x80000001 with
        // its low bits intact.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getLicenseList(this);
    }
}
