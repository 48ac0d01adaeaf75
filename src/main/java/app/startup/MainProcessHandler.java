/*
 * Handler for the onboarding screen whose mode selects one of three behaviors. Mode 0 handles the
 * end of a worker run: what 1 shows a blocking alert, and any other value starts the table update.
 * Mode 1 opens the shelf. Any other mode works as a two-step barrier: messages with what 1 and 2
 * set firstReady and secondReady. Only when both are set does it pick a ShelfOrigin from the
 * launch URI, a web page URL or push data, start BSFragmentComposeActivity, and reset both flags.
 */
package app.startup;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.alert.AlertDialogFactory;
import app.dialog.SearchKeyListener;
import app.display.Logger2;
import app.helper.PreferenceEditor;
import app.prefs.LockSettings;
import app.prefs.ReadingState;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

import freereadhistory.CancelClickListener;

import jp.telbevo.reader.shelf.ShelfInfo;
import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity;
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity;

import java.util.ResourceBundle;

public final class MainProcessHandler extends Handler {
    public final MainProcessComposeActivity activity;
    public final int mode;

    public MainProcessHandler(MainProcessComposeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        int i2 = mode;
        String titleId = null;
        MainProcessComposeActivity activity = this.activity;
        switch (i2) {
            case 0: {
                // The thread reference is cleared first, so the worker counts as finished whatever
                // the message says.
                activity.thread = null;
                final int what = message.what;
                // what 1 shows a non-cancelable alert whose only button uses CancelClickListener
                // mode 2; any other value, including the 0 of an empty Message, runs the table
                // update.
                if (1 == what) {
                    CancelClickListener listener = new CancelClickListener(this, 2);
                    String message2 = activity.getString(2131820661);
                    Logger2.trace();
                    AlertDialog.Builder builder = AlertDialogFactory.createBuilder(activity);
                    builder.setTitle(2131820660);
                    builder.setMessage(message2);
                    builder.setPositiveButton(2131820625, listener);
                    builder.setOnKeyListener(new SearchKeyListener(2));
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    activity.runTableUpdate();
                }
                break;
            }
            case 1:
                activity.readyShelf();
                break;
            default: {
                final int what2 = message.what;
                // Other what values set nothing and only re-check the pair, so the two steps may
                // report in either order.
                if (1 == what2) {
                    activity.firstReady = true;
                } else if (2 == what2) {
                    activity.secondReady = true;
                }
                // both steps must have reported before the shelf is opened
                if (activity.firstReady && activity.secondReady) {
                    ResourceBundle resources5 = StartupActivity.resources;
                    ShelfOrigin shelfOrigin = ShelfOrigin.NONE;
                    String volumeNo;
                    String orderGroup;
                    // From a launch URI, no title id and no volume number gives NONE, an order
                    // group gives MULTIPLE_DOWNLOAD_SHELF, a sample value of exactly "1" gives
                    // SAMPLE_SHELF, and a missing or other sample value gives DOWNLOAD_SHELF. For
                    // example, a title id with sample "1" and no order group opens SAMPLE_SHELF.
                    if (activity.schemaUri != null) {
                        String trim18 = resources5.getString("primarySample").trim();
                        String trim19 = resources5.getString("primaryQuery2").trim();
                        String trim20 = resources5.getString("primaryQuery3").trim();
                        String trim21 = resources5.getString("primaryQuery4").trim();
                        String sample = activity.schemaUri.getQueryParameter(trim18);
                        titleId = activity.schemaUri.getQueryParameter(trim19);
                        volumeNo = activity.schemaUri.getQueryParameter(trim20);
                        orderGroup = activity.schemaUri.getQueryParameter(trim21);
                        if (titleId == null && volumeNo == null) {
                            shelfOrigin = ShelfOrigin.NONE;
                        } else if (orderGroup != null) {
                            shelfOrigin = ShelfOrigin.MULTIPLE_DOWNLOAD_SHELF;
                        } else if (sample == null) {
                            shelfOrigin = ShelfOrigin.DOWNLOAD_SHELF;
                        } else if (sample.equals("1")) {
                            shelfOrigin = ShelfOrigin.SAMPLE_SHELF;
                        } else {
                            shelfOrigin = ShelfOrigin.DOWNLOAD_SHELF;
                        }
                    } else {
                        // Without a URI, a non-empty web page URL takes priority and opens STORE
                        // with no title, volume or order group.
                        String webPageUrl = activity.webPageUrl;
                        if (webPageUrl != null && !"".equals(webPageUrl)) {
                            shelfOrigin = ShelfOrigin.STORE;
                            volumeNo = null;
                            orderGroup = null;
                        } else if (activity.startPushFlag != 0) {
                            if (activity.shelfId != ShelfInfo.getInstance().getSampleShelfId()
                                    && activity.shelfId != ShelfInfo.getInstance().getRecommendShelfId()) {
                                if (activity.shelfId == ShelfInfo.getInstance().getFreeReadingShelfId()) {
                                    shelfOrigin = ShelfOrigin.FREE_READING;
                                } else {
                                    shelfOrigin = ShelfOrigin.DOWNLOAD_SHELF;
                                }
                            } else {
                                shelfOrigin = ShelfOrigin.SAMPLE_SHELF;
                            }
                            titleId = activity.titleid;
                            volumeNo = activity.volumeNo;
                            orderGroup = null;
                        } else {
                            shelfOrigin = ShelfOrigin.NONE;
                            volumeNo = null;
                            orderGroup = null;
                        }
                    }
                    // The local error file URL is saved before the finishing check, so it is
                    // stored even when no shelf is started.
                    String str = resources5.getString("baseLocalURL").trim()
                            + resources5.getString("errorFile").trim();
                    ReadingState readingstate = ReadingState.INSTANCE;
                    readingstate.lastUrl = str;
                    readingstate.saveLastUrl();
                    if (!activity.isFinishing()) {
                        // running is cleared only on the path that actually starts the shelf.
                        StartupActivity.running = false;
                        LockSettings locksettings = LockSettings.getInstance();
                        locksettings.load(activity);
                        // A stored password with the lock turned off turns the lock on and
                        // re-initializes ShelfInfo.
                        if (locksettings.hasPassword() && !locksettings.lockEnabled) {
                            locksettings.setLockEnabled(activity, true);
                            ShelfInfo.initialize(activity);
                        }
                        // For the sample shelf the callback URL is dropped, and a boot counter
                        // still at 1 (its default) is moved to 2 and committed.
                        if (ShelfOrigin.SAMPLE_SHELF == shelfOrigin) {
                            activity.callbackUrl = "";
                            PreferenceManager2 blpreferencemanager = PreferenceManager2.getInstance();
                            int boot = blpreferencemanager.getInt2("boot", 1,
                                    PreferenceKey.SHELF_PREFERNCE);
                            PreferenceEditor.loadBoolean("confirmed_sync", false,
                                    PreferenceKey.SHELF_PREFERNCE).getBoolean2("webview_permission", false,
                                    PreferenceKey.SHELF_PREFERNCE);
                            PreferenceManager2.getInstance().getString2("prefix_baseUrl", "",
                                    PreferenceKey.SHELF_PREFERNCE);
                            PreferenceManager2.getInstance().getBoolean2("first_Install_State", false,
                                    PreferenceKey.SHELF_PREFERNCE);
                            PreferenceEditor.loadBoolean("first_user", true,
                                    PreferenceKey.SHELF_PREFERNCE).getInt2("first_user_extension", 0,
                                    PreferenceKey.SHELF_PREFERNCE);
                            PreferenceEditor.loadBoolean("login_user", false,
                                    PreferenceKey.SHELF_PREFERNCE).getInt2("login_user_ext", 0,
                                    PreferenceKey.SHELF_PREFERNCE);
                            PreferenceManager2.getInstance().getString2("login_user_action", "",
                                    PreferenceKey.SHELF_PREFERNCE);
                            PreferenceManager2.getInstance().getString2("login_user_label", "",
                                    PreferenceKey.SHELF_PREFERNCE);
                            PreferenceManager2.getInstance().getBoolean2("login_user_purchased", true,
                                    PreferenceKey.SHELF_PREFERNCE);
                            if (boot == 1) {
                                PreferenceManager2.getInstance().putInt("boot", 2,
                                        PreferenceKey.SHELF_PREFERNCE);
                                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
                            }
                        }
                        Intent intent = new Intent(activity, BSFragmentComposeActivity.class);
                        intent.putExtra("primary_page", shelfOrigin);
                        intent.putExtra("primary_title_id", titleId);
                        intent.putExtra("primary_vol_no", volumeNo);
                        intent.putExtra("order_group", orderGroup);
                        intent.putExtra("Extra_WebPageView_Url", activity.webPageUrl);
                        int startPushFlag = activity.startPushFlag;
                        // Push extras are added only for a push start and carry its flag and shelf
                        // id.
                        if (startPushFlag != 0) {
                            intent.putExtra("extra_start_push_app", startPushFlag);
                            intent.putExtra("extra_shelf_Id", activity.shelfId);
                        }
                        intent.putExtra("Extra_WebPageView_Url_CallBack", activity.callbackUrl);
                        intent.putExtra("Extra_OneTimeToken_Status", activity.extraLabel);
                        // The shelf starts with request code 1 and no transition animation.
                        activity.startActivityForResult(intent, 1);
                        activity.overridePendingTransition(0, 0);
                    }
                    // Both flags are reset even when the activity is finishing, so the next pair
                    // of messages starts a fresh wait.
                    activity.firstReady = false;
                    activity.secondReady = false;
                }
                break;
            }
        }
    }
}
