/*
 * Shows the end-of-reading screen for a book, filled from the serialized book models in the
 * launching intent, and routes the reader back to the shelf by broadcasts and an activity start.
 * When a next volume is passed in, one touch-handled button prepares that volume: it fetches and
 * stores its details if needed, records it as free reading, and then either opens the shelf at
 * once or starts a download dialog fragment. Without a next volume, read-more, share, copy and
 * follow buttons appear instead. The field holding the download fragment is shared by onResume,
 * onDestroy and the next-book path. onCreate may also show a review prompt built on the shared
 * review manager.
 */
package jp.telbevo.reader.shelf;

import app.storage.ReviewDialogClickListener;
import app.storage.ReviewDialogButtonListener;
import app.storage.ReviewManager;
import app.storage.ReaderModel;
import app.storage.BookDatabase;
import app.storage.BookApi;
import app.storage.CommonEnvironment;
import app.storage.ReviewConfig;
import app.storage.AccessErrorHandler;
import app.storage.PreferenceManager2;
import app.storage.CallerSource;
import app.storage.DialogType;
import app.storage.PreferenceKey;

import app.register.ActivityRegistrationCallback;

import app.dialog.DownloadDialogFragment;
import app.dialog.CommonDialog;
import app.dialog.MessageDialog;
import app.dialog.SearchKeyListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.startup.ShelfOrigin;

import com.google.android.play.core.review.ReviewInfo;
import app.prefs.AccountInfo;
import app.webpage.CompletionState;
import app.display.Logger2;
import app.display.StringUtil;
import app.display.ServerConfig;
import app.display.DeviceUtil;
import io.buffer.ReadStateTracker;
import app.review.ReviewDialogHolder;
import toast.ui.ToastManager;
import app.analytics.AnalyticsTracker;
import app.error.ErrorReporter;
import app.helper.PreferenceEditor;
import app.alert.AlertDialogFactory;
import app.error.ApiException;
import app.error.DatabaseException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.ResourceBundle;

import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.ProductDetailModel;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity;

public class AfterReadingActivity extends FragmentActivity implements View.OnTouchListener {

    /**
     * Intent extra keys. The book model under EXTRA_BOOK_MODEL is required by onCreate; the model
     * under EXTRA_NEXT_MODEL is optional and, when present, decides what the screen shows.
     */
    public static final String EXTRA_BOOK_MODEL = "Book_Model";
    public static final String EXTRA_NEXT_MODEL = "Next_Model";
    public static final String FREE_READING = "freereading";

    /**
     * Created on release of the read-more button with share, close and copy actions wired to the
     * handler methods below.
     */
    protected CommonDialog mContinuedDialog;    

    protected MessageDialog mErrorDialog;
    
    /**
     * Where the screen was opened from. It is read from the "From_Viewer" extra and passed on as
     * "primary_page" when returning to the shelf.
     */
    private ShelfOrigin mFromViewerState = ShelfOrigin.NONE;

    private String mContentsId = "0";
    private String mNextContentsId = "0";
    private String mBookTitleId = "0";
    private String mBookTitle = "0";
    private String mBookVolumeNo = "0";
    /**
     * Stays null unless a next model arrives. onCreate passes the null test to setLayout to choose
     * between the next-volume button and the share/follow buttons.
     */
    private String mNextVolumeNo = null;
    private String mAuthor = "";
    private String mThumbnail = "";
    private String mSynopsis = "";
    /**
     * True when the relevant model's supported flag is "0". In that case the stop broadcast is
     * sent and the viewer_end broadcast is skipped.
     */
    private boolean mIsBinBViewer = false;
    private boolean mBinBEndSent = false;
    /**
     * The download fragment that is currently active, if any. onResume reads it to report a failed
     * download, onDestroy reads it to close its progress dialog, and the next-book path reads it
     * to interrupt its running download thread.
     */
    private DownloadDialogFragment mWebViewDownloadDialog = null;
    
    /**
     * Set on ACTION_DOWN over a handled button and cleared when the press ends or leaves the
     * button. An ACTION_UP acts only while this flag is set.
     */
    private boolean mActionDownFlg = false;
    
    /**
     * Close-button callback of the read-more dialog. It only logs an event; the dismiss callback
     * further down logs the same event name.
     */
    static void closeFinishReadingDialog(
            DialogInterface dialog, int which) {
        AnalyticsTracker.getInstance().logEvent("close_finishreading_dialog");
    }

    /**
     * Share button of the read-more dialog. It logs an event and then opens the same chooser as
     * the share button on the page.
     */
    void shareFinishReadingDialog(
            DialogInterface dialog, int which) {
        AnalyticsTracker.getInstance().logEvent("share__finishreading_dialog");
        shareBookUrl();
    }

    void copyTitleFinishReadingDialog(
            DialogInterface dialog, int which) {
        AnalyticsTracker.getInstance().logEvent("copy_title_finishreading_dialog");
        copyBookUrl();
    }
    
    static void finishReadingDialogDismissed(
            DialogInterface dialog) {
        AnalyticsTracker.getInstance().logEvent("close_finishreading_dialog");
    }
    
    /**
     * Reads the current book model, and the next one if present, into fields, then builds the
     * layout. If the device is online, review info is ready and the stored conditions hold, it
     * shows the review prompt. The book model extra must be present, because its getters are
     * called without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bunsho_shared_after_reading);
        
        CommonEnvironment.initialize(this);
        
        Intent intent = getIntent();
        BookTitleModel bookModel = (BookTitleModel)intent.getSerializableExtra(EXTRA_BOOK_MODEL);
        mFromViewerState = (ShelfOrigin)intent.getSerializableExtra("From_Viewer");

        mContentsId = bookModel.getContentsID();
        mBookTitleId = bookModel.getTitleID();
        mBookVolumeNo = bookModel.getVolNo();
        // The next model, when present, overrides this flag and also replaces bookModel. As a
        // result, the title, author, thumbnail and synopsis shown on screen describe the next
        // volume.
        mIsBinBViewer = bookModel.getSupported().equals("0");

        BookTitleModel nextModel = (BookTitleModel)intent.getSerializableExtra(EXTRA_NEXT_MODEL);
        if (null != nextModel) {
            mNextContentsId = nextModel.getContentsID();
            mNextVolumeNo = nextModel.getVolNo();
            mIsBinBViewer = nextModel.getSupported().equals("0");
            bookModel = nextModel;
        }

        mBookTitle = bookModel.getContentsName();
        mAuthor = bookModel.getAuthorName();
        mThumbnail = bookModel.getImageURL();
        mSynopsis = bookModel.getAbst();
        setLayout(mNextVolumeNo != null);

        ReviewManager reviewManager = ReviewManager.getInstance();
        ReadStateTracker readStateTracker = ReadStateTracker.getInstance(this);
        if (DeviceUtil.isOnline(this) && reviewManager.reviewInfo != null) {
            PreferenceManager2 preferenceManager = PreferenceManager2.getInstance();
            PreferenceKey reviewKey = PreferenceKey.GOOGLE_REVIEW_PREFERENCE;
            // The review prompt is offered only when allowed and after at least three readings.
            if (preferenceManager.getInt2("allow_review_prompt", 0, reviewKey) != 0
                    && readStateTracker.isReviewAvailable()
                    && PreferenceManager2.getInstance().getInt2("reading_count", 0, reviewKey) >= 3) {
                // A fresh holder is stored on the shared manager before its dialog is created.
                // onDestroy later releases whatever holder the manager keeps.
                ReviewDialogHolder dialogHolder = new ReviewDialogHolder();
                dialogHolder.reviewTask = null;
                dialogHolder.dialog = null;
                dialogHolder.activity = this;
                reviewManager.dialogHolder = dialogHolder;
                dialogHolder.createDialog();
                ReviewDialogHolder shownHolder = reviewManager.dialogHolder;
                // If the first createDialog left no dialog, it is tried once more before showing.
                if ((AlertDialog) shownHolder.dialog == null) {
                    shownHolder.createDialog();
                }
                Dialog reviewDialog = (AlertDialog) shownHolder.dialog;
                if (reviewDialog != null && !reviewDialog.isShowing()) {
                    reviewDialog.setCancelable(true);
                    reviewDialog.show();
                }
                ReviewDialogHolder listenerHolder = reviewManager.dialogHolder;
                ReviewConfig reviewConfig = reviewManager.reviewController;
                ReviewInfo reviewInfo = reviewManager.reviewInfo;
                ReadStateTracker holderTracker = ReadStateTracker.getInstance((AfterReadingActivity) listenerHolder.activity);
                Bundle reviewBundle = new Bundle();
                Dialog holderDialog = (AlertDialog) listenerHolder.dialog;
                // The OK and later views inside the dialog get the review listeners, both sharing
                // one bundle. If either view is missing, the dialog is dismissed instead of being
                // left without handlers.
                if (holderDialog != null) {
                    View okView = (AppCompatTextView) holderDialog.findViewById(R.id.review_dialog_ok);
                    View laterView = (AppCompatTextView) ((AlertDialog) listenerHolder.dialog).findViewById(R.id.review_dialog_later);
                    if (okView != null && laterView != null) {
                        okView.setOnClickListener(new ReviewDialogClickListener(listenerHolder, reviewConfig, reviewInfo, reviewBundle, 0));
                        laterView.setOnClickListener(new ReviewDialogButtonListener(listenerHolder, holderTracker, reviewBundle, 0));
                        return;
                    }
                    ((AlertDialog) listenerHolder.dialog).dismiss();
                }
            }
        }
    }
    
    /**
     * Closes the download fragment only when its static progress dialog is still showing, and
     * releases the shared review holder so it does not keep this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebViewDownloadDialog != null) {
            if (DownloadDialogFragment.progressDialog != null) {
                if (DownloadDialogFragment.progressDialog.isShowing())
                    mWebViewDownloadDialog.dismissAndNotify(false);
            }
        }
        ReviewDialogHolder dialogHolder = ReviewManager.getInstance().dialogHolder;
        if (dialogHolder != null) {
            dialogHolder.release();
        }
    }

    @Override  
    public void onResume() {
        super.onResume();
        // A pending dismiss means the download ended without finishing while this screen was in
        // the background. The failure is reported here, once the activity is resumed and can show
        // dialogs.
        if ((mWebViewDownloadDialog != null)
                && (mWebViewDownloadDialog.dismissPending)) {
            // The cancel intent and arguments are copied out before the field is cleared below.
            // This lets the retry button build a new download fragment from them later.
            final Intent cancelIntent = mWebViewDownloadDialog.cancelIntent;
            final android.os.Bundle arguments = mWebViewDownloadDialog.getArguments();
    
            // An empty title name selects the generic failure title and message. Otherwise the
            // title-specific strings are used; both branches offer retry and cancel.
            if (mWebViewDownloadDialog.titleName.length() == 0) {
                DialogInterface.OnClickListener retryOnClickListener = new DialogInterface.OnClickListener() {
    
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        showWebViewDownloadDialog(cancelIntent, arguments);
                    }
                };
    
                String downloadFailed = getString(R.string.download_failed);
                DialogInterface.OnClickListener listener = null;
                Logger2.logEvent();
                AlertDialog.Builder builder = AlertDialogFactory.newBuilder(this);
                builder.setTitle(R.string.dialog_title_downloadfailed);
                builder.setMessage(downloadFailed);
                builder.setPositiveButton(R.string.dialog_retry, retryOnClickListener);
                builder.setNegativeButton(R.string.dialog_cancel, listener);
                builder.setCancelable(true);
    
                AlertDialog alert = builder.create();
                alert.show();
    
            } else {
                String downloadFailed = getString(R.string.download_failed_title);
                DialogInterface.OnClickListener retryOnClickListener = new DialogInterface.OnClickListener() {
    
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        showWebViewDownloadDialog(cancelIntent, arguments);
                    }
                };
    
                DialogInterface.OnClickListener listener = null;
                Logger2.logEvent();
                AlertDialog.Builder builder = AlertDialogFactory.newBuilder(this);
                builder.setTitle(R.string.dialog_title_downloadfailed_title);
                builder.setMessage(downloadFailed);
                builder.setPositiveButton(R.string.dialog_retry, retryOnClickListener);
                builder.setNegativeButton(R.string.dialog_cancel, listener);
                builder.setCancelable(true);
    
                AlertDialog alert = builder.create();
                alert.show();
            }
            
            // Dismissing with state loss allowed avoids an exception if the state was already
            // saved. Clearing the field stops the report from being shown again on the next
            // resume.
            mWebViewDownloadDialog.dismissAllowingStateLoss();
            mWebViewDownloadDialog = null;
        }

        // This analytics block runs on every resume, whether or not a failure was reported.
        Bundle exitBundle = new Bundle();
        AnalyticsTracker.getInstance().logEvent(
                "view_end_page_free_all");
        AnalyticsTracker.getInstance().trackScreen(
                this, "finishreading");
        exitBundle.putString("content_type", "free");
        AnalyticsTracker.getInstance().logEvent("view_finishreading", exitBundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A separate flag is set first so the BinB end broadcast is sent only on the first stop.
        if (mIsBinBViewer && !mBinBEndSent) {
            mBinBEndSent = true;
            // The action is the package name with a fixed suffix appended. The shelf key from the
            // launching intent is forwarded, and it defaults to 0 when absent.
            Intent intent = new Intent(getPackageName() + "EndVierwew");
            intent.putExtra("StartActivityNextBookStartUp", true);
            intent.putExtra("SHELF_UNIQUE_KEY", getIntent().getLongExtra("SHELF_UNIQUE_KEY", 0L));
            sendBroadcast(intent);
        }
    }
    
    /**
     * With a next volume, only the next-book button gets the touch listener. Without one, that
     * button is hidden and the read-more, share, copy and follow buttons plus the share text are
     * made visible, each routed to onTouch. The synopsis heading is hidden when the synopsis is
     * empty, while the synopsis text itself is always set.
     */
    private void setLayout(final boolean hasNextVolume) {
        ((TextView)findViewById(R.id.left_contents_name)).setText(mBookTitle);
        ((TextView)findViewById(R.id.left_authorName)).setText(StringUtil.formatAuthorName(mAuthor));
        ThumbnailView leftContentsImg = (ThumbnailView)findViewById(R.id.left_contents_img);
        ThumbnailLoader.getInstance().setThumbnail(leftContentsImg, mThumbnail, false);
        TextView synopsisTitleTextView = (TextView)findViewById(R.id.left_synopsis_text);
        if (mSynopsis.isEmpty()) {
            synopsisTitleTextView.setVisibility(View.GONE);
        } else {
            synopsisTitleTextView.setVisibility(View.VISIBLE);
        }
        ((TextView)findViewById(R.id.left_synopsis_textContents)).setText(mSynopsis);
        
        Button nextBookBtn = (Button)findViewById(R.id.btn_ok_end_page);
        if (hasNextVolume) {
            nextBookBtn.setOnTouchListener(this);
        } else {
            nextBookBtn.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.end_page_next_book_text)).setText(R.string.next_book);
            
            Button btnReadMore =  (Button)findViewById(R.id.btn_read_more_after_reading);
            btnReadMore.setVisibility(View.VISIBLE);
            btnReadMore.setOnTouchListener(this);

            Button btnShare = ((Button)findViewById(R.id.btn_share_after_reading));
            btnShare.setVisibility(View.VISIBLE);
            btnShare.setOnTouchListener(this);

            Button btnCopy = ((Button)findViewById(R.id.btn_copy_btn_end_page));
            btnCopy.setVisibility(View.VISIBLE);
            btnCopy.setOnTouchListener(this);

            Button btnFolow  = ((Button)findViewById(R.id.btn_folow_btn_end_page));
            btnFolow.setVisibility(View.VISIBLE);
            btnFolow.setOnTouchListener(this);

            ((TextView)findViewById(R.id.share_text_after_reading)).setVisibility(View.VISIBLE);
        }
    }

    private void copyBookUrl() {
        // The clipboard text is the title-page string resource, a full-width space, and then the
        // book title. The clip label is empty and a toast confirms the copy for 2000 ms.
        String copyFullUrl = getString(R.string.title_page_url) + "　" + mBookTitle;
        ClipboardManager clipboardManager = (ClipboardManager) getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", copyFullUrl));
        }
        ToastManager.getInstance().showDuration(getString(R.string.copy_title), false,
                2000);
    }

    /**
     * Builds a store URL from resource-bundle entries and the server host, joined with
     * File.separator, which is "/" on Android. For title id 123 and volume 4, the URL ends in
     * "/123/", then the buyURLVol entry, then "/4". The subject and the URL become the share text,
     * which is also used as the chooser title.
     */
    private void shareBookUrl() {
        ResourceBundle rb = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
        String subject = mBookTitle + "を読みました。";
        String urlString = rb.getString("protocolHttps").trim() + "://"
                + ServerConfig.getInstance().getHost().trim()
                + File.separator + rb.getString("storeBuyURL").trim()
                + File.separator + rb.getString("buyURLTitle").trim()
                + File.separator + mBookTitleId + File.separator + rb.getString("buyURLVol").trim()
                + File.separator + mBookVolumeNo;
        Intent intent = new Intent(Intent.ACTION_SEND);
        String shareString = subject + "\n" + urlString;
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(rb.getString("textType").trim());
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, shareString);
        startActivity(Intent.createChooser(intent, shareString));
    }
    
    /**
     * Keeps the new fragment in mWebViewDownloadDialog so the other lifecycle methods can reach
     * it. The download type from the arguments is copied into the cancel intent. Committing with
     * state loss allowed lets a retry from a dialog add the fragment even after the state was
     * saved.
     */
    private void showWebViewDownloadDialog(final Intent intent, Bundle arguments) {
    	
        DownloadDialogFragment dialog = new DownloadDialogFragment();
        dialog.setArguments(arguments);
        mWebViewDownloadDialog = dialog;
        intent.putExtra("downloadType", arguments.getInt("downloadType"));
        mWebViewDownloadDialog.cancelIntent = intent;
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(mWebViewDownloadDialog, null).commitAllowingStateLoss();
        
    }

    /**
     * Sends the given intent as a broadcast first, so receivers get its extras. It then brings the
     * shelf activity to the front, using REORDER_TO_FRONT to reuse an existing instance instead of
     * stacking a new one, and finishes this screen.
     */
    private void startBSFragmentActivity(final Intent intent) {
        sendBroadcast(intent);
        final Intent bookShelfIntent = new Intent(this, BSFragmentComposeActivity.class);
        bookShelfIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(bookShelfIntent);
        overridePendingTransition(R.anim.activity_shelf_enter, R.anim.activity_shelf_exit);
        finish();
    }
    
    /**
     * Returns the code unchanged when ErrorReporter treats its text as numeric. Otherwise it falls
     * back to the last reported error code, if there is one.
     */
    private int updateErrorPreferenceCode(final int oldCode) {
        int code = oldCode;
        if (!ErrorReporter.isNumeric(String.valueOf(code))) {
            String errorCode = ErrorReporter.getLastErrorCode();
            if (errorCode != null) {
                code = Integer.parseInt(errorCode);
            }
        }
        return code;
    }

    /**
     * Returns to the shelf with the original origin and the current book's ids. The extra
     * "actionendafterreadingfromviewer" is added only when the flag is false.
     */
    public void afterReadingBackToViewer() {
        final Intent intent = new Intent(getPackageName() + "BSMainShelfFragmentActivity");
        intent.putExtra("Store_State", CompletionState.NORMAL);
        intent.putExtra("primary_page", mFromViewerState);
        intent.putExtra("primary_title_id", mBookTitleId);
        intent.putExtra("primary_vol_no", mBookVolumeNo);
        intent.putExtra("Shelf_contents_Id", mContentsId);
        if (!mIsBinBViewer) {
            intent.putExtra("actionendafterreadingfromviewer", true);
        }
        startBSFragmentActivity(intent);
    }

    /**
     * Ends the viewer without starting the next book, unless the flag is set. It then marks the
     * first-bookshelf guide as "false" for a new user whose guide key is still empty, and returns
     * to the shelf.
     */
    public void closeBook() {
        if (!mIsBinBViewer) {
            finishViewer(false);
        }
        PreferenceManager2 preferenceManager = PreferenceManager2.getInstance();
        PreferenceKey shelfKey = PreferenceKey.SHELF_PREFERNCE;

        // Reads the stored shelf settings; the returned values are not used.
        preferenceManager.getInt2("boot", 1, shelfKey);
        PreferenceEditor.loadBoolean("confirmed_sync", false, shelfKey)
                .getBoolean2("webview_permission", false, shelfKey);
        PreferenceManager2.getInstance().getString2("prefix_baseUrl", "", shelfKey);
        PreferenceManager2.getInstance().getBoolean2("first_Install_State", false, shelfKey);
        PreferenceEditor.loadBoolean("first_user", true, shelfKey)
                .getInt2("first_user_extension", 0, shelfKey);
        PreferenceEditor.loadBoolean("login_user", false, shelfKey)
                .getInt2("login_user_ext", 0, shelfKey);
        PreferenceManager2.getInstance().getString2("login_user_action", "", shelfKey);
        PreferenceManager2.getInstance().getString2("login_user_label", "", shelfKey);
        PreferenceManager2.getInstance().getBoolean2("login_user_purchased", true, shelfKey);

        AccountInfo accountInfo = AccountInfo.INSTANCE;
        // The account is loaded on demand, so the newUser check below reads current data.
        if (!accountInfo.loaded) {
            accountInfo.load();
        }
        if (accountInfo.newUser
                && PreferenceManager2.getInstance().getString2("execute_first_bookshelf_guide", "", shelfKey).equals("")) {
            PreferenceManager2.getInstance().putString("execute_first_bookshelf_guide", "false", shelfKey);
            PreferenceManager2.getInstance().commitPreferences(shelfKey);
        }

        Intent returnIntent = new Intent(getPackageName() + "BSMainShelfFragmentActivity");


        // Both free-reading origins map to FREE_READING_FROM_VIEWER; every other origin maps to
        // NONE. The contents id is sent empty.
        if ((mFromViewerState == ShelfOrigin.FREE_READING_FROM_VIEWER || mFromViewerState == ShelfOrigin.FREE_READING)) {
            returnIntent.putExtra("primary_page", ShelfOrigin.FREE_READING_FROM_VIEWER);
        } else {
            returnIntent.putExtra("primary_page", ShelfOrigin.NONE);
        }
        returnIntent.putExtra("Shelf_contents_Id", "");
        
        startBSFragmentActivity(returnIntent);
    }
    
    /**
     * Broadcasts "viewer_end" with the given value as the next-book startup flag. closeBook passes
     * false and the next-book path passes true.
     */
    private void finishViewer(final boolean doAddVal) {
        Intent i = new Intent(getPackageName() + "viewer_end");
        i.putExtra("StartActivityNextBookStartUp", doAddVal);
        sendBroadcast(i);
    }

    /**
     * Shared handler for all five buttons. It always returns true, so every event is consumed and
     * the buttons show their pressed look only through the colours set here.
     */
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        switch (paramView.getId()) {
            case R.id.btn_ok_end_page:
            case R.id.btn_copy_btn_end_page:
            case R.id.btn_folow_btn_end_page:
            case R.id.btn_read_more_after_reading:
            case R.id.btn_share_after_reading:
                Button btn = (Button) findViewById(paramView.getId());
                int action = paramMotionEvent.getAction();
                // The next button shows its press by a background colour, the other buttons by a
                // text colour. The matching reset below restores the same property.
                if (action == MotionEvent.ACTION_DOWN) {
                    mActionDownFlg = true;
                    if (paramView.getId() == R.id.btn_ok_end_page) {
                        btn.setBackgroundColor(
                                getResources().getColor(R.color.font_grayr_925));
                    } else {
                        btn.setTextColor(
                                getResources().getColor(R.color.color_btn_read_more_after_reading_pressed));
                    }
                    return true;
                }

                // An UP event acts only if a DOWN was recorded and not cancelled. An UP after the
                // finger left the button therefore does nothing.
                if (action == MotionEvent.ACTION_UP) {
                    if (!mActionDownFlg) {
                        break;
                    }

                    mActionDownFlg = false;
                    if (paramView.getId() == R.id.btn_ok_end_page) {
                        // The next-book action runs before the colour reset; it may finish this
                        // activity or add a download fragment.
                        this.afterReadingViewNextBook();
                        btn.setBackgroundColor(
                                getResources().getColor(R.color.color_btn_next_after_reading));
                        return true;
                    }
                    if (paramView.getId() == R.id.btn_read_more_after_reading) {
                        AnalyticsTracker.getInstance().trackScreen(
                            this, "finishreading");
                        AnalyticsTracker.getInstance().logEvent("read_more");
                        mContinuedDialog = new CommonDialog(this,
                                R.string.finishreading_dialog_title, getString(R.string.finishreading_dialog_message),
                                R.string.finishreading_dialog_share, R.string.finishreading_dialog_close,
                                R.string.finishreading_dialog_copy_title,
                                this::shareFinishReadingDialog, AfterReadingActivity::closeFinishReadingDialog,
                                this::copyTitleFinishReadingDialog, AfterReadingActivity::finishReadingDialogDismissed,
                                true, true);
                    } else if (paramView.getId() == R.id.btn_share_after_reading) {
                        AnalyticsTracker.getInstance().trackScreen(this, "finishreading");
                        AnalyticsTracker.getInstance().logEvent("share");
                        shareBookUrl();
                    } else if (paramView.getId() == R.id.btn_folow_btn_end_page) {
                        AnalyticsTracker.getInstance().trackScreen(this, "finishreading");
                        AnalyticsTracker.getInstance().logEvent("follow");
                        // Registers a follow for this title through the registration callback,
                        // with no result listener.
                        ActivityRegistrationCallback registrationCallback = new ActivityRegistrationCallback(25, false);
                        registrationCallback.listener = null;
                        registrationCallback.register(this, mBookTitleId, null);
                    } else if (paramView.getId() == R.id.btn_copy_btn_end_page) {
                        AnalyticsTracker.getInstance().trackScreen(this, "finishreading");
                        AnalyticsTracker.getInstance().logEvent("copy_title");
                        copyBookUrl();
                    }
                    btn.setTextColor(
                            getResources().getColor(R.color.color_btn_read_more_after_reading));
                    return true;
                }

                // Raw coordinates are screen-based, matching the global visible rectangle. For
                // example, a touch at (100, 200) inside a rectangle from (50, 150) to (300, 260)
                // keeps the press. A move outside, or a CANCEL or OUTSIDE event, falls through to
                // the reset.
                if (action == MotionEvent.ACTION_MOVE) {
                    // Moving while still inside the button keeps the pressed state.
                    float rawX = paramMotionEvent.getRawX();
                    float rawY = paramMotionEvent.getRawY();
                    Rect rect = new Rect();
                    btn.getGlobalVisibleRect(rect);
                    if (rect.left <= rawX && rect.top <= rawY && rawX <= rect.right && rawY <= rect.bottom) {
                        break;
                    }
                } else if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_OUTSIDE) {
                    break;
                }

                // Clearing the flag here makes a later UP do nothing, so sliding off a button
                // cancels its action.
                mActionDownFlg = false;
                if (paramView.getId() == R.id.btn_ok_end_page) {
                    btn.setBackgroundColor(
                            getResources().getColor(R.color.color_btn_next_after_reading));
                    return true;
                }
                btn.setTextColor(
                        getResources().getColor(R.color.color_btn_read_more_after_reading));
                return true;

            default:
                break;
        }

        return true;
    }

    /**
     * Tells the viewer to end with the next-book flag set, unless the flag is set. It then
     * prepares the next volume in the database and either starts the shelf with
     * "StartActivityNextBookStartUp" or, when the volume is not downloaded and the flag is false,
     * starts a download fragment.
     */
    private void afterReadingViewNextBook() {
        if (!mIsBinBViewer) {
            finishViewer(true);
        }
        String BSMainShelfFragmentActivityClass = getPackageName() + "BSMainShelfFragmentActivity";
        Intent finishIntent = new Intent(BSMainShelfFragmentActivityClass);
        finishIntent.putExtra("primary_page", ShelfOrigin.FREE_READING);
        finishIntent.putExtra("primary_title_id", mBookTitleId);
        finishIntent.putExtra("primary_vol_no", mNextVolumeNo);
        finishIntent.putExtra("Shelf_contents_Id", mContentsId);
        try {

            // A download thread left from an earlier fragment is interrupted and dropped before a
            // new download may start.
            if (mWebViewDownloadDialog != null) {
                Thread thread = mWebViewDownloadDialog.downloadThread;
                if (thread != null) {
                    thread.interrupt();
                    mWebViewDownloadDialog.downloadThread = null;
                }
            }

            BookDatabase dao = BookDatabase.getInstance();
            int downloadStatus = dao.getDownloadStatusOrdinal(mBookTitleId,
                    mNextVolumeNo, String.valueOf(6));

            // A status of -1 leads to fetching the product detail from the server and saving it,
            // so the inserts below have a record to work on.
            if (downloadStatus == -1) {
                BookApi storeApi = BookApi.getInstance();
                ReaderModel reader = new ReaderModel();
                reader.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS;
                ProductDetailModel productDetail = storeApi.fetchProductDetail(
                        reader, mBookTitleId, mNextVolumeNo, Boolean.FALSE);
                BookApi.checkConnectionError(reader);

                dao.saveProductDetail(productDetail, false);
            }

            dao.insertFreeReadingIfAbsent(mBookTitleId, mNextVolumeNo);
            dao.updateReadingDate(mBookTitleId,
                    mNextVolumeNo, false);

            // Any status other than download-complete, including -1, takes this branch. When the
            // flag is false, download type 3 is requested with the next contents id, and the shelf
            // intent is kept as the fragment's cancel intent.
            if (downloadStatus != BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.ordinal()) {
                if (mIsBinBViewer) {
                    finishIntent.putExtra(
                            "StartActivityNextBookStartUp", true);
                    startBSFragmentActivity(finishIntent);
                } else {
                    Bundle arguments = new Bundle();
                    arguments.putString("titleId", mBookTitleId);
                    arguments.putString("volNo", mNextVolumeNo);
                    arguments.putString("titleName", mBookTitle);
                    arguments.putString("contentsId", mNextContentsId);
                    arguments.putInt("downloadType", 3);
                    arguments.putBoolean("native", true);

                    showWebViewDownloadDialog(finishIntent, arguments);
                }
            } else {
                finishIntent.putExtra("StartActivityNextBookStartUp", true);
                startBSFragmentActivity(finishIntent);
            }
        } catch (DatabaseException ex) {
        	Logger2.e(ex);
        }
    }

    /**
     * First broadcasts "endapp", then resolves the error code and lets AccessErrorHandler choose
     * the dialog and fill the map. The default case needs "titleId" and "message" entries in that
     * map.
     */
    public void showNetworkErrorDialog(
        final int errorCodeValue,
        final String errorAdditionalMessage,
        final DialogInterface.OnClickListener listener) {
        
        Intent finishIntent = new Intent(getPackageName() + "endapp");
        sendBroadcast(finishIntent);
        
        int errorCode = updateErrorPreferenceCode(errorCodeValue);
        HashMap<String, Object> map = new HashMap<>();
        DialogType dialogType = AccessErrorHandler.buildDialogContent(
            this, errorCode, errorAdditionalMessage, map);
        switch (dialogType) {
            case DIALOG_NONE:
                break;

            case DIALOG_ACCESS_ERROR:
                AccessErrorHandler.getInstance().showAccessError(
                        errorCode, CallerSource.BOOKSHELF_CALLING, null);
                break;

            default:
                int titleId = (Integer) map.get("titleId");
                String message = (String) map.get("message");
                int code = errorCode;
                // A code of -1 is shown as 99999. For example, message "Error" with code -1
                // displays "Error(99999)".
                if (code == -1) { 
                    code = 99999;
                }
                String displyaMessage =  message + "(" + code + ")";
                // The dialog is created only while the activity is not finishing, so no dialog is
                // attached to a closing window.
                if (!isFinishing()) {
                	mErrorDialog = new MessageDialog(AfterReadingActivity.this, titleId,
                            displyaMessage, R.string.dialog_close, listener, Boolean.FALSE, Boolean.TRUE);
                }
                break;
        }
    }

    /** The back action of the screen: returns to the viewer, as its back command does. */
    public void backProcess() {
        afterReadingBackToViewer();
    }
}
