/*
 * Static helpers for the bookshelf screens, grouped around five jobs. First, deciding whether a
 * title may be opened: the support flag, the offline time limit and the per-title license, with
 * expiry dialogs whose OK button removes the content through TimeLimitClickListener. Second,
 * validating shelf names. Third, sizing the empty-shelf placeholder. Fourth, querying app, task
 * and lock-screen state. Fifth, formatting download sizes, testing whether a download fits in
 * storage, and cancelling or deleting active downloads. The class holds two pieces of static
 * state: mErrorDialog, written by checkLastMember and read by isDialogshowing, and a resource
 * bundle loaded at class initialization that supplies the parts of the time-limit help URL.
 */
package jp.telbevo.reader.shelf;

import app.storage.BookDatabase;
import app.storage.BookshelfQuery;
import app.storage.DownloadManager;
import app.storage.ShelfKind;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.MessageDialog;
import app.dialog.SearchKeyListener;
import app.display.AppPaths;
import app.display.Logger2;
import app.display.StorageUtil;
import app.error.DataException;
import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.prefs.OfflineLimit;

import app.alert.AlertDialogFactory;
import app.error.DatabaseException;
import app.error.DownloadException;
import app.error.ServerException;
import app.analytics.AnalyticsTracker;
import app.license.BookLicenseChecker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import jp.telbevo.reader.R;
import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity;
import jp.telbevo.reader.util.web.WebViewUtil;

/**
 * Holds only static members and static state, so every caller shares mErrorDialog and the resource
 * bundle.
 */
public class ShelfUtil {

    /**
     * Last offline-limit error dialog built by checkLastMember; isDialogshowing reads it, and it
     * stays null until the offline limit has expired once.
     */
    static MessageDialog mErrorDialog = null;
    private static final String LOG_TAG = "ShelfUtil";
    /**
     * Fraction of the spare page height placed above the empty-shelf title, used by both
     * empty-view setup methods.
     */
    public static final float SHELF_TOP_MARGIN_RATE = 0.3f;
    /**
     * With a rate of 1 the whole device capacity counts as usable quota, so the storage checks
     * reduce to comparing the required bytes with the free bytes.
     */
    public static final float INTERNAL_DISK_ENABLE_QUOTA_RATE = 1;
    public static final float EXTERNAL_DISK_ENABLE_QUOTA_RATE = 1;
    /**
     * Multiplier on the download size in the storage checks: a file needs twice its own size in
     * free space to pass.
     */
    public static final int INTERNAL_DOWNLOADSIZE_RATE = 2;
    public static final int EXTERNAL_DOWNLOADSIZE_RATE = 2;

    public static final int BACKGROUND = 2;
    public static final int FOREGROUND = 0;

    // shelf名称の文字数オーバー
    public static final int SHELF_NAME_OVER = 2;
    // shelf名称の空文字チェック
    public static final int SHELF_NAME_EMPTY = 1;
    // shelf名称の重複
    public static final int SHELF_NAME_DUPLICATTION = 3;
    // shelf名称の禁則文字列
    public static final int SHELF_NAME_PROHIBIT = 4;
    // shelf名称が適正
    public static final int SHELF_NAME_SUCCESS = 0;

    // コンテンツチェック OK
    public static final int CHECK_CONTENTS_OK = 0;
    // コンテンツチェック 未対応端末エラー
    public static final int CHECK_CONTENTS_NOT_SUPPORT = 1;
    // コンテンツチェック 閲覧期限切れ
    public static final int CHECK_CONTENTS_TIMELIMIT = 2;

    // 管理しているトップ画面
    public static final int TOP_IN_TASK = 1;

    /**
     * Loaded once in the static initializer; getTimeLimitMessage reads its URL parts from here.
     */
    private static ResourceBundle resources;

    static {
        // ResourceBundle.getBundle throws MissingResourceException when the bundle is absent,
        // which makes the whole class fail to initialize.
        resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
    }

    /**
     * 権利情報を確認し、エラーがあればダイアログ表示
     *
     * @param model
     *            チェック対象のモデル
     * @param context
     *            コンテキスト
     * @return 0以外はエラー
     */
    public static int checkContents(BookTitleModel model, Context context) {
        // 対応端末チェック

        if (!ShelfUtil.isSupport(model)) {
            // Unsupported titles return here before the offline or license checks run, and no
            // dialog is shown for them.
            return CHECK_CONTENTS_NOT_SUPPORT;
        }

        // offline 制限
        if (!ShelfUtil.isSampleContentsShelf(model.getShelfID()) && !checkLastMember(context)) {
            // The offline limit is skipped for the sample shelves; for the others, checkLastMember
            // may also store an error dialog in mErrorDialog as a side effect.
            return CHECK_CONTENTS_TIMELIMIT;
        }

        // The license is looked up by title ID plus volume number, so each volume is checked on
        // its own.
        BookLicenseChecker checker;
        // コンテンツ毎に権利情報を持っているのでそれを取得
        checker = new BookLicenseChecker(model.getTitleID(), model.getVolNo());

        // 権利情報として正式版をチェック
        boolean check = checker.isExpired();
        // An expired license always ends in CHECK_CONTENTS_TIMELIMIT; the shelf decides only which
        // dialog is shown first.
        if (check) {
            Logger2.debug();

            // 無料本プレビュー または　無料ためし読み本の場合はエラーかチェックＮＧでエラー
            if (ShelfUtil.isSampleContentsShelf(model.getShelfID())) {
                // On both dialog variants, OK hands the contents ID to TimeLimitClickListener,
                // which deletes and unlists the item, while Cancel has no listener and only closes
                // the dialog.
                DialogInterface.OnClickListener timelimitDialogListner = new TimeLimitClickListener(context, model.getContentsID());
                String message = context.getString(R.string.not_release_my_book_dialog_message);
                Logger2.debug();
                AlertDialog.Builder builder = AlertDialogFactory.createBuilder(context);
                builder.setTitle(R.string.dialog_title_alert);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.button_ok, timelimitDialogListner);
                builder.setNegativeButton(R.string.button_cancel, null);
                builder.setOnKeyListener(new SearchKeyListener(5));
                builder.setCancelable(true);
                builder.create().show();
            } else {
                // 閲覧期限切れ
                String message = getTimeLimitMessage(context);
                DialogInterface.OnClickListener timelimitDialogListner = new TimeLimitClickListener(context, model.getContentsID());
                AlertDialog.Builder builder = AlertDialogFactory.createBuilder(context);
                builder.setTitle(R.string.dialog_title_alert);
                // The time-limit text carries an HTML link built by getTimeLimitMessage, so it is
                // rendered with Html.fromHtml instead of being shown as plain text.
                builder.setMessage(Html.fromHtml(message));
                builder.setPositiveButton(R.string.button_ok, timelimitDialogListner);
                builder.setNegativeButton(R.string.button_cancel, null);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();

                // The message view is looked up after show(), once the dialog's layout has been
                // inflated; setting LinkMovementMethod is what makes the link in the HTML text
                // tappable.
                TextView msgTextView = (TextView) dialog.findViewById(android.R.id.message);
                msgTextView.setMovementMethod(LinkMovementMethod.getInstance());

            }
            // Reached after either dialog has been shown, so callers cannot tell the sample-shelf
            // case apart from the normal expiry case by the return value.
            return CHECK_CONTENTS_TIMELIMIT;

        } else {
            // サンプル本棚表示中ならダウンロード対象として設定
            BSFragmentActivity activity = (BSFragmentActivity) context;
            // The cast above requires the context to be a BSFragmentActivity; any other Context
            // throws ClassCastException on the success path.
            BSFragment fragment = activity.getCurPagerFragment();
            if (fragment != null && (fragment instanceof SampleShelfFragment)) {
                // Only while the sample shelf page is in front is the model remembered as the
                // title being downloaded; on other pages the OK result has no side effect.
                activity.setDownlodingModel(model);
            }

            // Every check passed: the title is supported, within the offline limit (or on a sample
            // shelf), and its license has not expired.
            return CHECK_CONTENTS_OK;
        }
    }

    /**
     * 権利情報を確認する(ダイアログは表示しない)
     *
     * @param model
     *            チェック対象のモデル
     * @param context
     *            コンテキスト
     * @return 0以外はエラー
     */
    public static int checkShowDialog(BookTitleModel model, Context context) {
        // 対応端末チェック

        if (!ShelfUtil.isSupport(model)) {
            // Same first gate as checkContents, but this variant never shows a dialog, so it can
            // be used to probe a title's state quietly.
            return CHECK_CONTENTS_NOT_SUPPORT;
        }

        // offline 制限
        OfflineLimit offlineLimit = new OfflineLimit();
        // Unlike checkContents, the offline limit here does not depend on the account status
        // checked in checkLastMember.
        boolean isOfflineExpired = offlineLimit.isOfflineExpired();

        // Android無料本&無料ためし読み本は対象外
        if (model.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE
                && (ShelfInfo.getInstance().getSampleShelfId() != model.getShelfID() && isOfflineExpired || model.getPurchaseDate() != null && isOfflineExpired)) {
            // Java's && binds tighter than ||, so this applies to a fully downloaded title whose
            // offline limit has expired and that either sits outside the sample shelf ID from
            // ShelfInfo or has a purchase date.
            return CHECK_CONTENTS_TIMELIMIT;
        }

        // コンテンツ毎に権利情報を持っているのでそれを取得
        BookLicenseChecker checker = new BookLicenseChecker(model.getTitleID(), model.getVolNo());
        // A license expiry gives the same code as the offline case, so callers cannot tell which
        // of the two caused it.
        if (checker.isExpired()) {
            return CHECK_CONTENTS_TIMELIMIT;
        }

        ((BSFragmentActivity) context).getCurPagerFragment();
        // Unlike checkContents, a successful check here does not mark the title as the downloading
        // model.
        return CHECK_CONTENTS_OK;
    }

    /**
     * 購入済コンテンツチェック
     *
     * @param context
     *            コンテキスト
     * @return 制限超えはfalse,本棚瀏覧可能はtrue。
     */
    public static boolean checkLastMember(Context context) {
        // Defaults to true, so accounts whose status is not CORRECT_ACCOUNT are never limited.
        boolean ret = true;
        AccountInfo mUser = AccountInfo.INSTANCE;
        if (mUser.getAccountStatus() == AccountStatus.CORRECT_ACCOUNT) {
            OfflineLimit offlineLimit = new OfflineLimit();
            boolean isOfflineExpired = offlineLimit.isOfflineExpired();

            if (isOfflineExpired) {
                ret = false;
                String errorMessage = context.getString(R.string.error_oct_confirm_message);
                // The dialog is only built and stored here, not shown; isDialogshowing later
                // reports its state through mErrorDialog.
                mErrorDialog = new MessageDialog(context, R.string.dialog_title_error, errorMessage, R.string.button_ok, null);
            }
        }
        // Returns false only for a correct account whose offline period has expired.
        return ret;
    }

    /**
     * 閲覧期限切れの文言を取得する
     *
     * @param context
     *            コンテキスト
     * @return 閲覧期限切れの文言
     */
    public static String getTimeLimitMessage(Context context) {
        // The three values are trimmed because entries in a properties bundle can carry trailing
        // whitespace.
        String file_str = resources.getString("protocolHttps").trim();
        String file_str2 = resources.getString("timeLimitsURL").trim();
        String file_str3 = resources.getString("helpDomain").trim();

        // WebViewUtil combines protocol, path and domain into the help URL for expired content.
        String url = WebViewUtil.getBLSiteFixURL(file_str, file_str2, file_str3);
        // The URL fills the format argument of timeout_message; the result is HTML and is rendered
        // with Html.fromHtml by checkContents.
        return context.getString(R.string.timeout_message, url);
    }

    /**
     * Formats the mail-authentication text with the given address inserted as its format argument.
     */
    public static String getAuthenticationMessage(Context context, String mailAddress) {
        return context.getString(R.string.mail_authentication_message, mailAddress);
    }

    /**
     * The shelf view mode gets the side background colour; every other view mode gets the top
     * background colour.
     */
    public static void setShelfBackground(BSFragmentActivity activity, View v) {
        if (activity.getViewMode() == BSFragmentActivity.STATUS.SHELF_VIEW_MODE_SHELF) {
            v.setBackgroundResource(R.color.base_bg_side);
        } else {
            v.setBackgroundResource(R.color.base_bg_top);
        }
    }

    /**
     * 指定バイト数に収まる分だけ先頭から文字列を切り出す
     *
     * @param s
     *            元の文字列
     * @param byteCount
     *            最大バイト数
     * @param charsetName
     *            文字コード名
     * @return 切り出した文字列
     */
    public static String getByteForString(String s, Integer byteCount, String charsetName) {
        // Characters are appended one at a time, and strByteCount tracks the encoded length
        // accumulated so far.
        StringBuffer ret = new StringBuffer();
        int strByteCount = 0;
        try {
            for (int i = 0; i < s.length(); i++) {

                // Each UTF-16 unit is encoded on its own. For example, in UTF-8 with byteCount 4,
                // "aあb" yields "aあ": 1 byte, then 1+3=4, then 4+1=5 exceeds the limit and the loop
                // stops.
                String insertStr = s.substring(i, i + 1);
                byte[] insertStrByte;

                // 現在文字列byte数
                insertStrByte = insertStr.getBytes(charsetName);
                // The loop stops at the first character that does not fit instead of skipping it,
                // so the result is always a prefix of s.
                if (insertStrByte.length + strByteCount > byteCount) {
                    // byteオーバー
                    break;
                } else {
                    // 現在文字列を追加
                    ret.append(insertStr);
                    // 現在文字列byte数を追加
                    strByteCount += insertStrByte.length;
                }
            }
        } catch (Exception e) {
            // An unknown charset, a null string or a null byteCount all land here; the method then
            // returns whatever was collected before the failure, which is an empty string when the
            // first step fails.
            Logger2.error(e);
        }

        // 結果を返す
        return ret.toString();
    }

    public static String trim(String source) {
        int len = source.length();
        char[] val = source.toCharArray();
        int st = 0;

        // Leading pass: moves st past control characters, ASCII spaces and ideographic spaces.
        while ((st < len) && (val[st] <= ' ' || val[st] == '　')) {
            st++;
        }
        while ((st < len) && (val[len - 1] <= ' ' || val[len - 1] == '　')) {
            len--;
        }
        // substring is used only when something was actually cut from either end.
        return ((st > 0) || (len < source.length())) ? source.substring(st, len) : source;
    }

    /**
     * Returns 0 (SHELF_NAME_SUCCESS) or exactly one error code, checked in this order: empty, too
     * long, prohibited text, duplicate. When errorMessage is not null, the matching message is
     * appended to it.
     */
    public static int checkEditedShelfName(Context context, String newShelfName, ShelfInfo shelfInfo, StringBuilder errorMessage) {
        int result = 0;

        String newShelfNameNoSpace = trim(newShelfName);
        // A name made only of ASCII or ideographic spaces counts as empty, but the later checks
        // all use the untrimmed name.
        if (newShelfName.length() <= 0 || newShelfNameNoSpace.length() <= 0) {
            if (errorMessage != null) {
                errorMessage.append(context.getString(R.string.shelfmodify_empty).toCharArray());
            }

            result = ShelfUtil.SHELF_NAME_EMPTY;
        } else if (newShelfName.length() > 255) {
            if (errorMessage != null) {
                errorMessage.append(context.getString(R.string.shelfmodify_over_length));
            }

            // The 255 limit counts UTF-16 units of the untrimmed name, not bytes. For example, 256
            // spaces never reach this check because they already failed as empty.
            result = ShelfUtil.SHELF_NAME_OVER;
        } else if (ShelfUtil.checkProhibitShelfName(context, newShelfName)) {
            if (errorMessage != null) {
                errorMessage.append(getProhibitMessage(context));
            }

            result = ShelfUtil.SHELF_NAME_PROHIBIT;
        } else {
            ArrayList<BookShelfModel> shelfList = null;
            try {
                // Every shelf is read from the database, so the name must be unique across all
                // shelves, not only the visible ones.
                shelfList = BookDatabase.getInstance().queryShelves(BookshelfQuery.BOOKSHELF_QUERY_ALL_NO_RELATED_LOCK);
            } catch (DatabaseException e) {
                Logger2.error(e);
            }
            boolean isDup = false;
            // The comparison is exact and case-sensitive, so "Shelf" and " Shelf" are not treated
            // as duplicates.
            for (int ii = 0; ii < shelfList.size(); ii++) {
                BookShelfModel model = shelfList.get(ii);
                if ((newShelfName).equals(model.getShelfName())) {
                    isDup = true;
                    break;
                }
            }
            // The default new-shelf name is also reported as a duplicate, even when no shelf
            // currently uses it.
            if (isDup || newShelfName.equals(context.getString(R.string.new_shelf_name))) {
                if (errorMessage != null) {
                    errorMessage.append(String.format(context.getString(R.string.shelfmodify_name_dup), newShelfName));
                }

                result = ShelfUtil.SHELF_NAME_DUPLICATTION;
            }
        }
        return result;
    }

    /**
     * Returns true when any entry of prohibit_array occurs anywhere inside the name; the first
     * match ends the scan.
     */
    public static boolean checkProhibitShelfName(Context context, String newShelfName) {
        boolean ret = false;
        String[] prohibits = context.getResources().getStringArray(R.array.prohibit_array);
        for (int ii = 0; ii < prohibits.length; ii++) {
            if (newShelfName.contains(prohibits[ii])) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Builds the list of forbidden strings shown to the user by concatenating all entries of
     * prohibit_array in order, with no separator.
     */
    private static String getProhibitMessage(Context context) {
        StringBuilder ret = new StringBuilder();
        String[] prohibits = context.getResources().getStringArray(R.array.prohibit_array);
        for (int ii = 0; ii < prohibits.length; ii++) {
            String pro = prohibits[ii];
            // A tab cannot be shown in the message, so it is replaced by its readable label from
            // prohibit_tab.
            if (pro.equals("\t")) {
                pro = context.getString(R.string.prohibit_tab);
            }
            ret.append(pro);
        }
        String message = context.getString(R.string.message_prohibit_shelf_name);
        // The joined string fills the single format argument of message_prohibit_shelf_name.
        String replaced = String.format(message, new String(ret));
        return replaced;
    }

    /**
     * 対応か非対応か調べる.
     * <p>
     * 対応: true<br>
     * 非対応: false
     */
    public static boolean isSupport(BookTitleModel model) {
        // Only a null value or the exact string "0" counts as unsupported; any other value,
        // including an empty string, counts as supported.
        return !(model.getSupported() == null || model.getSupported().equals("0"));
    }

    /**
     * Sizes the empty-shelf placeholder on pages that show a button. It fills the page when the
     * page is taller than one text row, and otherwise shrinks the placeholder to fit its content.
     */
    public static void setupEmptyViewWithButton(View view, ShelfLayoutInfo layoutInfo) {
        View viewEmptyContainer = view.findViewById(R.id.emptyContainer);
        TextView viewTitle = (TextView) view.findViewById(R.id.emptyTitle);
        TextView viewNote = (TextView) view.findViewById(R.id.emptyNote);
        // The cast means an emptyIcon view of any other type throws ClassCastException.
        View viewIcon = (ImageView) view.findViewById(R.id.emptyIcon);

        LinearLayout.LayoutParams paramsContainer = null;
        LinearLayout.LayoutParams paramsTitle = null;
        LinearLayout.LayoutParams paramsNote = null;
        LinearLayout.LayoutParams paramsIcon = null;
        // Each child is optional. The casts to LinearLayout.LayoutParams, however, require these
        // views to sit inside a LinearLayout.
        if (viewEmptyContainer != null) {
            paramsContainer = (LinearLayout.LayoutParams) viewEmptyContainer.getLayoutParams();
        }
        if (viewTitle != null) {
            paramsTitle = (LinearLayout.LayoutParams) viewTitle.getLayoutParams();
        }
        if (viewNote != null) {
            paramsNote = (LinearLayout.LayoutParams) viewNote.getLayoutParams();
        }
        if (viewIcon != null) {
            paramsIcon = (LinearLayout.LayoutParams) viewIcon.getLayoutParams();
        }

        // Without the container's layout params nothing is changed, not even the note or icon
        // margins.
        if (paramsContainer != null) {

            if (paramsNote != null) {
                paramsNote.setMargins(paramsNote.leftMargin, view.getResources().getDimensionPixelSize(R.dimen.empty_note_margin),
                        paramsNote.rightMargin, paramsNote.bottomMargin);
                viewNote.setLayoutParams(paramsNote);
            }
            if (paramsIcon != null) {
                paramsIcon.setMargins(paramsIcon.leftMargin, view.getResources().getDimensionPixelSize(R.dimen.empty_icon_margin),
                        paramsIcon.rightMargin, paramsIcon.bottomMargin);
                viewIcon.setLayoutParams(paramsIcon);
            }

            // The container always takes the full page width from ShelfLayoutInfo; only its height
            // depends on the branch below.
            paramsContainer.width = layoutInfo.getPageWidth();
            final int pageHeight = layoutInfo.getPageHeight();
            final int containerHeight = pageHeight;
            final int stringRowHeight = view.getResources().getDimensionPixelSize(R.dimen.empty_with_button_height_min);
            if (stringRowHeight < containerHeight) {
                // The title's top margin takes 30% of the spare height. For example, with page
                // height 1000 and row height 200 it becomes (int)(0.3 × 800) = 240, and the
                // container stays at height 1000.
                if (paramsTitle != null) {
                    // タイトル上のマージンを計算
                    paramsTitle.setMargins(paramsTitle.leftMargin, (int) (SHELF_TOP_MARGIN_RATE * (containerHeight - stringRowHeight)),
                            paramsTitle.rightMargin, paramsTitle.bottomMargin);
                    viewTitle.setLayoutParams(paramsTitle);
                }
                // The 1.0 × factor leaves the height unchanged; the container fills the page.
                paramsContainer.height = (int) (1.0 * containerHeight);
            } else {
                // When the page is no taller than one text row, the layout falls back to fixed
                // sizes from the dimension resources.
                int iconSize = view.getResources().getDimensionPixelSize(R.dimen.empty_icon_size);
                int titleSize = view.getResources().getDimensionPixelSize(R.dimen.empty_title_font_size);
                if (paramsTitle != null) {
                    paramsTitle.setMargins(paramsTitle.leftMargin, iconSize, paramsTitle.rightMargin, paramsTitle.bottomMargin);
                    viewTitle.setLayoutParams(paramsTitle);
                }
                // For example, icon 48, title 16 and row 120 give a container 184 pixels tall, and
                // the title margin is the icon size, 48.
                paramsContainer.height = (int) (1.0 * (iconSize + titleSize + stringRowHeight));
            }
            viewEmptyContainer.setLayoutParams(paramsContainer);
        }
    }

    /**
     * Same sizing as setupEmptyViewWithButton, except that the threshold and the spare-height
     * calculation use empty_button_size_min instead of the text-row height.
     */
    public static void setupEmptyView(View view, ShelfLayoutInfo layoutInfo) {
        View viewEmptyContainer = view.findViewById(R.id.emptyContainer);
        TextView viewTitle = (TextView) view.findViewById(R.id.emptyTitle);
        TextView viewNote = (TextView) view.findViewById(R.id.emptyNote);
        View viewIcon = (ImageView) view.findViewById(R.id.emptyIcon);

        LinearLayout.LayoutParams paramsContainer = null;
        LinearLayout.LayoutParams paramsTitle = null;
        LinearLayout.LayoutParams paramsNote = null;
        LinearLayout.LayoutParams paramsIcon = null;
        if (viewEmptyContainer != null) {
            paramsContainer = (LinearLayout.LayoutParams) viewEmptyContainer.getLayoutParams();
        }
        if (viewTitle != null) {
            paramsTitle = (LinearLayout.LayoutParams) viewTitle.getLayoutParams();
        }
        if (viewNote != null) {
            paramsNote = (LinearLayout.LayoutParams) viewNote.getLayoutParams();
        }
        if (viewIcon != null) {
            paramsIcon = (LinearLayout.LayoutParams) viewIcon.getLayoutParams();
        }

        if (paramsContainer != null) {

            if (paramsNote != null) {
                paramsNote.setMargins(paramsNote.leftMargin, view.getResources().getDimensionPixelSize(R.dimen.empty_note_margin), paramsNote.rightMargin,
                        paramsNote.bottomMargin);
                viewNote.setLayoutParams(paramsNote);
            }
            if (paramsIcon != null) {
                paramsIcon.setMargins(paramsIcon.leftMargin, view.getResources().getDimensionPixelSize(R.dimen.empty_icon_margin), paramsIcon.rightMargin,
                        paramsIcon.bottomMargin);
                viewIcon.setLayoutParams(paramsIcon);
            }

            paramsContainer.width = layoutInfo.getPageWidth();
            final int pageHeight = layoutInfo.getPageHeight();
            final int containerHeight = pageHeight;
            int buttonSizeMin = view.getResources().getDimensionPixelSize(R.dimen.empty_button_size_min);
            // A page taller than the minimum button size gets a full-height container with 30% of
            // the spare height above the title.
            if (buttonSizeMin < containerHeight) {
                if (paramsTitle != null) {
                    // タイトル上のマージンを計算
                    paramsTitle.setMargins(paramsTitle.leftMargin, (int) (SHELF_TOP_MARGIN_RATE * (containerHeight - buttonSizeMin)), paramsTitle.rightMargin,
                            paramsTitle.bottomMargin);
                    viewTitle.setLayoutParams(paramsTitle);
                }
                paramsContainer.height = (int) (1.0 * containerHeight);
            } else {
                int iconSize = view.getResources().getDimensionPixelSize(R.dimen.empty_icon_size);
                int titleSize = view.getResources().getDimensionPixelSize(R.dimen.empty_title_font_size);

                // タイトル上のマージンにアイコンサイズを適用する
                if (paramsTitle != null) {
                    paramsTitle.setMargins(paramsTitle.leftMargin, iconSize, paramsTitle.rightMargin, paramsTitle.bottomMargin);
                    viewTitle.setLayoutParams(paramsTitle);
                }

                // In the fallback case, icon, title and minimum button size are added together to
                // give the container height.
                int symlogSize = iconSize + titleSize + buttonSizeMin;

                paramsContainer.height = (int) (1.0 * symlogSize);
            }
            viewEmptyContainer.setLayoutParams(paramsContainer);
        }
    }

    /**
     * 指定名のActivityが生成済みか否かを判定する.
     *
     * @param activity
     *            現在のActivity
     * @param activityName
     *            判定するActivity名
     */
    public static boolean isAliveActivity(Activity activity, String activityName) {
        try {
            // Defaults to true whenever the check cannot be made: no activity, an application that
            // is not MainApplication, or any exception below.
            if (activity == null || !(activity.getApplication() instanceof MainApplication)) {
                return true;
            }
            // Membership in the shared MainApplication.activityNames collection is the only signal
            // used, so the result depends on how that collection is maintained.
            if (MainApplication.activityNames.contains(activityName)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Errors are mapped to true, the same answer as a live activity.
            return true;
        }
    }

    /**
     * アプリがフォアグランドかバックグランドかを判定する
     *
     * @param context
     *            コンテキスト
     * @return true:フォアグランド false:バックグランド
     */
    public static boolean isAppForground(Context context) {
        // A null context is reported as background.
        if (context == null) {
            return false;
        }
        boolean isRunning = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A null process list throws inside the try block and ends in the catch, which returns
            // false.
            List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> itr = list.iterator();
            while (itr.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = itr.next();
                // Only processes at IMPORTANCE_FOREGROUND are examined, and the app counts as
                // foreground if any of their package lists contains its own package name.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] pkgList = info.pkgList;
                    for (String pkg : pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            isRunning = true;
                        }
                    }
                }
            }
            // The inner loops keep running after a match; this does not change the result.
            return isRunning;
        } catch (Exception e) {
            // An exception returns whatever was found before it occurred.
            return isRunning;
        }
    }

    /**
     * アプリがカギが閉まっているか判定する.
     *
     * @param activity
     *            現在のActivity
     * @return true:カギが閉まっている false:カギが閉まっている以外のとき
     */
    public static boolean isLockScreen(Activity activity) {
        if (activity != null) {
            KeyguardManager mKeyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            // inKeyguardRestrictedInputMode reports whether the keyguard is currently restricting
            // input.
            boolean mIsShowRemoteView = mKeyguardManager.inKeyguardRestrictedInputMode();
            return mIsShowRemoteView;
        } else {
            return false;
        }
    }

    /**
     * True only when the app is in the foreground and the keyguard is not restricting input.
     */
    public static boolean isAppForgroundWithoutLock(Activity activity) {
        if (isAppForground(activity)) {
            if (!isLockScreen(activity)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * ダイアログ表示中か否かを返す.
     */
    public static boolean isDialogshowing() {
        boolean ret;
        // Reads the dialog stored by checkLastMember; before the first offline-limit error it is
        // null and this returns false.
        if (mErrorDialog != null) {
            ret = mErrorDialog.dialog.isShowing();
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * OK handler for the time-limit dialogs in checkContents. It removes an expired title from the
     * shelf data, drops it from the current page, refreshes the shelf and sends analytics.
     */
    public static class TimeLimitClickListener implements DialogInterface.OnClickListener {
        Context mContext;

        String mContentsId;

        public TimeLimitClickListener(Context context, String contentsId) {
            this.mContext = context;
            this.mContentsId = contentsId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The context must be a BSFragmentActivity; a ClassCastException here is not
                // caught by the handlers below.
                BSFragment fragment = ((BSFragmentActivity) mContext).getCurFragment();
                // The downloaded files are deleted only when the current fragment is neither null
                // nor the sample shelf; for the sample shelf only the database entry is changed.
                if (fragment == null || fragment instanceof SampleShelfFragment) {
                    // ただの削除
                } else {
                    BookTitleModel model = BookDatabase.getInstance().getBookTitle(mContentsId);
                    AppPaths.deleteBookFiles(model, mContext);
                }
                // This update runs in every case, so the shelf data changes even when no files
                // were deleted.
                BookDatabase.getInstance().updateShelfData(mContentsId);

                // The current fragment is read a second time, after the database work, before the
                // in-memory list is updated.
                BSFragment fragment2 = ((BSFragmentActivity) mContext).getCurFragment();
                if (fragment2 != null && fragment2 instanceof AbstractBSBaseFragment) {
                    ((AbstractBSBaseFragment) fragment2).removeTimeLimitContents(mContentsId);
                }

                // Group views and sub-shelf pages only raise a flag so that the stacked fragments
                // refresh later, while the home page is refreshed through postRefreshShelf.
                if (fragment2 instanceof GroupViewFragmentBase || ShelfUtil.isSubShelfFragment(fragment2)) {
                    ((BSFragmentActivity) mContext).setNeedRefreshShelfForStackFragment(true);
                } else if (fragment2 instanceof HomeFragment) {
                    ((BSFragmentActivity) mContext).postRefreshShelf();
                }

                /* 削除:本棚から削除アナリティクス */
                Bundle bundle = new Bundle();
                // Two analytics events are logged: a generic removal with select set to
                // expiration, and a removal specific to expired content.
                bundle.putString("select", "expiration");
                AnalyticsTracker.getInstance().logEvent("remove_content", bundle);
                /* 本棚から削除(期限切れ):削除アナリティクス */
                AnalyticsTracker.getInstance().logEvent("remove_content_limited");
            } catch (DatabaseException e) {
                // A database or server failure skips all remaining steps, including the refresh
                // and the analytics, and is only logged.
                Logger2.error(e);
            } catch (ServerException e) {
                Logger2.error(e);
            }
        }
    }

    /**
     * Picks the largest unit that the size reaches. For example, 1536 gives "1 KB", 5,242,880
     * gives "5 MB" and 1,610,612,736 gives "1.50 GB".
     */
    public static String getUnit(long downloadSize) {
        String downloadStr = " KB";
        long GB = 1024 * 1024 * 1024;
        // The 1024³ product still fits in an int before it is widened to long, so it does not
        // overflow.
        if (downloadSize / GB > 0) {
            downloadStr = "GB";
            return String.format("%.2f " + downloadStr, downloadSize / Math.pow(1024, 3));
        } else {
            long MB = 1024 * 1024;
            long KB = 1024;
            if (downloadSize / MB > 0) {
                downloadStr = "MB";
                // MB and KB values are truncated by integer division, so 2,097,151 bytes shows as
                // "1 MB".
                return (downloadSize / MB) + " " + downloadStr;
            } else if (downloadSize / KB > 0) {
                return (downloadSize / KB) + downloadStr;
            } else {
                // Sizes below 1024 bytes, including zero and negative values, are shown as "1 KB".
                return "1" + downloadStr;
            }

        }
    }

    /**
     * Shows a title's size only in list mode, choosing the source by download status. When no
     * branch applies, the existing text of the view is left as it is.
     */
    public static void setDownloadSizeView(TextView textView, BookTitleModelSmall model, boolean isList) {
        if (textView != null) {
            // Outside list mode the view is made INVISIBLE rather than GONE, so it still takes up
            // its space in the layout.
            textView.setVisibility(isList ? View.VISIBLE : View.INVISIBLE);
            if (isList && model != null) {
                if (model.getStatus() == BookTitleModel.STATUS.STATUS_NORMAL) {
                    // An unsupported, not-yet-downloaded title always shows "0 KB" instead of its
                    // catalogue size.
                    if (model.getSupported().equals("0")) {
                        textView.setText(new String("0 KB"));
                    } else {
                        if (model.getSize() >= 0) {
                            String downloadStr = getUnit(model.getSize());
                            textView.setText(downloadStr);
                        }
                    }
                } else if (model.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
                    // A downloaded title prefers the stored contents length and falls back to the
                    // downloaded byte count when that length is missing or negative.
                    if (model.getContentsLength() != null && model.getContentsLength() >= 0) {
                        String downloadStr = getUnit(model.getContentsLength());
                        textView.setText(downloadStr);
                    } else if (model.getDownloaded_size() >= 0) {
                        String downloadStr = getUnit(model.getDownloaded_size());
                        textView.setText(downloadStr);
                    }
                } else {
                    // O)ＤＬ済以外
                    if (model.getDownloaded_size() >= 0) {
                        // Any other status, such as a download in progress, shows the bytes
                        // downloaded so far.
                        String downloadStr = getUnit(model.getDownloaded_size());

                        textView.setText(downloadStr);
                    }
                }
            }
        }
    }

    /**
     * アプリが複数開き状態かを判断する.
     *
     * @param activity
     *            現在のActivity
     *
     */
    public static boolean isInMultiWindow(Activity activity) {
        // A null activity is reported as not being in multi-window mode.
        if (activity == null) {
            return false;
        }

        return activity.isInMultiWindowMode();

    }

    /**
     * 位置の値からダウンロード開始場所を決める
     *
     * @param position
     *            開始場所の序数
     */
    public static ShelfKind getDownloadStartPlace(int position) {

        // SHELF is both the default and one of the accepted values.
        ShelfKind place = ShelfKind.SHELF;

        if (position == ShelfKind.SHELF.ordinal() ||// step1.ShelfFragment
                position == ShelfKind.SUBSHELF.ordinal() ||// step2.SubShelfFragment
                position == ShelfKind.HOME_RECENT.ordinal() ||// step3.HOME
                position == ShelfKind.HOME_RECENT_ADD.ordinal() ||// step3.HOME
                position == ShelfKind.HOME_RECOMMEND.ordinal())// step3.HOME
        {
            // Only the five listed ordinals index into values(), so an out-of-range position never
            // reaches this line. For example, SUBSHELF's ordinal returns SUBSHELF, and any
            // unlisted value returns SHELF.
            return ShelfKind.values()[position];
        }
        return place;

    }

    /**
     * サムネの下かメニューの右か
     *
     * @param fragment
     * @return true:サブシェルフ false:サムネの下
     */
    public static boolean isSubShelfFragment(Fragment fragment) {
        // True for seven list-style fragment types; a null fragment or any other type gives false.
        if (fragment instanceof SearchFragment || fragment instanceof FreeReadBookHistoryFragment || fragment instanceof RecentBookListFragment
                || fragment instanceof RecommendedBookListFragment || fragment instanceof DownloadedBooksFragment || fragment instanceof FreeReadBookListFragment
                || fragment instanceof FreeReadBookSeeMoreFragment) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * サムネの下かメニューの右か<br>
     *
     */
    public static boolean isSubHomeFragment(Fragment fragment) {
        // A narrower set of four types, all of which are also included in isSubShelfFragment.
        if (fragment instanceof FreeReadBookHistoryFragment || fragment instanceof RecentBookListFragment
                || fragment instanceof RecommendedBookListFragment || fragment instanceof DownloadedBooksFragment) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 指定の本棚IDがサンプル用の本棚か判定する.
     */
    public static boolean isSampleContentsShelf(int position) {
        // Despite the parameter name, callers pass a shelf ID; exactly the IDs 2, 3 and 6 count as
        // sample shelves.
        if (position == 2
                || position == 3
                || position == 6
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 端末のストレージからアプリ内の許容内のサイズに収まるかを判定する.<br>
     * ダウンロードサイズの2倍と利用量の合計が許容量に収まるか
     *
     * @param filesize
     *            ファイルサイズ
     *
     */
    public static boolean enableToSaveToInternal(long filesize) {
        ResourceBundle rb = StorageUtil.resourceBundle;
        // The total size is measured on the data directory, and -1 is used when no path is
        // available.
        File internalPath = Environment.getDataDirectory();
        long totalSize;
        if (internalPath != null) {
            StatFs statFs = new StatFs(internalPath.getPath());
            // The (long) cast comes before the multiplication, so block size times block count
            // does not overflow int on large volumes.
            totalSize = (long) statFs.getBlockSize() * statFs.getBlockCount();
        } else {
            totalSize = -1L;
        }
        File availablePath = Environment.getDataDirectory();
        long AvailableSize = -1L;
        if (availablePath != null) {
            StatFs statFs = new StatFs(availablePath.getPath());
            // getAvailableBlocks counts the blocks usable by the app, so used space is total minus
            // that figure.
            AvailableSize = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        }
        long totalUseSize = totalSize - AvailableSize;// 利用量
        // With the rate at 1, the allowed size equals the total capacity.
        long enableSize = (long) (totalSize * INTERNAL_DISK_ENABLE_QUOTA_RATE);
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();

        Logger2.debug();

        boolean enableToSave = false;

        // Passes when used + 2 × file ≤ total. For example, with total 64, used 54 and a file of 4
        // the sum is 62, so it passes; a file of 6 gives 66 and fails.
        if (totalUseSize
                + filesize
                * INTERNAL_DOWNLOADSIZE_RATE <= enableSize)
            enableToSave = true;
        return enableToSave;

    }

    /**
     * Same test as enableToSaveToInternal, with diskSize subtracted from the required amount.
     */
    public static boolean enableToSaveToInternalPath(long filesize, long diskSize) {
        ResourceBundle rb = StorageUtil.resourceBundle;
        File internalPath = Environment.getDataDirectory();
        long totalSize;
        if (internalPath != null) {
            StatFs statFs = new StatFs(internalPath.getPath());
            totalSize = (long) statFs.getBlockSize() * statFs.getBlockCount();
        } else {
            totalSize = -1L;
        }
        File availablePath = Environment.getDataDirectory();
        long AvailableSize = -1L;
        if (availablePath != null) {
            StatFs statFs = new StatFs(availablePath.getPath());
            AvailableSize = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        }
        long totalUseSize = totalSize - AvailableSize;// 利用量
        long enableSize = (long) (totalSize * INTERNAL_DISK_ENABLE_QUOTA_RATE);
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();

        Logger2.debug();
        Logger2.debug();

        boolean enableToSave = false;

        // For example, with total 64, used 54, a file of 6 and diskSize 3, the sum is 54 + 12 − 3
        // = 63 ≤ 64, which passes; without diskSize the same file fails.
        if (totalUseSize
                + filesize
                * INTERNAL_DOWNLOADSIZE_RATE - diskSize <= enableSize)
            enableToSave = true;
        return enableToSave;

    }

    /**
     * 外部ストレージの許容内のサイズに収まるかを判定する.<br>
     * ダウンロードサイズの2倍と利用量の合計が許容量に収まるか
     *
     * @param filesize ファイルサイズ
     */
    public static boolean enableToSaveToExternal(long filesize) {
        // Total and available sizes come from StorageUtil here instead of a StatFs call on a path.
        long totalSize = StorageUtil.getTotalSize();
        long AvailableSize = StorageUtil.getInternalAvailableSize();
        long totalUseSize = totalSize - AvailableSize;// 利用量
        long enableSize = (long) (totalSize * EXTERNAL_DISK_ENABLE_QUOTA_RATE);
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();

        Logger2.debug();
        boolean enableToSave = false;

        // Applies the same rule as the internal check: used + 2 × file must not exceed the total.
        if (totalUseSize
                + filesize
                * EXTERNAL_DOWNLOADSIZE_RATE <= enableSize)
            enableToSave = true;
        return enableToSave;
    }

    /**
     * Same as enableToSaveToExternal, with diskSize subtracted from the required amount before the
     * comparison.
     */
    public static boolean enableToSaveToExternalPath(long filesize, long diskSize) {
        long totalSize = StorageUtil.getTotalSize();
        long AvailableSize = StorageUtil.getInternalAvailableSize();
        long totalUseSize = totalSize - AvailableSize;// 利用量
        long enableSize = (long) (totalSize * EXTERNAL_DISK_ENABLE_QUOTA_RATE);
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();

        Logger2.debug();
        Logger2.debug();
        boolean enableToSave = false;

        if (totalUseSize
                + filesize
                * EXTERNAL_DOWNLOADSIZE_RATE - diskSize <= enableSize)
            enableToSave = true;
        return enableToSave;
    }

    /**
     * Returns 0 when the state is unknown or the activity is not on top, TOP_IN_TASK (1) when this
     * activity is the top of its task, and 2 when another app's activity is on top.
     */
    public static int isTopInTask(Activity activity) {
        if (activity == null) {
            return 0;
        }
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);
        int isTop = 0;
        // No task information yields 0, which is the same answer as not on top.
        if (task == null || task.size() <= 0) {
            return isTop;
        }
        ActivityManager.RunningTaskInfo info = task.get(0);
        // A missing top activity is reported to Crashlytics as a non-fatal DataException before
        // returning 0.
        if (info == null || info.topActivity == null) {
            String logString = "[task] or [task.topActivity] was null in [isTopInTask] method. So it may behave differently than normal. [Ex.] Viewer do not open.";
            FirebaseCrashlytics.getInstance().recordException(new DataException(logString, 2));
            return isTop;
        }
        // Only when the top of the task belongs to this package is the check narrowed down to the
        // activity itself.
        if (activity.getPackageName().equals(info.topActivity.getPackageName())) {
            try {
                MainApplication mctx = (MainApplication) activity.getApplication();
                // MainApplication.currentActivity is the main signal; a null value throws the
                // NullPointerException handled below.
                if (MainApplication.currentActivity.equals(activity)) {
                    isTop = TOP_IN_TASK;
                }
            } catch (NullPointerException e) {
                // Fallback when currentActivity is null: the class name of the task's top activity
                // is compared with this activity's class name.
                if (info.topActivity.getClassName().equals(activity.getClass().getName()))
                    isTop = TOP_IN_TASK;
            }
        } else {
            // A different package on top of the task gives 2, which is not one of the named
            // constants.
            isTop = 2; // 他アプリのActivityが上にきたケース
        }
        return isTop;
    }

    /**
     * シェルフの再起動
     *
     * @param activity
     */
    public static void restartShelf(Activity activity) {
        if (activity != null) {
            // A launcher-style MAIN intent aimed at SplashComposeActivity restarts the app from
            // its entry screen.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
            // SplashComposeActivity in the task.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setClass(activity, SplashComposeActivity.class);
            activity.startActivity(i);
            // Passing 0 and 0 turns off the transition animation, and the current activity then
            // finishes so it does not stay behind the restarted screen.
            activity.overridePendingTransition(0, 0);
            activity.finish();
        }
    }

    /**
     * ダウンロード中のコンテンツをすべてキャンセルする
     */
    public static void cancelAllContentsDownload() {
        {
            // The list of active download IDs is read once, and a cancel is requested for each ID
            // in it.
            ArrayList list = DownloadManager.getDownloadingIds();
            if (list.size() > 0) {
                // Walking from the last index to the first keeps the remaining indices valid, even
                // if a cancel removes its own entry from this list.
                for (int i = list.size() - 1; i >= 0; i--) {
                    String contentsId = (String) list.get(i);
                    DownloadManager.getInstance().cancelDownload(contentsId);
                }
            }
        }
    }

    /**
     * ダウンロード中のコンテンツをすべて削除する
     */
    public static void deleteAllContentsDownload() {
        {
            // Same reverse walk as cancelAllContentsDownload, but it calls deleteDownload for each
            // active ID instead of cancelDownload.
            ArrayList list = DownloadManager.getDownloadingIds();
            if (list.size() > 0) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    String contentsId = (String) list.get(i);
                    DownloadManager.getInstance().deleteDownload(contentsId);
                }
            }
        }
    }
}
