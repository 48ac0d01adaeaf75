/*
 * After member registration completes, schedules a delayed follow-up task, but only when a
 * referrer ID is on record and the copy_recommend_to_sample preference in the first-guidance store
 * is still false.
 */
package app.webpage;

import android.os.Handler;

import app.display.StringUtil;
import app.prefs.FirstGuidanceState;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.ui.events.RunnableDispatcher;

import jp.telbevo.reader.util.web.WebIfHandler;

/**
 * 会員登録完了時のリスナ。
 */
public final class MemberCompleteListener implements WebIfHandler.OnMemberCompleteListener {

    public final WebPageBaseActivity activity;

    public MemberCompleteListener(final WebPageBaseActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void OnMemberRegisterComplete() {
        if (!StringUtil.isEmpty(FirstGuidanceState.getInstance().getReferrerId())) {
            boolean isCopied = PreferenceManager2.getInstance().getBoolean("copy_recommend_to_sample", false,
                    PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            if (!isCopied) {
                // Handler() binds to the calling thread's Looper; the RunnableDispatcher with code
                // 28 runs there after 1500 ms.
                Handler handler = new Handler();
                handler.postDelayed(new RunnableDispatcher(this, 28), 1500L);
            }
        }
    }
}
