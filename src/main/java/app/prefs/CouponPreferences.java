/*
 * Holds one coupon offer and the coupon-mode status as public mutable fields on a shared object,
 * mirrored to the COUPON_PREFERENCE store under fixed snake_case keys. Callers fill or change the
 * fields directly or through the setters, then call save() to write them. load() replaces every
 * field with its stored value, or with "", 0 or false when a key is absent. clear() resets only
 * the in-memory offer fields, so a save() must follow for the reset to reach the store, and a
 * load() in between brings the old values back.
 */
package app.prefs;

import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.helper.PreferenceEditor;

public final class CouponPreferences {
    /**
     * Public and not final, so any code may replace it or set it to null; getInstance() then
     * builds a fresh all-default object, and any field values not yet saved are lost.
     */
    public static CouponPreferences instance = new CouponPreferences();

    /*クーポンモードの開始日時*/
    public String couponModeStartDate = "";
    /*
     * クーポンモード状態
     */
    public int couponModeState = 0;
    /**
     * The offer fields from here down are plain data with no checks; nothing in this class ties
     * offerStart to offerEnd or price to discountPrice, so any consistency must come from the code
     * that sets them.
     */
    public String titleId = "";
    public String volNo = "";
    public int offerId = 0;
    public String offerName = "";
    public String offerStart = "";
    public String offerEnd = "";
    public int offerValue = 0;
    public int offerUnit = 0;
    public int offerPrice = 0;
    public int price = 0;
    public int discountPrice = 0;
    public String discountEndDate = "";
    public String uiLabel = "";
    public String comment = "";
    public int stopFlg = 0;
    public boolean provisionalUser = false;
    public boolean affState = false;

    public static CouponPreferences getInstance() {
        if (instance == null) {
            instance = new CouponPreferences();
        }
        return instance;
    }

    /**
     * Each read passes the default the field is declared with, so loading from an empty store
     * leaves an object equal to a new one. Unlike clear(), this also overwrites
     * couponModeStartDate, couponModeState, provisionalUser and affState.
     */
    public final void load() {
        couponModeStartDate = PreferenceManager2.getInstance().getString2("coupon_mode_start_date", "", PreferenceKey.COUPON_PREFERENCE);
        couponModeState = PreferenceManager2.getInstance().getInt2("coupon_mode_state", 0, PreferenceKey.COUPON_PREFERENCE);
        titleId = PreferenceManager2.getInstance().getString2("title_id", "", PreferenceKey.COUPON_PREFERENCE);
        volNo = PreferenceManager2.getInstance().getString2("vol_no", "", PreferenceKey.COUPON_PREFERENCE);
        offerId = PreferenceManager2.getInstance().getInt2("offer_id", 0, PreferenceKey.COUPON_PREFERENCE);
        offerName = PreferenceManager2.getInstance().getString2("offer_name", "", PreferenceKey.COUPON_PREFERENCE);
        offerStart = PreferenceManager2.getInstance().getString2("offer_start", "", PreferenceKey.COUPON_PREFERENCE);
        offerEnd = PreferenceManager2.getInstance().getString2("offer_end", "", PreferenceKey.COUPON_PREFERENCE);
        offerValue = PreferenceManager2.getInstance().getInt2("offer_value", 0, PreferenceKey.COUPON_PREFERENCE);
        offerUnit = PreferenceManager2.getInstance().getInt2("offer_unit", 0, PreferenceKey.COUPON_PREFERENCE);
        offerPrice = PreferenceManager2.getInstance().getInt2("offer_price", 0, PreferenceKey.COUPON_PREFERENCE);
        price = PreferenceManager2.getInstance().getInt2("price", 0, PreferenceKey.COUPON_PREFERENCE);
        discountPrice = PreferenceManager2.getInstance().getInt2("discount_price", 0, PreferenceKey.COUPON_PREFERENCE);
        discountEndDate = PreferenceManager2.getInstance().getString2("discount_end_date", "", PreferenceKey.COUPON_PREFERENCE);
        uiLabel = PreferenceManager2.getInstance().getString2("ui_label", "", PreferenceKey.COUPON_PREFERENCE);
        comment = PreferenceManager2.getInstance().getString2("comment", "", PreferenceKey.COUPON_PREFERENCE);
        stopFlg = PreferenceManager2.getInstance().getInt2("stop_flg", 0, PreferenceKey.COUPON_PREFERENCE);
        provisionalUser = PreferenceManager2.getInstance().getBoolean2("provisional_user", false, PreferenceKey.COUPON_PREFERENCE);
        affState = PreferenceManager2.getInstance().getBoolean2("aff_state", false, PreferenceKey.COUPON_PREFERENCE);
    }

    /**
     * Writes all nineteen fields under the same keys that load() reads. A new field needs a
     * matching key in both methods, or its value will not survive a restart.
     */
    public final void save() {
        PreferenceManager2.getInstance().putString("coupon_mode_start_date", couponModeStartDate, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("coupon_mode_state", couponModeState, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("title_id", titleId, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("vol_no", volNo, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("offer_id", offerId, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("offer_name", offerName, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("offer_start", offerStart, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("offer_end", offerEnd, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("offer_value", offerValue, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("offer_unit", offerUnit, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("offer_price", offerPrice, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("price", price, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("discount_price", discountPrice, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("discount_end_date", discountEndDate, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("ui_label", uiLabel, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("comment", comment, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("stop_flg", stopFlg, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putBoolean("provisional_user", provisionalUser, PreferenceKey.COUPON_PREFERENCE);
        // Only this last write goes through the put-and-commit helper, with the store key given
        // for both the put and the commit; keep it last so any puts added above stay ahead of the
        // commit.
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "aff_state", affState, PreferenceKey.COUPON_PREFERENCE, PreferenceKey.COUPON_PREFERENCE);
    }

    /**
     * Resets the fifteen offer fields to their declared defaults. It leaves couponModeStartDate,
     * couponModeState, provisionalUser and affState as they are, and writes nothing to storage.
     */
    public final void clear() {
        titleId = "";
        volNo = "";
        offerId = 0;
        offerName = "";
        offerStart = "";
        offerEnd = "";
        offerValue = 0;
        offerUnit = 0;
        offerPrice = 0;
        price = 0;
        discountPrice = 0;
        discountEndDate = "";
        uiLabel = "";
        comment = "";
        stopFlg = 0;
    }

    /**
     * These setters assign without checks or persistence; a null passed here stays in the field
     * and is handed to putString by the next save().
     */
    public final void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public final void setVolNo(String volNo) {
        this.volNo = volNo;
    }

    public final void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    public final void setOfferEnd(String offerEnd) {
        this.offerEnd = offerEnd;
    }

    public final void setUiLabel(String uiLabel) {
        this.uiLabel = uiLabel;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final void setDiscountEndDate(String discountEndDate) {
        this.discountEndDate = discountEndDate;
    }

    public final void setOfferStart(String offerStart) {
        this.offerStart = offerStart;
    }

    public final void setCouponModeStartDate(String couponModeStartDate) {
        this.couponModeStartDate = couponModeStartDate;
    }

    /**
     * Returns the in-memory value, which matches the store only after load() or a save() of this
     * same object.
     */
    public final String getCouponModeStartDate() {
        return couponModeStartDate;
    }
}
