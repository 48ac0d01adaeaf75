/*
 * Drives a DRM SDK through its lifecycle: starting and shutting down the runtime, setting the
 * proxy, personalizing the device, broadband registration, and per-title license acquisition. A
 * process-wide MarlinState in the static `state` field records progress, and setState adds side
 * effects such as saving registration preferences and clearing `initialized` or `accountId`. The
 * main order is resetMarlin or startInitializeMarlin, then initializeMarlin running initialize,
 * setupProxy, personalize and broadBandRegistration in turn. Tokens for registration and licenses
 * come from BookApi through requestServiceToken and are passed to an Engine with a transaction
 * listener; errors set by the listener or caught from the SDK are rethrown as DrmException with
 * formatted text. Failures are also reported to Firebase Crashlytics with custom keys built from
 * `lastStep`, `lastCall` and the network state.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quasaza.wasabi.ErrorCodeException;
import com.quasaza.wasabi.ProxyManager;
import com.quasaza.wasabi.Runtime;
import com.quasaza.wasabi.drm.Engine;
import com.quasaza.wasabi.drm.Service;
import com.quasaza.wasabi.drm.User;
import com.quasaza.wasabi.licensestore.License;
import com.quasaza.wasabi.licensestore.LicenseStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.concurrent.Semaphore;

import app.codec.StringCodec;
import app.display.CrashType;
import app.display.DeviceUtil;
import app.display.DrmErrorCode;
import app.display.Logger2;
import app.display.LoginSource;
import app.display.StorageUtil;
import app.display.StringUtil;
import app.error.ApiException;
import app.error.DatabaseException;
import app.error.DrmException;
import app.format.EbookFormat;
import app.error.DataException;
import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.prefs.ShelfStorage;
import app.error.ErrorReporter;
import app.network.lifecycle.SyncRunnable;
import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.DrmLicenseModel;
import jp.telbevo.reader.shelf.BSFragmentActivity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

///////////////////////////////////////////////////////////////////////////
public final class MarlinManager {
    /**
     * Loaded once when the class is initialized; createDrmLicenseModel reads "sampleUserId" from
     * it. A missing bundle fails class initialization, so no method here can run.
     */
    public static final ResourceBundle resources;
    static {
        resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
    }

    ///////////////////////////////////////////////////////////////////////////
    public static MarlinManager instance = null;

    /**
     * Copied into every DrmLicenseModel built by createDrmLicenseModel.
     */
    public static final String policyId = "1";

    /**
     * Paired by index with dbSuffixes in resetMarlin. For user "u1" with production keys the files
     * are "db0.u1.storage" and "LicenseStore.u1.db"; with other keys "testsdk." is inserted before
     * the suffix.
     */
    public static final String dbNames[] = { "db0", "LicenseStore" };

    /**
     * Must be at least as long as dbNames, because the resetMarlin loop is bounded by
     * dbNames.length and indexes this array with the same index.
     */
    public static final String dbSuffixes[] = { "storage", "db" };

    /**
     * Added to database file names only when isProductionKeys returns false.
     */
    public static final String testSdkTag = "testsdk";

    /**
     * Relative to the app data directory; the combined path is the storage root passed to
     * Runtime.initializeEx.
     */
    public static final String storageDirName = "databases/wasabi";

    public static final String sampleTag = "sample-tag"; 

    public static final String bookTag = "book-tag"; 

    public static final String notInitializedMessage = "drm is not initialized";

    /**
     * Thrown by requestServiceToken when the response holder flags an error. initializeMarlin
     * matches this exact text to skip code parsing and leave the state unchanged.
     */
    public static final String networkErrorMessage = "found network access error";

    /**
     * Word position of the numeric code in text built as "エラー： %d %s". For example, "エラー： 42 text"
     * splits into "エラー：", "42", "text", and index 1 gives 42.
     */
    public static final int messageIndex = 1;

    /**
     * Together with maxRetries this bounds waitForLock: retries 0 through 100 each sleep 200 ms,
     * so the wait ends after about 20.2 seconds at most.
     */
    public static final int sleepMillis = 200;
    public static final int maxRetries = 100;

    /**
     * Created in the app data directory and probed by tryLockInitialize to detect an
     * initialization already running.
     */
    public static final String lockFileName = "process.lock";

    /**
     * Shared by the whole process and written by setState. Initialization, license checks and
     * isDrmTypeReady all read it to decide what is allowed.
     */
    public static MarlinState state = MarlinState.NO_STATE;
    /**
     * Set only after a report succeeds, to the code passed to recordListenerException or taken
     * from the exception in recordWasabiException.
     */
    public static int lastErrorCode = 0;

    /**
     * Cleared at the start of acquireRegistration. Any value present after the token is processed
     * blocks registration and is thrown from that method's finally block.
     */
    public static String pendingErrorMessage = null;
    /**
     * Reset in checkTitleLicense before each license token is processed. Set either from a caught
     * SDK error or during processing, then thrown as a DrmException once the engine is destroyed.
     */
    public static String pendingLicenseError = null;

    /**
     * Created on first use by getResponseHolder and reused for every token request. Its `ready`
     * flag and `response` carry the outcome of the last BookApi call.
     */
    public static ReaderModel sessionState = null;

    /**
     * A single permit polled by waitForLock while resetMarlin waits for work in progress.
     */
    public static final Semaphore lockSemaphore = new Semaphore(1);

    /**
     * Element whose attributes parseTokenParameters copies into the map as name/value pairs.
     */
    public static final String configTag = "ConfigurationInfo";
    /**
     * Element whose child elements parseTokenParameters stores as name-to-text entries.
     */
    public static final String linkTag = "LinkAcquisition";
    /**
     * Map keys read back from the parsed registration token to get the service and user ids
     * checked against the engine.
     */
    public static final String broadbandServiceIdKey = "broadbandServiceId";
    public static final String uidKey = "Uid";

    ///////////////////////////////////////////////////////////////////////////
    public String  serviceId;
    /**
     * Broadband user id. It is loaded from preferences at the start of initializeMarlin, replaced
     * after a successful registration, and saved by setState(READY_TO_LICENSE).
     */
    public String  userId;
    /**
     * User id given to Runtime.initializeEx, or "" when the account has none. It becomes null in
     * the NO_STATE, RESET_TO_LICENSE and FAILED_TO_LICENSE states; resetMarlin compares it with
     * the account's user id to skip a reset.
     */
    public String  accountId;
    /**
     * Set by resetMarlin and cleared by startInitializeMarlin. While true, most operations return
     * early with no effect or false.
     */
    public boolean shuttingDown;
    /**
     * Makes initialize run only once. setState(NO_STATE) clears it so the runtime is set up again
     * after a shutdown.
     */
    public boolean initialized;
    /**
     * DRM step last entered or failed; sent as the "call" key in crash reports.
     */
    public DrmErrorCode lastStep;
    /**
     * Entry point last recorded through setCallSource or initializeMarlin; sent as the "base" key
     * in crash reports.
     */
    public LoginSource  lastCall;

    private MarlinManager()
    {
        super();

        serviceId   = null;
        userId      = null;
        accountId   = null;
        shuttingDown = false;
        initialized = false;

        lastStep = DrmErrorCode.unknown;
        lastCall = LoginSource.unknown;
    }

    // singleton
    public static synchronized MarlinManager getInstance () {
        if (instance == null) {
            instance = new MarlinManager ();
        }
        return instance;
    }

    ///////////////////////////////////////////////////////////////////////////
    public static String buildContentsId(final String titleId, final String volNo, final boolean isSample)
    {
        // Sample ids ignore title and volume. For example, ("T1", "3", false) gives the fixed
        // prefix plus "T1_3", while any call with isSample true ends in "sample".
        return "urn:telbevo:cid:" + (isSample ? "sample" : titleId + "_" + volNo);
    }

    // DRMライセンス情報の生成
    public static DrmLicenseModel createDrmLicenseModel(final BSFragmentActivity activity, final String titleId, String drmUserId)
    {
        // Builds the model from the database entry and the account. A DatabaseException is only
        // logged, which leaves the timestamp null and the content path empty.
        DrmLicenseModel model = new DrmLicenseModel();
        File file = null;
        Long lastModified = null;
        BookTitleModel title = null;
        boolean isSampleTitle = false;
        boolean isTrialTitle = false;
        boolean isFreeTitle = false;
        String saveLocationPath = null;

        try {
            title = BookDatabase.getInstance().getBookTitle(titleId);
            isSampleTitle = BookDatabase.getInstance().isSampleTitle(titleId);
            isTrialTitle = BookDatabase.getInstance().isTrialTitle(titleId);
            isFreeTitle = BookDatabase.getInstance().isFreeTitle(titleId);

            // Uses the sample file's timestamp whenever a sample format is recorded, and the full
            // download's timestamp otherwise.
            if (title.getSampleDownloadFileFormatType() != EbookFormat.UNDEFINED) {
                lastModified = title.getSampleDownloadFileLastModified();
            } else {
                lastModified = title.getDownloadFileLastModified();
            }
            saveLocationPath = title.getSaveLocationPath();
        } catch (DatabaseException ex) {
            Logger2.logException(ex);
        }

        if (lastModified != null) {
            // The book file path is resolved only when a timestamp is known, since it is part of
            // the path lookup.
            file = BookFileHelper.getInstance(activity).getBooksDirPathUpdate(titleId, lastModified, saveLocationPath, true);
        }
        // An empty string, not null, marks content with no file found.
        model.setContentPath(file != null ? file.getAbsolutePath() : "");

        // The user id is chosen in three ways. A non-empty id is encoded with the device key
        // unless it equals the sample id. With no id, paid titles use the account's encoded user
        // id, and sample, trial or free titles use the sample id unencoded.
        final String sampleUserId = resources.getString("sampleUserId").trim();
        if (drmUserId != null && !drmUserId.equals("")) {
            if (!drmUserId.equals(sampleUserId)) {
                drmUserId = StringCodec.encode("", drmUserId, DeviceUtil.getDeviceKey());
            }
        } else if (!isSampleTitle && !isTrialTitle && !isFreeTitle) {
            drmUserId = StringCodec.encode("", AccountInfo.INSTANCE.getUserId(), DeviceUtil.getDeviceKey());
        } else {
            drmUserId = sampleUserId;
        }
        model.setDrmUserId(drmUserId);
        // Trial titles get the same sample contents id as sample titles.
        model.setDrmContentsId(buildContentsId(title.getTitleID(), title.getVolNo(), isSampleTitle || isTrialTitle));
        model.setPolicyId(policyId);

        model.getContentPath();
        Logger2.debug();
        model.getDrmUserId();
        Logger2.debug();
        model.getDrmContentsId();
        Logger2.debug();
        model.getPolicyId();
        Logger2.debug();

        return model;
    }

    // 初期化状態
    public static MarlinState getState() {
        return state;
    }

    ///////////////////////////////////////////////////////////////////////////
    public static String formatErrorWithRecommendation(final ErrorCodeException ece) {
        // Starts from the SDK's recommendation text. Network codes replace it with the
        // proxy-dependent network message, and other codes map the text as a RecommendationType
        // name. If the name is unknown or the context is null, the exception is logged and the SDK
        // text is kept.
        String strError = "";
        int    code = ece.getErrorCode ();
        String strRecommendation = ece.getExplanation().getRecommendationText();

        try {
            Context appContext = MainApplication.appContext;
            if (isNetworkErrorCode (code) == true) {
                strRecommendation = appContext.getString (getErrorStringId ());
            } else {
                strRecommendation = getRecommendationText (RecommendationType.valueOf (strRecommendation));
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
        }

        // initializeMarlin depends on this shape, reading the code back as the second
        // whitespace-separated word.
        strError = String.format ("エラー： %d %s", code, strRecommendation);

        return strError;
    }

    // エラーコード通知
    public static String formatErrorCode(final int code) {
        // Unlike formatErrorWithRecommendation, codes that are not network errors always get the
        // contact-support text. If the context lookup fails, the recommendation part stays empty.
        String strRecommendation = "";
        String strError = "";

        try {
            Context appContext = MainApplication.appContext;
            if (isNetworkErrorCode (code) == true) {
                strRecommendation = appContext.getString (getErrorStringId ());
            } else {
                strRecommendation = appContext.getString (R.string.txt_reco_contact_supoort);
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
        }

        strError = String.format ("エラー： %d %s", code, strRecommendation);

        return strError;
    }

    public static String getRecommendationText(final RecommendationType recommendationType) {
        // Maps each recommendation type to a string resource; unlisted types fall back to
        // try-again. A null type makes the switch throw, and that is caught, giving "".
        String strRecommendation = "";

        try {
            Context context = MainApplication.appContext;
            switch (recommendationType) {
                case RECOMMEND_TRY_AGAIN:
                    strRecommendation = context.getString (R.string.txt_reco_try_again);
                    break;

                case RECOMMEND_REINSTALL:
                    strRecommendation = context.getString (R.string.txt_reco_reinstall);
                    break;

                case RECOMMEND_CHECK_NETWORK:
                    // Same proxy-dependent choice that the network error codes use.
                    strRecommendation = context.getString (getErrorStringId ());
                    break;

                case RECOMMEND_REFRESH_CONTENT:
                    strRecommendation = context.getString (R.string.txt_reco_refresh_content);
                    break;

                case RECOMMEND_FIX_DRM:
                    strRecommendation = context.getString (R.string.txt_reco_fix_drm);
                    break;

                case RECOMMEND_GOTO_BROWSER:
                    strRecommendation = context.getString (R.string.txt_reco_goto_browser);
                    break;

                case RECOMMEND_REBOOT:
                    strRecommendation = context.getString (R.string.txt_reco_reboot);
                    break;

                case RECOMMEND_CONTACT_SUPPORT:
                    strRecommendation = context.getString (R.string.txt_reco_contact_supoort);
                    break;

                default:
                    strRecommendation = context.getString (R.string.txt_reco_try_again);
                    break;
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
        }

        return strRecommendation;
    }

    /**
     * Picks the message from the SDK's proxy setting, so every call creates and destroys an
     * Engine.
     */
    public static int getErrorStringId() {
        if (isHttpProxyEnabled(null, null) == true) {
            return R.string.err_no_network_to_download;
        } else {
            return R.string.err_mobiledata_disable;
        }
    }

    /**
     * Checks membership in a fixed set of SDK codes. Any other code, including 0, counts as not
     * network-related.
     */
    public static boolean isNetworkErrorCode(final int code) {
        if (code == -101202 || 
            code == -100363 || 
            code == -20414 || 
            code == -20413 || 
            code == -10614 || 
            code == -10613 || 

            code == -100067 ||
            code == -100066 ||
            code == -100065 ||
            code == -100064 ||
            code == -100063 ||
            code == -100062 ||
            code == -100061 ||
            code == -100060 ||
            code == -55200 ||
            code == -55201 ||
            code == -55202) {
            return true;
        }

        return false;
    }

    public static ReaderModel getResponseHolder () {
        if (sessionState == null) {
            sessionState = new ReaderModel();
        }
        return sessionState;
    }

    /**
     * The action is the package name with "ActionDrmException" appended directly, with no
     * separator, so receivers must register that exact string. initializeMarlin calls this with
     * the parsed error code, which may be 0.
     */
    public static void sendDrmExceptionBroadcast(final Context context, final int eId) {
        Intent intent = new Intent(context.getPackageName() + "ActionDrmException");
        intent.putExtra("drm_exception", 1);
        intent.putExtra("drm_error_code", eId);
        context.sendBroadcast(intent);
    }

    /**
     * Returns false only when the key-space property is read and differs from "PRODUCTION-KEYS".
     * If reading it throws, the method returns true.
     */
    public static boolean isProductionKeys()
    {
        try {
            final String keySpace = (String)Runtime.getProperty(Runtime.Property.KEY_SPACE);
            if ("PRODUCTION-KEYS".equals(keySpace) == false) {
                Logger2.warn();
                return false;
            }
        } catch (ErrorCodeException ece) {
            Logger2.logException(ece);
        }

        return true;
    }

    //////////////////////////////////////////////////////////////////////////

    // LicenseStore ライセンス有無確認
    // return true  have license
    // return false no license
    public final boolean checkLicense(final String contentsId)
    {
        // A license counts as present when Runtime.checkLicense returns without throwing; any
        // ErrorCodeException means none. Returns false when shutting down or when the id is null.
        Logger2.trace();
        Logger2.info();

        boolean result = false;

        if (shuttingDown == false) {
            if (contentsId != null) {
                try {
                    Runtime.checkLicense(contentsId);
                    result = true;
                    Logger2.info();
                } catch (ErrorCodeException ece) {
                    ece.getMessage();
                    Logger2.info();
                }
            }
        }

        return result;
    }

    // license削除
    public final void removeLicense(final String contentsId) throws DrmException
    {
        // Only the first license found for the contents id is removed.
        try {
            final LicenseStore store = new LicenseStore();
            final License[] entries = store.findLicensesByContentIds(new String[] {contentsId});
            if (entries != null && entries.length > 0)
            {
                store.removeLicense(entries[0].getId());
            }
            store.close();
        } catch (ErrorCodeException ece) {
            // The failing step is recorded before reporting so the crash keys name it. The caller
            // gets the formatted text with a code of 0.
            lastStep = DrmErrorCode.LicenseStore_removeLicense;
            MarlinManager.recordWasabiException(ece, null);
            final String strRecommendation = formatErrorWithRecommendation(ece);
            throw new DrmException(strRecommendation, 0);
        }
    }

    // broadband 登録有無確認
    public final boolean acquireRegistration() throws DrmException {
        // Cleared first so that a message from an earlier call cannot fail this one.
        pendingErrorMessage = null;

        if (shuttingDown == true) {
            return false;
        }

        logMessage("marlinAcquireRegistration: call");

        Engine  engine = null;
        boolean isRegistered = false;

        try {
            engine = new Engine ();

            // Type 0 requests the registration token with no parameters. A null token, returned
            // while shutting down, skips processing and yields false.
            String token = requestServiceToken (0, null);
            if (token != null) {
                engine.addTransactionListener (new DrmTransactionListener (MarlinManager.this));
                engine.processServiceToken (token);

                // The token is parsed only after the engine has processed it, to get the service
                // and user ids to look up.
                final HashMap map = parseTokenParameters (token);
                final String thisServiceId  = (String) map.get (broadbandServiceIdKey);
                final String thisUserId     = (String) map.get (uidKey);

                // Both conditions are needed: no error was set during processing, and the engine
                // lists this device as registered for the parsed service and user.
                isRegistered = pendingErrorMessage == null && isDeviceRegistered (thisServiceId, thisUserId);
                if (isRegistered == true) {
                    // The ids are stored only on success; setState(READY_TO_LICENSE) later saves
                    // them to preferences.
                    serviceId = thisServiceId;
                    userId    = thisUserId;
                }
            }

        } catch (ErrorCodeException ece) {
            logMessage("marlinAcquireRegistration: ErrorCodeException");
            ece.toString();
            Logger2.error ();

            lastStep = DrmErrorCode.Engine_processServiceToken_BB;
            MarlinManager.recordWasabiException(ece, null);

            throw new DrmException (formatErrorWithRecommendation (ece), 0);

        } catch (NullPointerException npe) {
            // A NullPointerException is turned into a DrmException carrying its text, so callers
            // only handle DrmException.
            final String strMessage = npe.toString ();
            Logger2.error ();

            throw new DrmException (strMessage, 0);

        } catch (DrmException de) {
            logMessage("marlinAcquireRegistration: DrmException");

            throw de;

        } finally {
            if (engine != null) {
                // Each Engine is destroyed on every path, including when an exception is thrown.
                engine.destroy ();
            }

            // a message set by the transaction listener takes precedence
            if (pendingErrorMessage != null) {
                // An exception thrown here replaces both the return value and any DrmException
                // already being thrown from the catch blocks.
                throw new DrmException(pendingErrorMessage, 0);
            }
        }

        logMessage("marlinAcquireRegistration: return " + isRegistered);
        return isRegistered;
    }

    public static boolean needsBroadbandRegistration() {
        // True only while the saved "marlin_bb_registed" flag is false and the account status is
        // CORRECT_ACCOUNT; setState(READY_TO_LICENSE) sets the flag.
        final AccountInfo   manager = AccountInfo.INSTANCE;
        manager.load ();
        ShelfStorage.getInstance ();
        final boolean isRegisted = PreferenceManager2.getInstance ().getBoolean ("marlin_bb_registed", false, PreferenceKey.DRM_LICENSE_PREFERNCE);

        return isRegisted == false && manager.getAccountStatus() == AccountStatus.CORRECT_ACCOUNT;
    }

    public static boolean isDeviceRegistered(final String serviceId, final String userId) {
        // An empty service or user id gives false at once, without creating an Engine.
        if (StringUtil.isEmpty(serviceId) || StringUtil.isEmpty(userId) == true) {
            Logger2.info();

            logMessage("checkMarlinBBRegister: return false: ServiceId:" + serviceId + " Uid:" + userId);
            return false;
        }

        boolean isRegistered = false;

        Engine engine = null;
        try {
            engine = new Engine();

            // Searches the engine's services for the service id, then that service's users for the
            // user id. A missing service or user leaves the result false.
            Service[] services = engine.getServices();

            outerLoop:
            for (Service service : services) {
                if (serviceId.equals(service.getUid())) {
                    User[] users = service.getUsers();

                    for (User user : users) {
                        if (userId.equals(user.getUid())) {
                            isRegistered = user.isDeviceRegistered();
                            break outerLoop;
                        }
                    }

                    // only the first matching service is checked
                    break outerLoop;
                }
            }
        } catch (ErrorCodeException ex) {
            // SDK errors are logged and the result stays false, so a failed lookup looks the same
            // as an unregistered device.
            final String strMessage = ex.getLocalizedMessage();
            Logger2.warn();

            logMessage("checkMarlinBBRegister: error: " + strMessage);
        } finally {
           if (engine != null) {
               engine.destroy ();
           }
        }

        Logger2.info ();

        return isRegistered;
    }

    /**
     * Attributes of ConfigurationInfo become entries, and text inside LinkAcquisition is stored
     * under its element's name. For example, <ConfigurationInfo
     * broadbandServiceId="S"/><LinkAcquisition><Uid>U</Uid></LinkAcquisition> gives
     * broadbandServiceId=S and Uid=U. A later duplicate name overwrites an earlier one.
     */
    public static HashMap parseTokenParameters(final String strToken) {
        HashMap map = new HashMap();

        // Null or empty input returns an empty map without creating a parser.
        if (StringUtil.isEmpty (strToken) == true) {
            return map;
        }

        try {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(new StringReader(strToken));

            int  eventType  = pullParser.getEventType();
            int  linkCount  = 0;
            String name = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (configTag.equals(pullParser.getName())) {
                            for (int index = 0; index < pullParser.getAttributeCount(); index++) {
                                map.put(pullParser.getAttributeName(index), pullParser.getAttributeValue(index));
                            }
                        } else if (linkTag.equals(pullParser.getName())) {
                            linkCount++;
                        }

                        // Element names are tracked only inside a LinkAcquisition block. Text
                        // directly inside that element is stored under "LinkAcquisition" itself.
                        if (linkCount != 0) {
                            name = pullParser.getName();
                        }

                        break;
                    case XmlPullParser.TEXT:
                        if (linkCount != 0 && name != null) {
                            map.put(name, pullParser.getText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (linkCount != 0) {
                            name = null;
                        }

                        // Closing LinkAcquisition ends the block, so text in later elements is
                        // ignored.
                        if (linkTag.equals(pullParser.getName())) {
                            linkCount = 0;
                        }
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (IOException ex) {
            // On a parse or read error, the entries collected so far are returned.
            Logger2.logException(ex);

            final String strMessage = ex.getMessage();
            logMessage("parseMarlinBBToken: IOException: " + strMessage);
        } catch (XmlPullParserException ex) {
            Logger2.logException(ex);

            final String strMessage = ex.getMessage();
            logMessage("parseMarlinBBToken: XmlPullParserException: " + strMessage);
        }

        return map;
    }

    // 初期化
    public final void initialize(final Context context) throws ErrorCodeException {
        // Returns early once it has succeeded. The flag is set only after Runtime.initializeEx
        // returns, so a failed attempt can be retried.
        if (initialized == true) {
            return;
        }

        logMessage("marlinInitialize: call");

        final AccountInfo   manager = AccountInfo.INSTANCE;
        manager.load ();

        String userId = null;
        // An empty account user id is passed to the runtime as null.
        if (StringUtil.isEmpty (manager.getUserId()) != true) {
            userId = manager.getUserId();
        }

        isProductionKeys();

        // lastStep is set before each SDK call, so crash reports for an exception thrown here name
        // the step that failed.
        lastStep = DrmErrorCode.Runtime_setProperty;
        Runtime.setProperty (Runtime.Property.ROOTED_OK, Boolean.TRUE);

        File localDirectory = new File (StorageUtil.getDataDirPath (context), storageDirName);
        lastStep = DrmErrorCode.Runtime_InitializeEx;
        Runtime.initializeEx (localDirectory.getAbsolutePath (), userId);

        // An account without a user id is stored as "" rather than null. resetMarlin treats null
        // as "no runtime for any account".
        accountId = (userId == null) ? "" : userId;
        initialized = true;

        logMessage("marlinInitialize: return");
    }

    public final void setCallSource(LoginSource source) {
        lastCall = source;
    }

    /**
     * Polls tryAcquire, sleeping 200 ms between tries, and stops once a permit is taken or after
     * 101 sleeps. Interruptions are logged and end the wait. The finally block releases one permit
     * in every case.
     */
    public static void waitForLock()
    {
        final Semaphore semaphore = lockSemaphore;
        try {
            for (int retry = 0; !semaphore.tryAcquire(); retry++) {
                if (retry <= maxRetries) {
                    Thread.sleep(sleepMillis);
                    Logger2.info ();
                } else {
                    break;
                }
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
        } finally {
            semaphore.release();
        }
    }

    // true when another process or thread already holds the lock file
    public static boolean tryLockInitialize(final Context context)
    {
        // The lock is taken and released at once, so this only checks whether someone else holds
        // it. The file is created if absent. An IOException or similar gives false, so
        // initialization goes ahead.
        boolean isLocked = false;

        FileOutputStream fos = null;
        try {
            FileLock lock = null;

            File lockFile = new File(StorageUtil.getDataDirPath (context), lockFileName);

            if (lockFile.exists() == false) {
                lockFile.createNewFile();
            }

            final FileOutputStream fout = new FileOutputStream(lockFile);
            fos = fout;
            lock = fout.getChannel().tryLock(); // not waiting

            if (lock == null) {
                isLocked = true;
            } else {
                lock.release();
                isLocked = false;
            }
        } catch (OverlappingFileLockException ex) {
            // A Java FileLock throws this when the same JVM already holds an overlapping lock on
            // the file.
            isLocked = true;
        } catch (Exception ex) {
            Logger2.logException(ex);
        } finally {
            // Closing the stream also closes its channel, which releases any lock still held on
            // it.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    Logger2.logException (ex);
                }
                fos = null;
            }
        }

        return isLocked;
    }

    // 端末登録
    public final void broadBandRegistration(final Context context) throws DrmException {
        // With a null context the online check is skipped. When offline, the method returns
        // without changing the state.
        if (shuttingDown) return;

        logMessage("marlinBroadBandRegistration: call");

        if (context != null) {
            if (DeviceUtil.isOnline (context) == false) {
                logMessage("marlinBroadBandRegistration: return network is not connected");

                return;
            }
        }

        // Marks registration in progress. It ends in READY_TO_LICENSE when registered, or
        // READY_TO_BB_LICENSE when not registered or on failure.
        setState(MarlinState.REGISTER_BB_LICENSE);
        try {
            if (acquireRegistration() == true) {
                setState(MarlinState.READY_TO_LICENSE);
            } else {
                setState(MarlinState.READY_TO_BB_LICENSE);
            }
        } catch (DrmException de) {
            // The state is reset before rethrowing so callers never see REGISTER_BB_LICENSE left
            // behind after an error.
            setState(MarlinState.READY_TO_BB_LICENSE);

            throw de;
        }

        logMessage("marlinBroadBandRegistration: return");

        return;
    }
    
    // 端末登録
    public final void personalize() throws ErrorCodeException {
        if (shuttingDown == true) {
            return;
        }

        logMessage("marlinPersonalize: call");

        Engine engine = null;
        try {
            // Personalization runs only if the engine reports it has not been done yet, so calling
            // this again is cheap.
            engine = new Engine();

            if (engine.isPersonalized() == false) {
                engine.personalize(null);
            }

        } catch (ErrorCodeException e) {
            // Unlike initialize, lastStep is set only after this step fails.
            lastStep = DrmErrorCode.Engine_personalize;
            throw e;

        } catch (NullPointerException npe) {
            throw npe;

        } finally {
            if (engine != null) {
                engine.destroy();
            }
        }

        logMessage("marlinPersonalize: return");

        return;
    }

    // storage削除
    public final void resetStorage() {
        // Deletes the SDK's storage directory tree. The state becomes RESET_TO_LICENSE even when
        // the directory property cannot be read, and initializeMarlin uses that state to send a
        // broadcast.
        try {
            final String storageDirPath = (String)Runtime.getProperty(Runtime.Property.STORAGE_DIRECTORY);

            File file = new File (storageDirPath);
            deleteRecursively (file);
        } catch (ErrorCodeException ece) {
            ece.toString();
            Logger2.error ();
        }

        setState (MarlinState.RESET_TO_LICENSE);
    }

    /**
     * Only DCF content waits for the DRM state. A null type and any other type return true at
     * once.
     */
    public static boolean isDrmTypeReady(final BookTitleModel.DRM drm_type) {
        if (drm_type != null) {
            switch (drm_type) {
                case DCF:
                    if (getState() != MarlinState.READY_TO_BB_LICENSE &&
                            getState() != MarlinState.READY_TO_LICENSE) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Returns the SDK's "HttpProxyEnabled" flag. An SDK error, or a missing property that fails to
     * unbox, is logged and gives false.
     */
    public static boolean isHttpProxyEnabled(final String host, final Integer port) {
        boolean isEnabled = false;

        Engine engine = null;
        try {
            engine = new Engine ();

            isEnabled = (Boolean) engine.getProperty("HttpProxyEnabled");

            if (host != null && port != null) {
                String  HttpProxyHostname   = (String)  engine.getProperty ("HttpProxyHostname");
                Integer HttpProxyPort       = Integer.getInteger (engine.getProperty ("HttpProxyPort").toString ());
            }

        } catch (ErrorCodeException ece) {
            ece.toString();
            Logger2.error ();

        } catch (NullPointerException npe) {
            npe.toString();
            Logger2.error ();

        } finally {
            if (engine != null) {
                engine.destroy ();
            }
        }

        return isEnabled;
    }

    public final void setupProxy() throws DrmException {
        if (shuttingDown) {
            return;
        }

        logMessage("setMarlinProxyManager: call");

        // The proxy comes from JVM system properties. An empty host, or a port that is empty or
        // "0", counts as no proxy.
        String proxyHost = System.getProperty("http.proxyHost", null);
        if (StringUtil.isEmpty(proxyHost) == true) {
            proxyHost = null;
        }

        String proxyPortValue = System.getProperty("http.proxyPort", null);
        if (StringUtil.isEmpty(proxyPortValue) == true || "0".equals(proxyPortValue) == true) {
            proxyPortValue = null;
        }

        try {
            if (proxyHost == null || proxyPortValue == null) {
                // With no proxy configured, the SDK proxies are cleared only if the SDK currently
                // has one enabled.
                if (isHttpProxyEnabled (null, null) == true) {
                    ProxyManager.setHttpProxy(null, 0);
                    ProxyManager.setHttpsProxy(null, 0);
                }
            } else {
                logMessage("setup Proxy:" + proxyHost + " Port:" + proxyPortValue);
                if (isHttpProxyEnabled ("none", 0) == true && proxyHost.equals("none") == true && proxyPortValue.equals(Integer.toString(0)) == true) {
                    // nothing to change
                } else {
                    // A port that is not numeric throws NumberFormatException, which is not caught
                    // here.
                    int proxyPort = Integer.parseInt(proxyPortValue);
                    ProxyManager.setHttpProxy(proxyHost, proxyPort);
                    ProxyManager.setHttpsProxy(proxyHost, proxyPort);
                }
            }
        } catch (ErrorCodeException ece) {
            // ProxyManager failures are recorded and rethrown as a DrmException with formatted
            // text.
            lastStep = DrmErrorCode.ProxyManager_setHttpProxy;
            MarlinManager.recordWasabiException(ece, null);
            final String strRecommendation = formatErrorWithRecommendation(ece);
            throw new DrmException(strRecommendation, 0);
        }

        logMessage("setMarlinProxyManager: return");

        return;
    }

    public static boolean isStateAfterNoState() {
        // Compares state ids with the NO_STATE id, so the ids given to MarlinState define which
        // states count as before or after it.
        return MarlinState.valueOf(getState().getId()).getId() > MarlinState.NO_STATE.getId();
    }

    public static boolean isStateBeforeNoState() {
        return MarlinState.valueOf(getState().getId()).getId() < MarlinState.NO_STATE.getId();
    }

    public static boolean isResetState() {
        // True only after resetStorage has run, which initializeMarlin checks before sending its
        // broadcast.
        return MarlinState.valueOf(getState().getId()) == MarlinState.RESET_TO_LICENSE;
    }

    // 初期化状態
    public final boolean isInitialized() {
        return initialized;
    }

    ///////////////////////////////////////////////////////////////////////////
    // クラッシュレポート
    ///////////////////////////////////////////////////////////////////////////
    public static final void logMessage(final String msg) {
        // Crashlytics failures are ignored, so logging can never break the DRM flow.
        try {
            FirebaseCrashlytics.getInstance().log(msg);
        } catch (Exception ex) {
        }
    }

    /**
     * Adds the step, entry point and network keys before a report is recorded. The two network
     * keys are set only when the application context exists; any failure is ignored.
     */
    public final void reportCrashlyticsKeys() {
        try {
            // The keys store enum ordinals, so reordering DrmErrorCode, LoginSource or CrashType
            // changes what earlier reports mean.
            FirebaseCrashlytics.getInstance().setCustomKey("base", lastCall.ordinal());
            FirebaseCrashlytics.getInstance().setCustomKey("call", lastStep.ordinal());

            Context context = MainApplication.appContext;
            if (context != null) {
                FirebaseCrashlytics.getInstance().setCustomKey("online", DeviceUtil.isOnline(context));
                FirebaseCrashlytics.getInstance().setCustomKey("net", DeviceUtil.getNetworkType(context));
            }

        } catch (Exception ex) {
        }
    }

    public static final void recordListenerException(final DataException e, final int eId) {
        try {
            // Sets the code and type keys, then the common keys, and records the exception.
            // lastErrorCode changes only if all of that succeeds.
            FirebaseCrashlytics.getInstance().setCustomKey("code", eId);
            FirebaseCrashlytics.getInstance().setCustomKey("type", CrashType.MARLIN_LISTENER.ordinal());

            MarlinManager.getInstance().reportCrashlyticsKeys();
            FirebaseCrashlytics.getInstance().recordException(e);

            lastErrorCode = eId;
        } catch (Exception ex) {
            Logger2.logException(ex);
        }
    }

    public static final void recordException(final ErrorCodeException ece) {
        recordWasabiException(ece, null);
    }

    /**
     * Attaches the SDK code, type, recommendation id and texts, and the content path when given,
     * then records the exception. Any failure along the way is logged instead of thrown.
     */
    public static final void recordWasabiException(final ErrorCodeException ex, final String contentsPath) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey ("code", ex.getErrorCode ());
            FirebaseCrashlytics.getInstance().setCustomKey ("type", CrashType.MARLIN_EXCEPTION.ordinal ());

            MarlinManager.getInstance().reportCrashlyticsKeys();

            String strRecommendationText = ex.getExplanation().getRecommendationText();
            FirebaseCrashlytics.getInstance().setCustomKey("recommendation", RecommendationType.valueOf(strRecommendationText).getId());

            FirebaseCrashlytics.getInstance().setCustomKey("txt", ex.getExplanation().getText());

            FirebaseCrashlytics.getInstance().setCustomKey("recotxt", strRecommendationText);

            if (StringUtil.isEmpty (contentsPath) == false) {
                // コンテンツパスを追加
                FirebaseCrashlytics.getInstance().setCustomKey("contentspath", contentsPath);
            }

            FirebaseCrashlytics.getInstance().recordException(ex);

            lastErrorCode = ex.getErrorCode();
        } catch (Exception ex2) {
            Logger2.logException(ex2);
        }
    }

//////////////////////////////////////////////////////////////////////////
    public final void setState (MarlinState state) {
        // Stores the new state first, then runs side effects for that state, which may replace it
        // again.
        state.toString ();
        Logger2.info ();

        MarlinManager.state = state;

        final AccountInfo manager = AccountInfo.INSTANCE;
        switch (MarlinManager.state) {
            // For a correct account that has not been marked yet, saves the registered flag and
            // the current service and user ids, committing each one. Later,
            // needsBroadbandRegistration returns false and initializeMarlin reloads these ids.
            case READY_TO_LICENSE: {
                manager.load ();

                ShelfStorage.getInstance ();
                final PreferenceManager2 editor = PreferenceManager2.getInstance ();
                final PreferenceKey name = PreferenceKey.DRM_LICENSE_PREFERNCE;

                if (editor.getBoolean ("marlin_bb_registed", false, name) == false
                        && manager.getAccountStatus() == AccountStatus.CORRECT_ACCOUNT) {
                    ShelfStorage.getInstance ();
                    PreferenceManager2.getInstance ().putBoolean ("marlin_bb_registed", true, name);
                    PreferenceManager2.getInstance ().commit (name);

                    ShelfStorage.getInstance ();
                    PreferenceManager2.getInstance ().putString ("marlin_bb_service_id", serviceId, name);
                    PreferenceManager2.getInstance ().commit (name);

                    ShelfStorage.getInstance ();
                    PreferenceManager2.getInstance ().putString ("marlin_bb_user_id", userId, name);
                    PreferenceManager2.getInstance ().commit (name);
                }

                break;
            }

            case READY_TO_BB_LICENSE:
                manager.load ();
                AccountStatus status = manager.getAccountStatus();
                // An account with status NOT_REGISTERED needs no broadband registration, so the
                // state moves straight to READY_TO_LICENSE.
                if (status == AccountStatus.NOT_REGISTERED) {
                    MarlinManager.state = MarlinState.READY_TO_LICENSE;
                    MarlinManager.state.toString ();
                    Logger2.info ();
                    return;
                }
                break;

            case NO_STATE:
                // Clearing this makes the next initialize call run the runtime setup again after a
                // shutdown.
                initialized = false;
                // falls through
            case RESET_TO_LICENSE:
            case FAILED_TO_LICENSE:
                accountId = null;
                break;

            default:
                break;
        }
    }

    public static void deleteRecursively(final File file) {
        // Deletes depth-first, the children before their directory. Failed deletes are ignored.
        if (file != null && file.exists() == true) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int index = 0; index < files.length; index++) {
                    deleteRecursively(files[index]);
                }
                file.delete();
            }
        }
    }

    // 初期化
    public final void resetMarlin(final Context context, final String userId) {
        // If the runtime already runs for the account's current user id, nothing is reset.
        final AccountInfo   manager = AccountInfo.INSTANCE;
        manager.load ();

        if (accountId != null) {
            if (accountId.equals (manager.getUserId()) == true) {
                manager.getUserId ();
                Logger2.info ();

                return;
            }
        }

        // Set before waiting so operations that start meanwhile return early.
        // startInitializeMarlin clears it again.
        shuttingDown = true;
        // Waits only if the state has moved past NO_STATE.
        if (MarlinManager.getInstance ().isStateAfterNoState() == true) {
            MarlinManager.getInstance().waitForLock();
        }

        // shutdown
        try {
            // The state becomes NO_STATE even when shutdown fails, which also clears `initialized`
            // and `accountId`.
            Runtime.shutdown();
        } catch (ErrorCodeException ex) {
            ex.getLocalizedMessage();
            Logger2.warn();

            lastStep = DrmErrorCode.Runtime_shutdown;

            MarlinManager.recordWasabiException(ex, null);
        } finally {
            setState (MarlinState.NO_STATE);
        }

        // remove the user's database files
        if (StringUtil.isEmpty (userId) == false) {
            try {
                // The storage directory is read after shutdown, and only this user's database
                // files are deleted; see dbNames for the names.
                String storagePath = (String)Runtime.getProperty (Runtime.Property.STORAGE_DIRECTORY);
                StringBuilder builder = new StringBuilder ();
                builder.append (".");

                if (StringUtil.isEmpty (userId) == false) {
                    builder.append (userId + ".");
                }

                if (isProductionKeys() == false) {
                    builder.append (testSdkTag + ".");
                }

                for (int index = 0; index < dbNames.length; index += 1) {
                    File dbFile = new File (storagePath, dbNames[index] + builder + dbSuffixes[index]);
                    if (dbFile.exists () == true && dbFile.isFile ()) {
                        dbFile.delete ();
                    }
                }
            } catch (ErrorCodeException e) {
                e.toString();
                Logger2.error ();
            }
        }

        // Restarts initialization for the new account after the reset.
        startInitializeMarlin (context);
    }

    public final void startInitializeMarlin (final Context context) {
        // If the lock file is held, returns without clearing shuttingDown.
        if (tryLockInitialize (context) == true) {
            logMessage("startInitializeMarlin: return isInitializing is true");
            return;
        }

        shuttingDown = false;
        // A background thread starts only from NO_STATE, so calls made while initialization is
        // underway do nothing more.
        if (getState() == MarlinState.NO_STATE) {
            logMessage("startInitializeMarlin: call " + MarlinManager.getState ().toString ());

            setState(MarlinState.PRE_INITIALIZE);
            Runnable runnable = new SyncRunnable(5, this, context);
            final Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * Runs setup in order, updating the state at each step: runtime, proxy, personalization, then
     * broadband registration. shuttingDown is checked between steps. The catch blocks use the
     * current state to choose between a storage reset and FAILED_TO_LICENSE.
     */
    public final void initializeMarlin(final Context context) {
        boolean   reset   = false;
        boolean   result  = false;
        int errorCode = 0;

        logMessage("initializeMarlin: call");

        setState(MarlinState.SETUP_INITIALIZE);

        final AccountInfo   manager = AccountInfo.INSTANCE;
        manager.load ();
        ShelfStorage.getInstance ();
        // The saved broadband ids, "" when none, are loaded before setup so isDeviceRegistered can
        // check them later.
        serviceId   = PreferenceManager2.getInstance ().getString ("marlin_bb_service_id", "", PreferenceKey.DRM_LICENSE_PREFERNCE);
        ShelfStorage.getInstance ();
        userId      = PreferenceManager2.getInstance ().getString ("marlin_bb_user_id", "", PreferenceKey.DRM_LICENSE_PREFERNCE);

        try {
            lastCall = LoginSource.DrmLicenseManager_initializeMarlin;

            // initialize wasabi sdk runtime
            initialize(context);

            setState(MarlinState.SETUP_PROXY);

            // set proxy manager
            setupProxy();

            setState(MarlinState.SETUP_PERSONALIZE);

            // personalize / resister device
            if (shuttingDown == true) {
                return;
            }

            personalize();
            setState(MarlinState.READY_TO_BB_LICENSE);

            if (shuttingDown == true) {
                return;
            }

            // broad band registration
            if (MarlinManager.needsBroadbandRegistration() == true) {
                broadBandRegistration(context);
            } else {
                if (manager.getAccountStatus() == AccountStatus.CORRECT_ACCOUNT) {
                    if (isDeviceRegistered (serviceId, userId) == false) {
                        ShelfStorage.getInstance ();
                        ShelfStorage.resetMarlinRegistration ();

                        broadBandRegistration(context);
                    } else {
                        setState(MarlinState.READY_TO_LICENSE);
                    }
                } else {
                    setState(MarlinState.READY_TO_LICENSE);
                }
            }

            // Reports success only when no shutdown began during setup.
            result = shuttingDown == false;
        } catch (NullPointerException npe) {
            setState(MarlinState.FAILED_TO_LICENSE);
        } catch (ErrorCodeException ece) {
            logMessage("initializeMarlin: catch ErrorCodeException");

            errorCode = ece.getErrorCode();

            ece.getLocalizedMessage();
            Logger2.warn();

            MarlinManager.recordWasabiException(ece, null);

            // These SDK codes lead to a storage reset only when they come from runtime
            // initialization.
            if (state == MarlinState.SETUP_INITIALIZE) {
                switch (ece.getErrorCode()) {
                case -55003:
                case -55004:
                case -55005:
                case -55007:
                    reset = true;
                    break;
                }
            }

            // Storage is reset for those codes and for any personalization error. Any other SDK
            // error sets FAILED_TO_LICENSE.
            if (reset == true) {
                resetStorage();
            } else if (state != MarlinState.SETUP_PERSONALIZE) {
                setState(MarlinState.FAILED_TO_LICENSE);
            } else {
                resetStorage();
            }
        } catch (DrmException de) {
            logMessage("initializeMarlin: catch DrmException");

            final String strMessage = de.getMessage();
            // The network error text leaves the state as broadBandRegistration set it. Other
            // messages fail licensing; when parsing succeeds, the code is taken from the second
            // word, e.g. "エラー： 42 text" gives 42.
            if (networkErrorMessage.equals(strMessage) != true) {
                try {
                    if (StringUtil.isEmpty (strMessage) == false) {
                        ArrayList<String> list = new ArrayList<String> ();

                        final String[] strings = strMessage.split ("\\p{javaWhitespace}");

                        for (String s : strings) {
                            if (s.length () > 0) {
                                list.add (s);
                            }
                        }

                        // the error code is the second word of the message
                        if  (list.size () > messageIndex) {
                            errorCode = Integer.parseInt (list.get (messageIndex));
                        }
                    }
                } catch (NumberFormatException nfe) {
                    // 数値でない場合は 0 のまま
                } finally {
                    setState(MarlinState.FAILED_TO_LICENSE);
                }
            }
            try {
                FirebaseCrashlytics.getInstance().recordException(de);
            } catch (Exception ex) {
                Logger2.logException (ex);
            }
        } finally {
            // Broadcasts only after a storage reset. The code is 0 unless it came from an SDK
            // exception.
            if (isResetState() && context != null) {
                sendDrmExceptionBroadcast (context, errorCode);
            }
        }

        logMessage("initializeMarlin: return " + result);
    }

    /**
     * Fetches a license token for the title, lets the engine process it, then asks whether the
     * license is now stored. Processing errors are thrown as DrmException after the engine is
     * destroyed. Returns false when shutting down, when an id is empty, or when no token comes
     * back.
     */
    public final boolean checkTitleLicense(final String titleId, final String volNo, final boolean isSample, final boolean isPromotion) throws DrmException
    {
        if (shuttingDown == true) {
            return false;
        }

        if (StringUtil.isEmpty (titleId) == true || StringUtil.isEmpty (volNo) == true) {
            return false;
        }

        // The request flags are sent as "1"/"0" strings; read_type is always "1".
        HashMap map = new HashMap ();
        map.put("title_id", titleId);
        map.put("vol_no",   volNo);
        map.put("read_type", "1");
        map.put("sample_flg",  isSample    ? "1" : "0");
        map.put("promo_flg",  (isPromotion ? "1" : "0"));

        String token = requestServiceToken (1, map);

        // These keys are set before processing, so any crash report recorded later carries the
        // title.
        FirebaseCrashlytics.getInstance().setCustomKey ("title_id", titleId);
        FirebaseCrashlytics.getInstance().setCustomKey ("vol_no",   volNo);
        FirebaseCrashlytics.getInstance().setCustomKey ("sample",   isSample);

        if (token != null) {
            // The proxy is applied again before the engine contacts the network; its DrmException
            // reaches the caller.
            setupProxy ();

            if (shuttingDown == false) {
                pendingLicenseError = null;

                if (shuttingDown == false) {
                    Engine engine = null;
                    try {
                        engine = new Engine();

                        engine.addTransactionListener (new LicenseTransactionListener (MarlinManager.this, isSample));
                        engine.processServiceToken(token);
                    } catch (ErrorCodeException ece) {
                        lastStep = DrmErrorCode.Engine_processServiceToken;
                        MarlinManager.recordWasabiException (ece, null);
                        pendingLicenseError = formatErrorWithRecommendation (ece);
                    } finally {
                        if (engine != null) {
                            engine.destroy();
                        }

                        // Thrown after the engine is destroyed, so no engine is left alive on
                        // failure.
                        if (pendingLicenseError != null) {
                            throw new DrmException (pendingLicenseError, 0);
                        }
                    }
                }
            }

            // Looks up the sample flag's contents id, matching how buildContentsId was given
            // isSample.
            return checkLicense (buildContentsId (titleId, volNo, isSample));
        }

        return false;
    }

    /**
     * Type 0 asks for the registration token and type 1 for a title license token, with parameters
     * in map. The shared response holder reports API errors, which become the network error text;
     * the caller then sees a DrmException rather than a null token.
     */
    public final String requestServiceToken(final int type, final HashMap map) throws DrmException
    {
        if (shuttingDown == true) {
            return null;
        }

        String token = null;
        final ReaderModel holder = MarlinManager.getResponseHolder();

        try {
            BookApi.getInstance ();
            token = BookApi.fetchLicenseToken (holder, type, map);
            if (holder.ready == true) { // error
                ErrorReporter.reportError (MarlinManager.getResponseHolder ().response.getErrorCode ());
                throw new DrmException (MarlinManager.networkErrorMessage, 0);
            }
        } catch (ApiException ae) {
            ae.toString();
            Logger2.error ();

            // API failures give the proxy-dependent network message.
            final Context context = MainApplication.appContext;
            throw new DrmException (context.getString (MarlinManager.getErrorStringId ()), 0);

        } catch (IOException e2) {
            Logger2.logException(e2);

            String strException = null;

            final Context context = MainApplication.appContext;

            // An I/O failure on a promotion request gets the promotion-specific message; all other
            // requests get the network message.
            if (map != null && BookTitleModel.PromoFlg.PROMOTION.getValue().equals (map.get ("promo_flg"))) {
                strException = context.getString (R.string.err_notice_dialog_promotion);
            } else {
                strException = context.getString (MarlinManager.getErrorStringId ());
            }

            throw new DrmException (strException, 0);

        }

        return token;
    }

}
