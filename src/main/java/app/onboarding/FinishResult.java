/*
 * Effect that carries an int result code; two instances are equal exactly when their codes match,
 * and hashCode is the code's Integer hash, so equal effects hash alike.
 */
package app.onboarding;

/** 結果コード付きの終了イベント. */
public final class FinishResult implements OnboardingEffect {
    public final int resultCode;

    public FinishResult(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof FinishResult) || this.resultCode != ((FinishResult) obj).resultCode) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.resultCode);
    }

    @Override
    public final String toString() {
        return "FinishWithResult(resultCode=" + this.resultCode + ")";
    }
}
