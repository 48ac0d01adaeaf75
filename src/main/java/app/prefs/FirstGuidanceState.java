/*
 * Tracks first-run guidance progress as an integer in the first-guidance store, where 9999 means
 * finished. Progress only moves up, because updateGuidanceState() ignores values lower than or
 * equal to the current one. Reaching 1003 triggers completeFirstGuidance(), which marks
 * completion, raises the state to 9999 and sets a copy flag, writing each change through a commit.
 */
package app.prefs;

import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.helper.PreferenceEditor;
import app.display.Logger2;

public final class FirstGuidanceState {
    public static FirstGuidanceState instance = new FirstGuidanceState();
    /*
     * チュートリアル状態
     * 9999:チュートリアル完了済
     */
    public int guidanceState = 9999;
    public String stateText = "";
    public String stateLabel = "";
    public int pendingState = -1;
    public boolean guidanceComplete = true;
    public boolean referrerFlagSent = false;

    public static FirstGuidanceState getInstance() {
        if (instance == null) {
            instance = new FirstGuidanceState();
        }
        return instance;
    }

    /**
     * Only GUIDANCE is stored; TUTORIAL returns 0 without touching the store or the field.
     */
    public final int loadGuidanceState(GuidanceKind kind) {
        if (kind == GuidanceKind.GUIDANCE) {
            guidanceState = PreferenceManager2.getInstance().getInt2("first_guidance_state", 9999, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            return guidanceState;
        }
        return 0;
    }

    public final void updateGuidanceState(GuidanceKind kind, int newState) {
        Logger2.debug();
        // The test is strict less-than, so resending the current state writes nothing.
        if (kind == GuidanceKind.GUIDANCE && guidanceState < newState) {
            guidanceState = newState;
            PreferenceManager2.getInstance().putInt("first_guidance_state", guidanceState, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        }
        // Runs for any kind and whether or not a write happened; the nested call with 9999 ends
        // the recursion because 9999 is not 1003. Example: from 1002, update(GUIDANCE, 1003)
        // writes 1003, then completes, then raises the state to 9999 and stops.
        if (guidanceState == 1003) {
            completeFirstGuidance();
        }
    }

    public static void copyRecommendToSample() {
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "copy_recommend_to_sample", true, PreferenceKey.FIRST_GUIDANCE_PREFERNCE, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
    }

    public final void completeFirstGuidance() {
        guidanceComplete = true;
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "first_guidance_complete", guidanceComplete, PreferenceKey.FIRST_GUIDANCE_PREFERNCE, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        updateGuidanceState(GuidanceKind.GUIDANCE, 9999);
        copyRecommendToSample();
    }

    public final String getReferrerId() {
        // referrerFlagSent starts false and is never read from storage, so each new instance
        // writes the flag once, on its first call.
        if (!referrerFlagSent) {
            referrerFlagSent = true;
            PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "referrer_get_flag", true, PreferenceKey.FIRST_GUIDANCE_PREFERNCE, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        }
        return PreferenceManager2.getInstance().getString2("referrer_id", "", PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
    }

    public final boolean loadGuidanceComplete() {
        guidanceComplete = PreferenceManager2.getInstance().getBoolean2("first_guidance_complete", true, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        return guidanceComplete;
    }
}
