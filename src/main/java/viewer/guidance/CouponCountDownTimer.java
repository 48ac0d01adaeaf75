/*
 * Drives the dialog's coupon countdown. Each one-second tick passes the remaining milliseconds to
 * the owner. The finish shows zero and then switches the coupon button.
 */
package viewer.guidance;

import android.os.CountDownTimer;

/**
 * Counts the coupon's time left down once a second on the dialog; at the end the coupon button
 * turns to its used/expired state.
 */
public final class CouponCountDownTimer extends CountDownTimer {
    public final AfterReadingDialog owner;

    public CouponCountDownTimer(AfterReadingDialog owner, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.owner = owner;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        owner.showCountdown(millisUntilFinished);
    }

    @Override
    public final void onFinish() {
        // The last tick can fall before zero, so zero is shown explicitly before the button takes
        // state 3.
        owner.showCountdown(0);
        owner.setButtonState(3);
    }
}
