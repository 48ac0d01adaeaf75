/*
 * Marks the user provisional in the coupon preferences when the web interface reports that
 * provisional registration is complete.
 */
package app.webpage;

import app.prefs.CouponPreferences;

import jp.telbevo.reader.util.web.WebIfHandler;

/**
 * 仮会員登録完了時のリスナ。
 */
public final class MemberTempCompleteListener implements WebIfHandler.OnMemberTempCompleteListener {

    @Override
    public final void OnMemberTempComplete() {
        // The provisional state is kept with the coupon preferences (provisional_user) until the
        // log-out clears it.
        CouponPreferences prefs = CouponPreferences.getInstance();
        // Reloaded first so that the save writes the other stored fields as they are.
        prefs.load();
        prefs.provisionalUser = true;
        prefs.save();
    }
}
