/*
 * Exposes the app's SharedPreferences files through a bound service so other components can read
 * and write them by file name. onCreate opens each supported file once and creates one Editor per
 * file. onBind hands out a single binder stub whose methods route every call by name through
 * getPreferences or getPreferencesEditor. Writes are only staged in the held Editor until commit
 * is called with the same name, while reads fetch the file from the Context again on every call.
 * Any name outside the fixed set is logged and rejected with a RuntimeException.
 */
package jp.telbevo.reader.service.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import app.display.Logger2;

/**
 * SharedPreferenceをアプリなど他の領域からも使用するためのサービス
 */
public class BLPreferenceService extends Service
{
    /**
     * Application Context from onCreate, used by the stub's read methods on every call.
     */
    private Context mContext;
    /**
     * Each file is held with one Editor created from it in onCreate. The Editor is shared by every
     * client and keeps staged changes between binder calls until commit.
     */
    private SharedPreferences mAccountPref;
    private SharedPreferences.Editor mAccountPrefEditor;
    private SharedPreferences mVersionPref;
    private SharedPreferences.Editor mVersionPrefEditor;
    private SharedPreferences mShelfPref;
    private SharedPreferences.Editor mShelfPrefEditor;
    private SharedPreferences mViewerPref;
    private SharedPreferences.Editor mViewerPrefEditor;
    private SharedPreferences mReadingBookPref;
    private SharedPreferences.Editor mReadingBookPrefEditor;
    private SharedPreferences mDlContentsPref;
    private SharedPreferences.Editor mDlContentsPrefEditor;
    private SharedPreferences mDlFontSkipPref;
    private SharedPreferences.Editor mDlFontSkipPrefEditor;
    private SharedPreferences mRecentlyPref;
    private SharedPreferences.Editor mRecentlyPrefEditor;
    private SharedPreferences mRecentlyLastPref;
    private SharedPreferences.Editor mRecentlyLastPrefEditor;
    private SharedPreferences mShelfRevisionPref;
    private SharedPreferences.Editor mShelfRevisionPrefEditor;
    private SharedPreferences mTitleVolumePref;
    private SharedPreferences.Editor mTitleVolumePrefEditor;
    private SharedPreferences mKinesisLogPref;
    private SharedPreferences.Editor mKinesisLogPrefEditor;
    private SharedPreferences mFirstGuidancePref;
    private SharedPreferences.Editor mFirstGuidancePrefEditor;
    private SharedPreferences mDrmLicensePref;
    private SharedPreferences.Editor mDrmLicensePrefEditor;
    private SharedPreferences mSocialSharePref;
    private SharedPreferences.Editor mSocialSharePrefEditor;
    private SharedPreferences mLockShelfPref;
    private SharedPreferences.Editor mLockShelfPrefEditor;
    private SharedPreferences mSortShelfPref;
    private SharedPreferences.Editor mSortShelfPrefEditor;
    private SharedPreferences mHomePref;
    private SharedPreferences.Editor mHomePrefEditor;
    private SharedPreferences mViewerSubPref;
    private SharedPreferences.Editor mViewerSubPrefEditor;
    /**
     * This is the app's default preferences file, not a file opened under the name
     * defaultPreference. The read methods map that name back to PreferenceManager.
     */
    private SharedPreferences mDefaultPref;
    private SharedPreferences.Editor mDefaultPrefEditor;
    private SharedPreferences mCouponPref;
    private SharedPreferences.Editor mCouponPrefEditor;
    private SharedPreferences mGoogleReviewPref;
    private SharedPreferences.Editor mGoogleReviewPrefEditor;

    /**
     * 保持しているSharedPreferencesからファイル名に適合したSharedPreferencesを取得
     * @param prefName ファイル名
     * @return SharedPreferences
     */
    private SharedPreferences getPreferences(String prefName)
    {
        // Maps each supported name to the instance opened in onCreate. The names here, in
        // getPreferencesEditor and in onCreate must match, or a file will be rejected. A null name
        // throws NullPointerException at this first equals.
        if (prefName.equals("accountPreference"))
        {
            return mAccountPref;
        }
        else if (prefName.equals("versionPreference"))
        {
            return mVersionPref;
        }
        else if (prefName.equals("shelfPreference"))
        {
            return mShelfPref;
        }
        else if (prefName.equals("viewerPreference"))
        {
            return mViewerPref;
        }
        else if (prefName.equals("currentReadingBook"))
        {
            return mReadingBookPref;
        }
        else if (prefName.equals("dlContentsIdInfo"))
        {
            return mDlContentsPref;
        }
        else if (prefName.equals("Pref_dlfont_skip"))
        {
            return mDlFontSkipPref;
        }
        else if (prefName.equals("recentlyReadBooks"))
        {
            return mRecentlyPref;
        }
        else if (prefName.equals("recentlyReadBooksLast"))
        {
            return mRecentlyLastPref;
        }
        else if (prefName.equals("shelfRevision"))
        {
            return mShelfRevisionPref;
        }
        else if (prefName.equals("titleVolume"))
        {
            return mTitleVolumePref;
        }
        else if (prefName.equals("kinesisLogPreference"))
        {
            return mKinesisLogPref;
        }
        else if (prefName.equals("firstGuidancePreference"))
        {
            return mFirstGuidancePref;
        }
        else if (prefName.equals("drmLicensePreference"))
        {
            return mDrmLicensePref;
        }
        else if (prefName.equals("socialSharePreference"))
        {
            return mSocialSharePref;
        }
        else if (prefName.equals("lockShelfPreference"))
        {
            return mLockShelfPref;
        }
        else if (prefName.equals("sortShelfPreference"))
        {
            return mSortShelfPref;
        }
        else if (prefName.equals("oblaVelPreference"))
        {
            // The file opened under the name oblaVelPreference is held in mHomePref, so the field
            // name and file name differ.
            return mHomePref;
        }
        else if (prefName.equals("viewerSubPreference"))
        {
            return mViewerSubPref;
        }
        else if (prefName.equals("defaultPreference"))
        {
            return mDefaultPref;
        }
        else if (prefName.equals("couponPreference"))
        {
            return mCouponPref;
        }
        else if (prefName.equals("googleReview"))
        {
            return mGoogleReviewPref;
        }
        // Reached only for a name outside the list above; the caller gets an exception rather than
        // a null instance.
        Logger2.error();
        throw new RuntimeException();
    }

    /**
     * 保持しているSharedPreferencesEditorからファイル名に適合したSharedPreferencesEditorを取得
     * @param prefName ファイル名
     * @return SharedPreferencesEditor
     */
    private SharedPreferences.Editor getPreferencesEditor(String prefName)
    {
        // Same name table as getPreferences, but returns the long-lived Editor. Put, remove and
        // clear calls made in separate binder calls therefore accumulate on one object until
        // commit(name).
        if (prefName.equals("accountPreference"))
        {
            return mAccountPrefEditor;
        }
        else if (prefName.equals("versionPreference"))
        {
            return mVersionPrefEditor;
        }
        else if (prefName.equals("shelfPreference"))
        {
            return mShelfPrefEditor;
        }
        else if (prefName.equals("viewerPreference"))
        {
            return mViewerPrefEditor;
        }
        else if (prefName.equals("currentReadingBook"))
        {
            return mReadingBookPrefEditor;
        }
        else if (prefName.equals("dlContentsIdInfo"))
        {
            return mDlContentsPrefEditor;
        }
        else if (prefName.equals("Pref_dlfont_skip"))
        {
            return mDlFontSkipPrefEditor;
        }
        else if (prefName.equals("recentlyReadBooks"))
        {
            return mRecentlyPrefEditor;
        }
        else if (prefName.equals("recentlyReadBooksLast"))
        {
            return mRecentlyLastPrefEditor;
        }
        else if (prefName.equals("shelfRevision"))
        {
            return mShelfRevisionPrefEditor;
        }
        else if (prefName.equals("titleVolume"))
        {
            return mTitleVolumePrefEditor;
        }
        else if (prefName.equals("kinesisLogPreference"))
        {
            return mKinesisLogPrefEditor;
        }
        else if (prefName.equals("firstGuidancePreference"))
        {
            return mFirstGuidancePrefEditor;
        }
        else if (prefName.equals("drmLicensePreference"))
        {
            return mDrmLicensePrefEditor;
        }
        else if (prefName.equals("socialSharePreference"))
        {
            return mSocialSharePrefEditor;
        }
        else if (prefName.equals("lockShelfPreference"))
        {
            return mLockShelfPrefEditor;
        }
        else if (prefName.equals("sortShelfPreference"))
        {
            return mSortShelfPrefEditor;
        }
        else if (prefName.equals("oblaVelPreference"))
        {
            return mHomePrefEditor;
        }
        else if (prefName.equals("viewerSubPreference"))
        {
            return mViewerSubPrefEditor;
        }
        else if (prefName.equals("defaultPreference"))
        {
            return mDefaultPrefEditor;
        }
        else if (prefName.equals("couponPreference"))
        {
            return mCouponPrefEditor;
        }
        else if (prefName.equals("googleReview"))
        {
            return mGoogleReviewPrefEditor;
        }
        // Unknown names fail the same way as in getPreferences, so nothing is staged.
        Logger2.error();
        throw new RuntimeException();
    }

    /**
     * {@inheritDoc}
     * IBLPreferenceServiceを返す
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // The same stub instance is returned for every bind, so all clients share the Editors held
        // by this service.
        return BLPreferenceServiceIf;
    }

    /**
     * {@inheritDoc}
     * SharedPreferenceの各String名に対応する処理を保持する
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = getApplicationContext();
        // With MODE_MULTI_PROCESS the framework rechecks the file on disk when it is fetched
        // again, so values written by another process can be picked up.
        mAccountPref = mContext.getSharedPreferences("accountPreference", Context.MODE_MULTI_PROCESS);
        // Each Editor is created once here and reused for the service's lifetime. After a commit
        // its pending changes are emptied, so the next write starts a new batch.
        mAccountPrefEditor = mAccountPref.edit();
        mVersionPref = mContext.getSharedPreferences("versionPreference", Context.MODE_MULTI_PROCESS);
        mVersionPrefEditor = mVersionPref.edit();
        mShelfPref = mContext.getSharedPreferences("shelfPreference", Context.MODE_MULTI_PROCESS);
        mShelfPrefEditor = mShelfPref.edit();
        mViewerPref = mContext.getSharedPreferences("viewerPreference", Context.MODE_MULTI_PROCESS);
        mViewerPrefEditor = mViewerPref.edit();
        mReadingBookPref = mContext.getSharedPreferences("currentReadingBook", Context.MODE_MULTI_PROCESS);
        mReadingBookPrefEditor = mReadingBookPref.edit();
        mDlContentsPref = mContext.getSharedPreferences("dlContentsIdInfo", Context.MODE_MULTI_PROCESS);
        mDlContentsPrefEditor = mDlContentsPref.edit();
        mDlFontSkipPref = mContext.getSharedPreferences("Pref_dlfont_skip", Context.MODE_MULTI_PROCESS);
        mDlFontSkipPrefEditor = mDlFontSkipPref.edit();
        mRecentlyPref = mContext.getSharedPreferences("recentlyReadBooks", Context.MODE_MULTI_PROCESS);
        mRecentlyPrefEditor = mRecentlyPref.edit();
        mRecentlyLastPref = mContext.getSharedPreferences("recentlyReadBooksLast", Context.MODE_MULTI_PROCESS);
        mRecentlyLastPrefEditor = mRecentlyLastPref.edit();
        mShelfRevisionPref = mContext.getSharedPreferences("shelfRevision", Context.MODE_MULTI_PROCESS);
        mShelfRevisionPrefEditor = mShelfRevisionPref.edit();
        mTitleVolumePref = mContext.getSharedPreferences("titleVolume", Context.MODE_MULTI_PROCESS);
        mTitleVolumePrefEditor = mTitleVolumePref.edit();
        mKinesisLogPref = mContext.getSharedPreferences("kinesisLogPreference", Context.MODE_MULTI_PROCESS);
        mKinesisLogPrefEditor = mKinesisLogPref.edit();
        mFirstGuidancePref = mContext.getSharedPreferences("firstGuidancePreference", Context.MODE_MULTI_PROCESS);
        mFirstGuidancePrefEditor = mFirstGuidancePref.edit();
        mDrmLicensePref = mContext.getSharedPreferences("drmLicensePreference", Context.MODE_MULTI_PROCESS);
        mDrmLicensePrefEditor = mDrmLicensePref.edit();
        mSocialSharePref = mContext.getSharedPreferences("socialSharePreference", Context.MODE_MULTI_PROCESS);
        mSocialSharePrefEditor = mSocialSharePref.edit();
        mLockShelfPref = mContext.getSharedPreferences("lockShelfPreference", Context.MODE_MULTI_PROCESS);
        mLockShelfPrefEditor = mLockShelfPref.edit();
        mSortShelfPref = mContext.getSharedPreferences("sortShelfPreference", Context.MODE_MULTI_PROCESS);
        mSortShelfPrefEditor = mSortShelfPref.edit();
        mHomePref = mContext.getSharedPreferences("oblaVelPreference", Context.MODE_MULTI_PROCESS);
        mHomePrefEditor = mHomePref.edit();
        mViewerSubPref = mContext.getSharedPreferences("viewerSubPreference", Context.MODE_MULTI_PROCESS);
        mViewerSubPrefEditor = mViewerSubPref.edit();
        // The default file is fetched through PreferenceManager rather than by name, which is why
        // the read methods special-case defaultPreference.
        mDefaultPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mDefaultPrefEditor = mDefaultPref.edit();
        mCouponPref = mContext.getSharedPreferences("couponPreference", Context.MODE_MULTI_PROCESS);
        mCouponPrefEditor = mCouponPref.edit();
        mGoogleReviewPref = mContext.getSharedPreferences("googleReview", Context.MODE_MULTI_PROCESS);
        mGoogleReviewPrefEditor = mGoogleReviewPref.edit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        // Delegates to Service, whose default returns false, so onRebind is not requested when
        // clients bind again.
        return super.onUnbind(intent);
    }

    /**
     * SharedPreferenceに対応する処理を、Serviceを使って他の領域からも呼び出すためのインターフェースを指定
     */
    private IBLPreferenceService.Stub BLPreferenceServiceIf = new IBLPreferenceService.Stub()
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void clear(String name)
        {
            // Only marks the file for clearing in the shared Editor; nothing is erased until
            // commit(name).
            getPreferencesEditor(name).clear();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void commit(String name)
        {
            // Runs synchronously and persists every change staged for this file by any client
            // since the last commit.
            getPreferencesEditor(name).commit();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean getBoolean(String key, boolean defValue, String name)
        {
            // Called only to reject unknown names; the instance it looks up is not used for the
            // read.
            ensurePreferences(name);
            SharedPreferences pref = null;
            // Other names are fetched again with MODE_MULTI_PROCESS rather than taken from the
            // held field, so the file is rechecked for writes from other processes.
            if (name.equals("defaultPreference"))
            {
                pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            }
            else
            {
                pref = mContext.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            }
            // Reads committed values only; a put still staged in the Editor is not visible.
            // Example: putInt("k", 5, n) then getInt("k", 0, n) returns 0, or the older stored
            // value, until commit(n).
            return pref.getBoolean(key, defValue);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public float getFloat(String key, float defValue, String name)
        {
            ensurePreferences(name);
            SharedPreferences pref = null;
            if (name.equals("defaultPreference"))
            {
                pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            }
            else
            {
                pref = mContext.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            }
            // If the key holds a value of another type, SharedPreferences throws
            // ClassCastException instead of returning defValue.
            return pref.getFloat(key, defValue);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getInt(String key, int defValue, String name)
        {
            ensurePreferences(name);
            SharedPreferences pref = null;
            if (name.equals("defaultPreference"))
            {
                pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            }
            else
            {
                pref = mContext.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            }
            // Same lookup as getBoolean; an int is returned only for a key stored as int, not for
            // one stored as long or float.
            return pref.getInt(key, defValue);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getLong(String key, long defValue, String name)
        {
            ensurePreferences(name);
            SharedPreferences pref = null;
            if (name.equals("defaultPreference"))
            {
                pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            }
            else
            {
                pref = mContext.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            }
            // Same lookup as getBoolean; the read sees only values committed before this call.
            return pref.getLong(key, defValue);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getString(String key, String defValue, String name)
        {
            ensurePreferences(name);

            SharedPreferences pref = null;
            if (name.equals("defaultPreference"))
            {
                pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            }
            else
            {
                pref = mContext.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            }

            // Returns defValue, which may be null, when the key is absent.
            return pref.getString(key, defValue);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void putBoolean(String key, boolean value, String name)
        {
            // Staged in the shared Editor only. A later put to the same key before commit replaces
            // this value.
            getPreferencesEditor(name).putBoolean(key, value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void putFloat(String key, float value, String name)
        {
            getPreferencesEditor(name).putFloat(key, value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void putInt(String key, int value, String name)
        {
            getPreferencesEditor(name).putInt(key, value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void putLong(String key, long value, String name)
        {
            getPreferencesEditor(name).putLong(key, value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void putString(String key, String value, String name)
        {
            // A null value is staged as a removal of the key, as SharedPreferences.Editor treats a
            // null string.
            getPreferencesEditor(name).putString(key, value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void remove(String key, String name)
        {
            // The removal takes effect on commit; removing an absent key has no effect.
            getPreferencesEditor(name).remove(key);
        }
    };

    /**
     * 未知のファイル名の場合は例外を投げる
     * @param name ファイル名
     */
    private void ensurePreferences(String name)
    {
        // The result is ignored; the call exists for the exception getPreferences throws on an
        // unknown name.
        getPreferences(name);
    }
}
