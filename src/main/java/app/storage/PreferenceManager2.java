/*
 * Reads and writes named preference groups, either directly through SharedPreferences or through a
 * bound BLPreferenceService. keyName maps each PreferenceKey to a group name. Every accessor
 * checks localMode first and uses the local files when it is set; otherwise it forwards to the
 * remote service only when that service is bound and started, and logs a warning and falls back to
 * a default when it is not. start binds the service, and PreferenceServiceConnection sets
 * localMode to false once the binder arrives, so calls made before the connection still work
 * against local storage. The trailing methods are aliases that delegate to these accessors.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

import app.display.Logger2;
import app.display.AppLogger;
import app.error.DataException;
import jp.telbevo.reader.service.common.BLPreferenceService;
import jp.telbevo.reader.service.common.IBLPreferenceService;

public final class PreferenceManager2 extends ManagerBase {
    public static PreferenceManager2 instance;
    public IBLPreferenceService service;
    public boolean localMode;
    public PreferenceServiceConnection serviceConnection;

    /**
     * The synchronized method and the synchronized block use the same class monitor, so creation
     * happens once. A new instance starts in local mode with no service, so reads work even before
     * start binds anything.
     */
    public static synchronized PreferenceManager2 getInstance() {
        PreferenceManager2 prefsManager;
        synchronized (PreferenceManager2.class) {
            if (instance == null) {
                PreferenceManager2 prefsManager2 = new PreferenceManager2();
                prefsManager2.service = null;
                prefsManager2.localMode = true;
                prefsManager2.serviceConnection = new PreferenceServiceConnection(prefsManager2);
                instance = prefsManager2;
            }
            prefsManager = instance;
        }
        return prefsManager;
    }

    /**
     * The returned name serves both as the local SharedPreferences file name and as the group key
     * sent to the service. Any value not listed logs a warning and throws RuntimeException, which
     * the RemoteException handlers in the accessors do not catch, so it reaches the caller.
     */
    public static String keyName(PreferenceKey type) {
        switch (type) {
            case ACCOUNT_PREFERENCE:
                return "accountPreference";
            case VERSION_PREFERENCE:
                return "versionPreference";
            case SHELF_PREFERNCE:
                return "shelfPreference";
            case VIEWER_PREFERENCE:
                return "viewerPreference";
            case CURRENT_READING_PREFERENCE:
                return "currentReadingBook";
            case DL_CONTENTS_ID_PREFERENCE:
                return "dlContentsIdInfo";
            case DL_FONT_SKIP_PREFERENCE:
                return "Pref_dlfont_skip";
            case RECENTLY_PREFERENCE:
                return "recentlyReadBooks";
            case RECENTLY_LAST_PREFERENCE:
                return "recentlyReadBooksLast";
            case SHELF_REVISION_PREFERENCE:
                return "shelfRevision";
            case TITLE_VOLUME_PREFERENCE:
                return "titleVolume";
            case KINESIS_LOG_PREFERENCE:
                return "kinesisLogPreference";
            case FIRST_GUIDANCE_PREFERNCE:
                return "firstGuidancePreference";
            case DRM_LICENSE_PREFERNCE:
                return "drmLicensePreference";
            case SOCIAL_SHARE_PREFERNCE:
                return "socialSharePreference";
            case LOCK_SHELF_PREFERNCE:
                return "lockShelfPreference";
            case SORT_SHELF_PREFERNCE:
                return "sortShelfPreference";
            case HOME_SHELF_PREFERNCE:
                return "oblaVelPreference";
            case VIEWER_SUB_PREFERNCE:
                return "viewerSubPreference";
            case DEFAULT_PREFERENCE:
                return "defaultPreference";
            case COUPON_PREFERENCE:
                return "couponPreference";
            case GOOGLE_REVIEW_PREFERENCE:
                return "googleReview";
            default:
                Logger2.warn();
                throw new RuntimeException();
        }
    }

    /**
     * Called with a different context while a service is bound, it first unbinds from the old
     * context and clears started, so that the rebind below runs. It binds only when not already
     * started. Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if needed. localMode
     * is reset to true so that accesses use the local files until onServiceConnected switches it
     * off.
     */
    @Override // app.storage.ManagerBase
    public final void start(Context context) {
        PreferenceServiceConnection pConn = this.serviceConnection;
        Context oldContext = this.context;
        if (oldContext != null && oldContext != context && this.service != null) {
            oldContext.unbindService(pConn);
            this.started = false;
        }
        if (context != null && !this.started) {
            super.start(context);
            Intent intent = new Intent(this.context, BLPreferenceService.class);
            intent.setPackage(this.context.getPackageName());
            this.context.bindService(intent, pConn, 1);
            this.localMode = true;
        }
    }

    /**
     * In local mode this empties the whole group file and commits synchronously. In remote mode it
     * asks the service to clear the group by name.
     */
    public final void clearPreferences(PreferenceKey type) {
        String key = keyName(type);
        try {
            if (this.localMode) {
                SharedPreferences prefs = null;
                // DEFAULT_PREFERENCE uses the app's default shared preferences file rather than a
                // file named after keyName.
                if (type == PreferenceKey.DEFAULT_PREFERENCE) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                } else {
                    // Mode 4 is Context.MODE_MULTI_PROCESS, which makes the file reload when
                    // another process has changed it; every local accessor opens files this way.
                    prefs = this.context.getSharedPreferences(key, 4);
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();
                return;
            }
            if (this.service != null && this.started) {
                this.service.clear(key);
            } else {
                Logger2.warn();
            }
        } catch (RemoteException e) {
            Logger2.exception(e);
        }
    }

    /**
     * Local writes already commit on every call, so this returns at once in local mode; only the
     * remote service receives an explicit commit for the group.
     */
    public final void commitPreferences(PreferenceKey type) {
        String key = keyName(type);
        try {
            if (this.localMode) {
                return;
            }
            if (this.service != null && this.started) {
                this.service.commit(key);
            } else {
                Logger2.warn();
            }
        } catch (RemoteException e) {
            Logger2.exception(e);
        }
    }

    /**
     * Ignores localMode and the service and always reads the local file directly. It also has no
     * guard for a missing context.
     */
    public final Map<String, Object> getAll2(PreferenceKey type) {
        SharedPreferences prefs;
        String key = keyName(type);
        if (type == PreferenceKey.DEFAULT_PREFERENCE) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        } else {
            prefs = this.context.getSharedPreferences(key, 4);
        }
        Map<String, Object> _prefs = (Map<String, Object>) prefs.getAll();
        return _prefs;
    }

    /**
     * Unlike the other getters, this returns false rather than defValue when the service is
     * unusable or a remote call fails.
     */
    public final boolean getBoolean2(String name, boolean defValue, PreferenceKey type) {
        String key = keyName(type);
        try {
            if (this.localMode) {
                SharedPreferences prefs = null;
                if (type == PreferenceKey.DEFAULT_PREFERENCE) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                } else {
                    prefs = this.context.getSharedPreferences(key, 4);
                }
                boolean _value = prefs.getBoolean(name, defValue);
                return _value;
            }
            if (this.service != null && this.started) {
                boolean value = this.service.getBoolean(name, defValue, key);
                return value;
            }
            Logger2.warn();
            return false;
        } catch (RemoteException e) {
            Logger2.exception(e);
            return false;
        }
    }

    /**
     * Returns defValue both when the service is not bound and started and when a remote call
     * throws.
     */
    public final int getInt2(String name, int defValue, PreferenceKey type) {
        String key = keyName(type);
        try {
            if (this.localMode) {
                SharedPreferences prefs = null;
                if (type == PreferenceKey.DEFAULT_PREFERENCE) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                } else {
                    prefs = this.context.getSharedPreferences(key, 4);
                }
                int _value = prefs.getInt(name, defValue);
                return _value;
            }
            if (this.service != null && this.started) {
                int value = this.service.getInt(name, defValue, key);
                return value;
            }
            Logger2.warn();
            return defValue;
        } catch (RemoteException e) {
            Logger2.exception(e);
            return defValue;
        }
    }

    /**
     * This is the only accessor that checks for a missing context in local mode. Instead of
     * failing, it reports a DataException carrying the key name to Crashlytics and returns
     * defValue. KinesisLogger reads its stored records through this method, so early reads get the
     * empty default.
     */
    public final String getString2(String name, String defValue, PreferenceKey type) {
        String key = keyName(type);
        try {
            if (this.localMode) {
                if (this.context != null) {
                    SharedPreferences prefs = null;
                    if (type == PreferenceKey.DEFAULT_PREFERENCE) {
                        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                    } else {
                        prefs = this.context.getSharedPreferences(key, 4);
                    }
                    String _value = prefs.getString(name, defValue);
                    return _value;
                }
                // The inner try makes sure that a failure while logging or reporting still returns
                // defValue.
                try {
                    AppLogger.debug("PreferenceManager2.getString \u30a2\u30d7\u30ea\u8d77\u52d5\u4e2d context == null");
                    DataException dExp = new DataException("\u3010\u30d5\u30a7\u30a4\u30eb\u30bb\u30fc\u30d5\u4f5c\u52d5\u3011BLPreferenceManager.getString\u3067Context\u304cnull\u3067\u3057\u305f\u3002\u30ad\u30fc: " + name, 2);
                    FirebaseCrashlytics.getInstance().recordException(dExp);
                    return defValue;
                } catch (Exception e) {
                    return defValue;
                }
            }
            if (this.service != null && this.started) {
                String value = this.service.getString(name, defValue, key);
                return value;
            }
            Logger2.warn();
            return defValue;
        } catch (RemoteException e2) {
            Logger2.exception(e2);
            return defValue;
        }
    }

    /**
     * Local writes use commit, so the value is on disk when the method returns. Remote writes are
     * left to the service and to commitPreferences.
     */
    public final void putBoolean(String name, boolean value, PreferenceKey type) {
        String key = keyName(type);
        try {
            if (this.localMode) {
                SharedPreferences prefs = null;
                if (type == PreferenceKey.DEFAULT_PREFERENCE) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                } else {
                    prefs = this.context.getSharedPreferences(key, 4);
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(name, value);
                editor.commit();
                return;
            }
            if (this.service != null && this.started) {
                this.service.putBoolean(name, value, key);
            } else {
                Logger2.warn();
            }
        } catch (RemoteException e) {
            Logger2.exception(e);
        }
    }

    /**
     * Follows the same local-commit or remote-forward pattern as putBoolean.
     */
    public final void putInt(String name, int value, PreferenceKey type) {
        String key = keyName(type);
        try {
            if (this.localMode) {
                SharedPreferences prefs = null;
                if (type == PreferenceKey.DEFAULT_PREFERENCE) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                } else {
                    prefs = this.context.getSharedPreferences(key, 4);
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(name, value);
                editor.commit();
                return;
            }
            if (this.service != null && this.started) {
                this.service.putInt(name, value, key);
            } else {
                Logger2.warn();
            }
        } catch (RemoteException e) {
            Logger2.exception(e);
        }
    }

    /**
     * Follows the same pattern; KinesisLogger's stored records go through the alias putString2.
     */
    public final void putString(String name, String value, PreferenceKey type) {
        String key = keyName(type);
        try {
            if (this.localMode) {
                SharedPreferences prefs = null;
                if (type == PreferenceKey.DEFAULT_PREFERENCE) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                } else {
                    prefs = this.context.getSharedPreferences(key, 4);
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(name, value);
                editor.commit();
                return;
            }
            if (this.service != null && this.started) {
                this.service.putString(name, value, key);
            } else {
                Logger2.warn();
            }
        } catch (RemoteException e) {
            Logger2.exception(e);
        }
    }

    /**
     * Removes a single key from the group, committing immediately when local.
     */
    public final void removePreference(String name, PreferenceKey type) {
        String key = keyName(type);
        try {
            if (this.localMode) {
                SharedPreferences prefs = null;
                if (type == PreferenceKey.DEFAULT_PREFERENCE) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                } else {
                    prefs = this.context.getSharedPreferences(key, 4);
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(name);
                editor.commit();
                return;
            }
            if (this.service != null && this.started) {
                this.service.remove(name, key);
            } else {
                Logger2.warn();
            }
        } catch (RemoteException e) {
            Logger2.exception(e);
        }
    }

    // The forms some callers use for the methods above.
    public final boolean getBoolean(String name, boolean defValue, PreferenceKey type) {
        return getBoolean2(name, defValue, type);
    }

    public final int getInt(String name, int defValue, PreferenceKey type) {
        return getInt2(name, defValue, type);
    }

    public final String getString(String name, String defValue, PreferenceKey type) {
        return getString2(name, defValue, type);
    }

    public final void putString2(String name, String value, PreferenceKey type) {
        putString(name, value, type);
    }

    /**
     * commit and save both map to commitPreferences, so both do nothing in local mode.
     */
    public final void commit(PreferenceKey type) {
        commitPreferences(type);
    }

    public final void save(PreferenceKey type) {
        commitPreferences(type);
    }

    /** The listener that DialogClickAdapter's non-queue actions call, with the stored which. */
    public android.content.DialogInterface.OnClickListener listener;
    public int which;
}
