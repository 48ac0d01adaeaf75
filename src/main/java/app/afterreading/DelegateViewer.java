/*
 * Opens a downloaded book in a reader view for one ViewerBook on behalf of a BSFragmentActivity.
 * openViewer reads the book's stored record from BookDatabase and checks that the downloaded file
 * exists and is long enough. It then picks XMDFViewer or EpubViewer by contents type, plays an
 * opening animation or shows a loading layout, and creates a worker thread that runs this object.
 * run, on that thread, settles the shelf, builds DRM license data, checks the account, DRM state
 * and license, and asks the viewer whether the book can be opened. It reports the outcome to
 * resultHandler as a MESSAGE_ code, or falls back to a UI runnable once release has dropped the
 * handler.
 */
package app.afterreading;

import app.storage.MarlinManager;
import app.storage.MarlinState;
import app.storage.ReaderModel;
import app.storage.BookDatabase;
import app.storage.BookApi;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.storage.CommonEnvironment;
import app.storage.AccessErrorHandler;
import app.prefs.FontSkipPreferences;
import app.prefs.AccountInfo;
import app.prefs.ShelfStorage;
import app.format.EbookFormat;
import app.display.DeviceUtil;
import app.display.LoginSource;
import app.display.Logger2;
import app.model.FontFamily;
import app.dialog.SearchKeyListener;
import app.error.ApiException;
import app.error.DatabaseException;
import app.error.DrmException;
import app.errors.ViewerException;
import toast.ui.ToastManager;
import app.alert.AlertDialogFactory;
import app.epub.EpubViewer;
import app.tasks.DelayedRunnable2;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quasaza.wasabi.ErrorCodeException;

import java.io.File;
import java.util.ResourceBundle;

import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.DrmLicenseModel;
import jp.telbevo.reader.model.GeneralResponseModel;
import jp.telbevo.reader.shelf.BSFragment;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.FreeReadBookHistoryFragment;
import jp.telbevo.reader.shelf.FreeReadBookListFragment;
import jp.telbevo.reader.shelf.FreeReadBookSeeMoreFragment;
import jp.telbevo.reader.shelf.ShelfInfo;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailUtil;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;
import jp.telbevo.reader.viewer.XMDFViewer;

/**
 * Works both as the UI-side launcher and as the Runnable for the thread that openViewer creates,
 * so the fields below are written on the UI thread and read from run on the worker thread.
 */
public final class DelegateViewer implements Runnable
{
    /**
     * Values sent as Message.what to resultHandler at the end of run; run starts from
     * MESSAGE_OPEN_FAILED and each caught exception type moves it to one of the others.
     */
    private static final int MESSAGE_OPENED = 0;
    private static final int MESSAGE_OPEN_FAILED = 1;
    private static final int MESSAGE_ERROR = 2;
    private static final int MESSAGE_RETRY_LICENSE_CHECK = 3;
    private static final int MESSAGE_UNREGISTERED = 4;
    private static final int MESSAGE_NETWORK_ERROR = 5;
    /**
     * Created once by openViewer; while it is non-null, a later openViewer call resolves the file
     * and viewer again but neither animates nor starts anything.
     */
    public Thread thread;
    /**
     * Set to null by release, which makes run use the DelayedRunnable2 fallback instead of sending
     * a message.
     */
    public ViewerHandler resultHandler;
    /**
     * Stays null when the contents type matches neither viewer, which sends openViewer to its
     * error dialog.
     */
    public ViewerLauncher viewer = null;
    public BSFragmentActivity activity;
    public BSFragmentActivity openListener;
    /**
     * Chooses between the animated path and the store path in openViewer, and makes
     * canOpenInViewer return false for STORE_SELECT_VIEWER.
     */
    public OpenSource openSource = OpenSource.NONE;
    public ViewerBook contents;
    /**
     * Cancelled by release only if it is still showing.
     */
    public AlertDialog dialog;
    public final Handler handler = new Handler();

    /**
     * Returns true only when all of these hold: the publish type is "2" or "5", the contents type
     * is XMDF, EPUB_AEF or EPUB_AEF_BW, the font-skip preference is off, not both Tukushi fonts
     * are installed, and the open did not come from STORE_SELECT_VIEWER. For example, a null
     * publish type falls back to "1" and gives false whatever else is set.
     */
    public final boolean canOpenInViewer()
    {
        // The stored preference is loaded before FontSkipPreferences.instance is read, so the flag
        // reflects the saved value.
        FontSkipPreferences.loadFontSkip();
        boolean fontSkip = FontSkipPreferences.instance.fontSkip;
        boolean tuskhiPincho = DeviceUtil.isFontInstalled(FontFamily.TUKUSHI_MINCHO);
        boolean tuskhiGothic = DeviceUtil.isFontInstalled(FontFamily.TUKUSHI_GOTHIC);
        // Having just one of the two fonts still counts as not installed.
        boolean installedTuskhi = tuskhiPincho && tuskhiGothic;
        // Default used when the book carries no publish type; "1" never passes the check below.
        String publish_type_id = Integer.toString(1);

        if (this.contents.getPublish_type_id() != null) {
            publish_type_id = this.contents.getPublish_type_id();
        }

        ContentsType contentstype = this.contents.getContentsType();
        return ((publish_type_id.equals("2") || publish_type_id.equals("5")) &&
                (contentstype == ContentsType.CONTENTS_TYPE_ANDROID_XMDF ||
                        contentstype == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF ||
                        contentstype == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW))
                && !fontSkip
                && !installedTuskhi &&
                openSource != OpenSource.STORE_SELECT_VIEWER;
    }

    /**
     * Requires activity and contents to be set and the book to have a BookDatabase record. Throws
     * ViewerException when the activity is missing, when the file is absent or shorter than its
     * recorded length, or when no viewer handles the contents type.
     */
    public final void openViewer(View touchedView, OpenSource openSource, BSFragmentActivity openListener) throws ViewerException
    {
        // release sets activity to null, so a released instance fails here before touching
        // contents.
        if (this.activity == null) {
            throw new ViewerException(BSFragmentActivity.Companion.getOPEN_VIEWER_ERR());
        }

        //ビューワ起動直前ですべてのトーストを消す
        ToastManager.getInstance().forceHide();

        // Kept in fields because run and canOpenInViewer read them later, on another thread.
        this.openListener = openListener;
        this.openSource = openSource;

        Long lastModifyTime = null;
        String saveLocationPath = null;
        Long contentsLength = null;

        {
            BookTitleModel bookTitle = BookDatabase.getInstance().getBookTitle(this.contents.getContentsID());
            // A defined sample download format means the file on disk is the sample, so the sample
            // timestamp and sample redownload alert status are used instead of the full
            // download's.
            if (bookTitle.getSampleDownloadFileFormatType() != EbookFormat.UNDEFINED) {
                lastModifyTime = bookTitle.getSampleDownloadFileLastModified();
                this.contents.setSampleFileRedownloadAlertStatus(bookTitle.getSampleFileRedownloadAlertStatus());
            } else {
                lastModifyTime = bookTitle.getDownloadFileLastModified();
                this.contents.setFileRedownloadAlertStatus(bookTitle.getFileRedownloadAlertStatus());
            }
            saveLocationPath = bookTitle.getSaveLocationPath();
            contentsLength = bookTitle.getContentsLength();
            this.contents.setDrm_type(bookTitle.getDrm_type());
        }

        // Without a last-modified time no path is resolved, so the file stays null and the
        // existence check below throws.
        File resolveContentsFile=null;
        if(lastModifyTime!= null) {
            resolveContentsFile=BookFileHelper.getInstance(this.activity).getBooksDirPathUpdate(this.contents.getContentsID(), lastModifyTime, saveLocationPath, true);
        }

        // Reports the path, or the text "null" when none could be resolved.
        if(resolveContentsFile == null || !resolveContentsFile.exists()) {
            Object filename = "null";
            if(resolveContentsFile != null) {
                filename = resolveContentsFile.getAbsolutePath();
            }

            throw new ViewerException("cannot open contents file. file not exist. file=" + filename);
        } else if (contentsLength == null || contentsLength.longValue() > resolveContentsFile.length()) {
                // Reached when the recorded length is unknown or larger than the file on disk.
                // With contentsLength 1000 and an 800-byte file the open fails here, while a file
                // of 1000 bytes or more passes.
                throw new ViewerException("cannot open contents file. file=" + resolveContentsFile.getAbsolutePath() + " contentsLength=" + (contentsLength == null ? "null" : contentsLength) + " file.length=" + Long.valueOf(resolveContentsFile.length()));
        } else {
            // EPUB_AEF, EPUB_AEF_BW and XMDF go to XMDFViewer, and the three EPUB FXL/PAGE types
            // go to EpubViewer. Any other type leaves viewer as it was, which on a fresh instance
            // is null.
            switch (this.contents.getContentsType()) {
                case CONTENTS_TYPE_ANDROID_EPUB_AEF:
                case CONTENTS_TYPE_ANDROID_EPUB_AEF_BW:
                case CONTENTS_TYPE_ANDROID_XMDF:
                    Logger2.logDebug();
                    this.viewer = new XMDFViewer();
                    this.contents.contentPath = resolveContentsFile.getAbsolutePath();
                    break;
                case CONTENTS_TYPE_ANDROID_EPUB_FXL:
                case CONTENTS_TYPE_ANDROID_EPUB_FXL_BW:
                case CONTENTS_TYPE_ANDROID_EPUB_PAGE:
                    this.viewer = new EpubViewer(11, false);
                    this.contents.contentPath = resolveContentsFile.getAbsolutePath();
                    break;
                default:
                    break;
            }

            if (this.viewer != null) {
                // Only the first successful call builds the thread and the open animation.
                if (this.thread == null) {
                    Logger2.logDebug();
                    this.thread = new Thread(this);
                    // Opens from STORE or STORE_SELECT_VIEWER skip the animation and start the
                    // thread at once in the else branch. Every other source animates first.
                    if (openSource != OpenSource.STORE && openSource != OpenSource.STORE_SELECT_VIEWER) {
                        // The touched view must be an ImageView or null; null skips the zoom
                        // animation but still runs the fade.
                        ImageView sourceView = (ImageView) touchedView;
                        // For downloads the disk-cached cover, when present, is put into a new
                        // ImageView that is not in any layout, so measured sizes and screen
                        // position on it are not meaningful.
                        if (openSource == OpenSource.DOWNLOAD) {
                            String imageURL = this.contents.getImageURL().trim();
                            Bitmap cachedBitmap = ThumbnailUtil.decodeDiskCache(imageURL);
                            if (cachedBitmap != null) {
                                sourceView = new ImageView(activity);
                                sourceView.setImageBitmap(cachedBitmap);
                            }
                        }

                        if (openSource != OpenSource.NONE && sourceView != null) {
                            AnimationSet animationSet = new AnimationSet(true);
                            // origLayout is emptied first so only one animated cover is ever shown
                            // in it.
                            LinearLayout animGroup = (LinearLayout) this.activity.findViewById(R.id.origLayout);
                            if(animGroup.getChildCount() > 0) {
                                animGroup.removeAllViews();
                            }

                            int containerWidth = animGroup.getMeasuredWidth();
                            int containerHeight = animGroup.getMeasuredHeight();
                            int windowHeight = DeviceUtil.getScreenSize(false, this.activity).height;
                            Rect r = new Rect();
                            animGroup.getGlobalVisibleRect(r);
                            // The container's top on screen, used to turn the global coordinates
                            // of the touched view into coordinates inside the container.
                            int offsetY = r.top;
                            // For a touch, the thumbnail is copied into a new ThumbnailView of the
                            // same content size, padding, shadow and scale type. It is placed
                            // where the original sits and then zoomed and moved to the container
                            // centre.
                            if (openSource == OpenSource.TOUCH) {
                                int imgWidth = sourceView.getMeasuredWidth();
                                int imgHeight = sourceView.getMeasuredHeight();
                                ThumbnailView newImg = new ThumbnailView(this.activity);
                                newImg.setLayoutParams(new FrameLayout.LayoutParams(imgWidth - sourceView.getPaddingLeft() - sourceView.getPaddingRight(), imgHeight - sourceView.getPaddingTop() - sourceView.getPaddingBottom()));
                                newImg.setPadding(sourceView.getPaddingLeft(), sourceView.getPaddingTop(), sourceView.getPaddingRight(), sourceView.getPaddingBottom());
                                if (sourceView instanceof ThumbnailView) {
                                    ThumbnailView thumbnail = (ThumbnailView) sourceView;
                                    newImg.setBookShadowSize(thumbnail.getBookShadowSize());
                                }

                                newImg.setScaleType(sourceView.getScaleType());
                                Drawable drawable = sourceView.getDrawable();
                                newImg.setImageDrawable(drawable);
                                Rect orgRect = new Rect();
                                sourceView.getGlobalVisibleRect(orgRect);
                                int left = orgRect.left;
                                // Moves the copy left by half the horizontal padding so the drawn
                                // image lines up with the original.
                                left -= (sourceView.getPaddingLeft() + sourceView.getPaddingRight()) / 2;
                                int adjustoffY = 0;
                                // For FIT_END covers that are limited by width, the image sits at
                                // the bottom of its box, so the copy is shifted down. Example: box
                                // height 300, image 260, vertical padding 60 gives a shift of 30,
                                // kept since 290 fits in 300. With an image of 280 the sum 310
                                // exceeds 300, so the shift becomes (300-280)/2 = 10.
                                if (sourceView.getScaleType() == ImageView.ScaleType.FIT_END && drawable != null) {
                                    float widthRatio = (float) sourceView.getLayoutParams().width / (float) drawable.getIntrinsicWidth();
                                    float heightRatio = (float) sourceView.getLayoutParams().height / (float) drawable.getIntrinsicHeight();
                                    if (widthRatio <= heightRatio) {
                                        adjustoffY = (sourceView.getPaddingTop() + sourceView.getPaddingBottom()) / 2;
                                        if (drawable.getIntrinsicHeight() + adjustoffY > sourceView.getLayoutParams().height) {
                                            adjustoffY = (int) Math.ceil((sourceView.getLayoutParams().height - drawable.getIntrinsicHeight()) / 2);
                                        }
                                    }
                                }

                                // Clamped to maxTop so the copy's bottom edge stays inside the
                                // container. For example, a container of 1000 and an image of 300
                                // cap top at 700.
                                int top = orgRect.top - offsetY;
                                top += adjustoffY;
                                int maxTop = containerHeight - imgHeight;
                                if (top > maxTop) {
                                    top = maxTop;
                                }

                                animGroup.setPadding(left, top, 0, 0);
                                animGroup.addView(newImg);
                                // Grows the cover to the visible height below the container top.
                                // For example, a window 1920 high, offsetY 120 and a cover 300
                                // high give a scale of 6.0.
                                float scale = (float) (windowHeight - offsetY) / (float) imgHeight;
                                int pivotX = imgWidth / 2 + left;
                                int pivotY = imgHeight / 2 + top;
                                // Pivot types 0 are Animation.ABSOLUTE, so the pivot is the copy's
                                // centre in container pixels. The translation then moves that
                                // centre to the container's centre.
                                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, scale, 1.0F, scale, 0, (float) pivotX, 0, (float) pivotY);
                                TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, (float) (containerWidth / 2 - pivotX), 0.0F, (float) (containerHeight / 2 - pivotY));
                                animationSet.addAnimation(scaleAnimation);
                                animationSet.addAnimation(translateAnimation);
                            } else {
                                // Non-touch sources, such as a download, start a centred image at
                                // its drawable's minimum size and zoom it from 0.1 to full height
                                // around its own middle. Pivot type 1 is
                                // Animation.RELATIVE_TO_SELF.
                                ImageView scaledImage = new ImageView(this.activity);
                                scaledImage.setImageDrawable(sourceView.getDrawable());
                                scaledImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                int imageInitialWidth = sourceView.getDrawable().getMinimumWidth();
                                int imageInitialHeight = sourceView.getDrawable().getMinimumHeight();
                                animGroup.setPadding(containerWidth / 2 - imageInitialWidth / 2, containerHeight / 2 - imageInitialHeight / 2, 0, 0);
                                animGroup.addView(scaledImage);
                                float finalScale = (float) (windowHeight - offsetY) / (float) imageInitialHeight;
                                animationSet.addAnimation(new ScaleAnimation(0.1F, finalScale, 0.1F, finalScale, 1, 0.5F, 1, 0.5F));
                            }

                            // Fill-after keeps the enlarged cover on screen after the 500 ms
                            // animation ends, instead of snapping back.
                            animationSet.setDuration(500L);
                            animationSet.setFillAfter(true);
                            animGroup.setAnimation(animationSet);
                            animGroup.bringToFront();
                        }

                        // The animGroup layout fades in over 500 ms, starting 200 ms late when a
                        // source animation is playing, so the zoom is already under way.
                        AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                        fadeIn.setDuration(500L);
                        if (openSource != OpenSource.NONE) {
                            fadeIn.setStartOffset(200L);
                        }

                        fadeIn.setFillAfter(true);
                        // On this path openViewer does not call thread.start() itself; the fade's
                        // listener is given this object.
                        fadeIn.setAnimationListener(new OpenAnimationListener(this, 1));
                        LinearLayout fadeLayout = (LinearLayout) this.activity.findViewById(R.id.animGroup);
                        fadeLayout.startAnimation(fadeIn);
                        fadeLayout.setVisibility(View.VISIBLE);
                        fadeLayout.bringToFront();
                        if (sourceView != null) {
                            // Drops the drawable from the source view after the copy took it over.
                            // On the cached-bitmap path this clears the detached ImageView, not
                            // the touched one.
                            sourceView.setImageDrawable(null);
                        }
                    } else {
                        // Store opens show no animation: animGroup and the loading layout are
                        // brought up only for the XMDF family types.
                        ContentsType contentsType = this.contents.getContentsType();
                        if (this.canOpenInViewer() || contentsType == ContentsType.CONTENTS_TYPE_ANDROID_XMDF || contentsType == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF || contentsType == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW) {
                            LinearLayout animLayout = (LinearLayout) this.activity.findViewById(R.id.animGroup);
                            animLayout.setVisibility(View.VISIBLE);
                            animLayout.bringToFront();
                        }
                        if (contentsType == ContentsType.CONTENTS_TYPE_ANDROID_XMDF || contentsType == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF || contentsType == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW) {
                            LinearLayout loadingLayout = (LinearLayout) this.activity.findViewById(R.id.viewterLoadingLayout);
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.bringToFront();
                        }

                        // Starts run right away and then tells the listener the open animation has
                        // ended, because on this path none plays.
                        this.thread.start();
                        if (this.openListener != null) {
                            this.openListener.onEndOpenViewerAnimation();
                        }
                    }
                }
            } else {
                // No viewer: the downloading model is cleared and a blocking error dialog is
                // shown. The throw then reports the format error to the caller as well.
                Logger2.logError();
                Activity currentActivity = CommonEnvironment.activity;
                if(currentActivity instanceof BSFragmentActivity) {
                    ((BSFragmentActivity)currentActivity).setDownlodingModel(null);
                }
                String unsuportViewer = this.activity.getString(R.string.error_internetsettings_message);
                Logger2.logInfo();
                AlertDialog.Builder alert = AlertDialogFactory.createBuilder(this.activity);
                alert.setTitle(R.string.message_error_dialog_title);
                alert.setMessage(unsuportViewer);
                alert.setPositiveButton(R.string.ok, null);
                alert.setOnKeyListener(new SearchKeyListener(2));
                alert.setCancelable(false);
                alert.create().show();
                throw new ViewerException(BSFragmentActivity.Companion.getFORMAT_CODE_ERR());
            }
        }
    }

    /**
     * The handler is created here so that run has somewhere to send its result until release
     * clears it.
     */
    public DelegateViewer(BSFragmentActivity activity, ViewerBook contents)
    {
        this.resultHandler = new ViewerHandler(this);
        this.activity = activity;
        this.contents = contents;
    }

    /**
     * Saves the font name that matches the device's font family. For ALL, an existing
     * SETTING_FONTNAME is kept and Mincho is saved only when it is empty. A single installed
     * family saves its own name from the resource bundle, trimmed, and anything else saves an
     * empty name.
     */
    public static void applyFont(DelegateViewer delegateViewer)
    {
        FontSkipPreferences.loadFontSkip();
        app.display.FontFamily itemModel = DeviceUtil.getFontFamily();
        ResourceBundle res = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
        String fileName;
        if (itemModel == app.display.FontFamily.ALL) {
            fileName = PreferenceManager2.getInstance().getString2("SETTING_FONTNAME", "", PreferenceKey.DL_FONT_SKIP_PREFERENCE);
            if (fileName.equals("")) {
                FontSkipPreferences.saveFontName(res.getString("TUKUSHI_MINCHO_FONTNAME").trim());
            }
        } else if (itemModel == app.display.FontFamily.TUKUSHI_MINCHO) {
            FontSkipPreferences.saveFontName(res.getString("TUKUSHI_MINCHO_FONTNAME").trim());
        } else if (itemModel == app.display.FontFamily.TUKUSHI_GOTHIC) {
            FontSkipPreferences.saveFontName(res.getString("TUKUSHI_GOTHIC_FONTNAME").trim());
        } else {
            FontSkipPreferences.saveFontName("");
        }

    }

    /**
     * Returns true only when checkMembership reports false and the model's response error code
     * parses as an integer that AccessErrorHandler treats as an access error. A passing membership
     * check or any exception gives false.
     */
    public static boolean isRecoverableError(ReaderModel readerModel)
    {
        try {
            BookApi store = BookApi.getInstance();
            if (!store.checkMembership(readerModel)) {
                return AccessErrorHandler.isAccessErrorCode(Integer.parseInt(readerModel.response.getErrorCode()));
            }
        } catch (Exception ex) {
            // a missing or unparsable error code counts as not recoverable
        }

        return false;
    }

    /**
     * After this call openViewer throws at its activity check, and a run still in progress sends
     * no message. A null contents reached outside the inner try in run lands in its outer catch
     * and the fallback runnable.
     */
    public final void release()
    {
        this.resultHandler = null;
        this.viewer = null;
        this.activity = null;
        this.contents = null;
        this.thread = null;
        this.openListener = null;
        // The dialog is cancelled only while showing and then dropped either way.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
        }

        this.dialog = null;
    }

    /**
     * Runs on the worker thread. The checks go in this order: shelf, license model, account, DRM
     * readiness, license, viewer openability. The first exception decides the result code; run
     * returns normally only when it reaches the openability check.
     */
    @Override
    public final void run()
    {
        Message msg = new Message();
        String message = null;
        Bundle bundle = null;
        // Stays MESSAGE_OPEN_FAILED when a DatabaseException is caught, because nothing before the
        // final check changes it.
        int what = MESSAGE_OPEN_FAILED;
        // Read from CommonEnvironment at the start of run, separate from the activity field, which
        // is still used as the Context for MarlinManager and string lookups.
        Activity activity = CommonEnvironment.activity;

        try {
            String contentsId = this.contents.getContentsID();
            String marlinDrmId = this.contents.getCacheKey();
            Logger2.logDebug();
            Logger2.logDebug();
            FirebaseCrashlytics.getInstance().log("DelegateViewer#run contentsId:" + contentsId);
            try {
                // The sample shelf always wins. Otherwise a positive normal shelf ID replaces the
                // current one unless the book was opened from the free-reading shelf. Example:
                // normalShelfId 5, not a sample, not free-reading gives shelf ID 5.
                int normalShelfId = BookDatabase.getInstance().findNormalShelfIdForVolume(this.contents.getTitleID(), this.contents.getVolNo());
                boolean isSample = BookDatabase.getInstance().isInSampleShelf(contentsId);
                boolean isFreeRead = this.contents.getShelfID() == ShelfInfo.getInstance().getFreeReadingShelfId();
                if (isSample) {
                    this.contents.setShelfID(BookDatabase.getInstance().getSampleShelfId());
                } else if (normalShelfId > 0 && !isFreeRead) {
                    this.contents.setShelfID(normalShelfId);
                }
            } catch (DatabaseException ex) {
                // the shelf stays as it is when the lookup fails
            }

            // Fields from the license model are copied into contents: the DRM user ID into the
            // cache key, the DRM contents ID into the file name and the policy ID into the title
            // text. checkLicense below reads that file name.
            DrmLicenseModel licenseModel = MarlinManager.createDrmLicenseModel(this.activity, contentsId, marlinDrmId);
            this.contents.setCacheKey(licenseModel.getDrmUserId());
            this.contents.setFileName(licenseModel.getDrmContentsId());
            this.contents.setTitleText(licenseModel.getPolicyId());
            ReaderModel model = null;

            try {
                boolean isInSample = BookDatabase.getInstance().isInSampleShelf(contentsId);
                boolean isInRecommend = BookDatabase.getInstance().isInRecommendShelf(contentsId);
                if (activity instanceof BSFragmentActivity && (isInSample || isInRecommend) && this.openSource != OpenSource.STORE_SELECT_VIEWER) {
                    ((BSFragmentActivity) activity).setReadSampleContents(this.contents);
                }

                // Account checks run only for an account that isCorrectAccount accepts; otherwise
                // model stays null and the ApiException catch builds no bundle.
                if (AccountInfo.INSTANCE.isCorrectAccount()) {
                    model = new ReaderModel();
                    model.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS;
                    // A stored need-login flag fails the open with MESSAGE_NETWORK_ERROR; the
                    // model has not been checked yet at this point.
                    if(PreferenceManager2.getInstance().getBoolean2("error_need_login", false, PreferenceKey.SHELF_PREFERNCE)) {
                        throw new ApiException(String.valueOf(30000));
                    }
                    // The membership check is made only when the device is online, so an offline
                    // open skips it.
                    if (DeviceUtil.isOnline(this.activity) && isRecoverableError(model)) {
                        throw new ApiException(model.response.getErrorCode());
                    }
                }

                // For DCF books, once MarlinManager has left its initial state, this waits for its
                // lock and fails with a DrmException if DCF is still not ready.
                if (BookTitleModel.DRM.DCF.equals(this.contents.getDrm_type())) {
                    if (MarlinManager.getInstance().isStateAfterNoState()) {
                        MarlinManager.getInstance().waitForLock();
                        if (!MarlinManager.getInstance().isDrmTypeReady(this.contents.getDrm_type())) {
                            FirebaseCrashlytics.getInstance().log("is not ready to license:" + MarlinManager.getInstance().getState().toString());
                            throw new DrmException(this.activity.getString(2131820923));
                        }
                    }
                }

                // Any DRM type other than DCF ends here with the not-initialized message, which
                // the catch maps to MESSAGE_RETRY_LICENSE_CHECK; only DCF books reach the license
                // check below.
                if (!BookTitleModel.DRM.DCF.equals(this.contents.getDrm_type())) {
                    throw new DrmException(MarlinManager.notInitializedMessage);
                }

                MarlinManager.getInstance().setCallSource(LoginSource.DelegateViewer_run);
                MarlinManager.getInstance().initialize(this.activity);
                boolean isRegist = MarlinManager.getInstance().checkLicense(this.contents.getFileName());
                // An unregistered license triggers personalization and either broadband
                // registration or a direct move to READY_TO_LICENSE, followed by a title license
                // check.
                if (!isRegist) {
                    MarlinManager.getInstance().personalize();
                    if (MarlinManager.needsBroadbandRegistration()) {
                        MarlinManager.getInstance().broadBandRegistration(null);
                    } else {
                        MarlinManager.getInstance().setState(MarlinState.READY_TO_LICENSE);
                    }

                    BSFragment f = ((BSFragmentActivity) CommonEnvironment.activity).getCurFragment();
                    // History and list fragments always take the first branch, whose result is not
                    // checked. The see-more fragment takes it only when the book has no purchase
                    // date, and every other case throws when the title license check fails.
                    if (f instanceof FreeReadBookHistoryFragment || f instanceof FreeReadBookListFragment || f instanceof FreeReadBookSeeMoreFragment && this.contents.getPurchaseDate() == null) {
                        MarlinManager.getInstance().checkTitleLicense(this.contents.getTitleID(), this.contents.getVolNo(), isInSample || isInRecommend, true);
                    } else {
                        boolean licensed = MarlinManager.getInstance().checkTitleLicense(this.contents.getTitleID(), this.contents.getVolNo(), isInSample || isInRecommend, false);
                        if (!licensed) {
                            throw new DrmException(this.activity.getString(2131820937));
                        }
                    }
                }

                // The viewer's own check is the last step and decides between MESSAGE_OPENED and
                // MESSAGE_OPEN_FAILED.
                boolean openable = this.viewer.checkViewerOpenable(this.activity, this.contents);
                if (!openable) {
                    Logger2.logError();
                    what = MESSAGE_OPEN_FAILED;
                } else {
                    what = MESSAGE_OPENED;
                }
            } catch (DrmException ex) {
                message = ex.getMessage();
                if (MarlinManager.notInitializedMessage.equals(message)) {
                    what = MESSAGE_RETRY_LICENSE_CHECK;
                } else if (MarlinManager.networkErrorMessage.equals(message)) {
                    GeneralResponseModel response = MarlinManager.getInstance().getResponseHolder().response;
                    bundle = new Bundle();
                    bundle.putString("ContextErrorCode", response.getErrorCode());
                    bundle.putString("ContextErrorMessage", response.getErrorMessage());
                    what = MESSAGE_UNREGISTERED;
                } else {
                    what = MESSAGE_ERROR;
                }

                // Each DrmException records the stored broadband service ID, user ID and
                // registration flag as Crashlytics keys before the exception itself is logged.
                ShelfStorage.getInstance();
                FirebaseCrashlytics.getInstance().setCustomKey("bbserviceid", PreferenceManager2.getInstance().getString2("marlin_bb_service_id", "", PreferenceKey.DRM_LICENSE_PREFERNCE));
                ShelfStorage.getInstance();
                FirebaseCrashlytics.getInstance().setCustomKey("bbuserid", PreferenceManager2.getInstance().getString2("marlin_bb_user_id", "", PreferenceKey.DRM_LICENSE_PREFERNCE));
                ShelfStorage.getInstance();
                FirebaseCrashlytics.getInstance().setCustomKey("bbregisted", PreferenceManager2.getInstance().getBoolean2("marlin_bb_registed", false, PreferenceKey.DRM_LICENSE_PREFERNCE));
                if (activity instanceof BSFragmentActivity) {
                    ((BSFragmentActivity) activity).crashlyticsLogException(ex, this.contents);
                } else {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } catch (ApiException ex) {
                // The bundle is added only when the account check produced a response. The
                // need-login path carries just the exception message.
                if (model != null && model.response != null) {
                    bundle = new Bundle();
                    bundle.putString("ContextErrorCode", model.response.getErrorCode());
                    bundle.putString("ContextErrorMessage", model.response.getErrorMessage());
                }

                message = ex.getMessage();
                what = MESSAGE_NETWORK_ERROR;
            } catch (DatabaseException ex) {
                message = ex.getMessage();
            } catch (NullPointerException ex) {
                Logger2.logException(ex);
                what = MESSAGE_RETRY_LICENSE_CHECK;
            } catch (ErrorCodeException ex) {
                String errorCode = String.valueOf(ex.getErrorCode());
                MarlinManager.recordException(ex);
                MarlinManager.getInstance();
                boolean needsReset = false;
                // These four codes always reset DRM storage. Any other code resets it only when
                // MarlinManager reports itself initialized, and every code is reported as a retry
                // carrying the code as text.
                switch (ex.getErrorCode()) {
                    case -55007:
                    case -55005:
                    case -55004:
                    case -55003:
                        needsReset = true;
                        break;
                    default:
                        break;
                }

                if (needsReset || MarlinManager.getInstance().isInitialized()) {
                    MarlinManager.getInstance().resetStorage();
                }

                message = errorCode;
                what = MESSAGE_RETRY_LICENSE_CHECK;
            }

            msg.what = what;
            msg.obj = message;
            if (bundle != null) {
                msg.setData(bundle);
            }

            // Copied to a local first, so a release on the UI thread between the null check and
            // sendMessage cannot turn it into null.
            Handler resultHandler = this.resultHandler;
            if (resultHandler != null) {
                resultHandler.sendMessage(msg);
                return;
            }
            // Reached only after release cleared the handler; the result is then dropped and
            // DelayedRunnable2 is posted on the UI thread of the current BSFragmentActivity.
            Activity currentActivity = CommonEnvironment.activity;
            if (currentActivity instanceof BSFragmentActivity) {
                BSFragmentActivity fragmentActivity = (BSFragmentActivity) currentActivity;
                fragmentActivity.runOnUiThread(new DelayedRunnable2(fragmentActivity, 28));
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
            Activity currentActivity = CommonEnvironment.activity;
            if (currentActivity instanceof BSFragmentActivity) {
                BSFragmentActivity fragmentActivity = (BSFragmentActivity) currentActivity;
                fragmentActivity.runOnUiThread(new DelayedRunnable2(fragmentActivity, 28));
            }
        }

    }
}
