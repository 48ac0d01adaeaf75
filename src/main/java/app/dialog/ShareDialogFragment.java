/*
 * Builds a full-window share dialog with a close button and four service buttons, then passes the
 * share text to a chooser limited to apps that match the chosen service. onCreateDialog reads the
 * count and title arguments, formats the heading, subject and body, stores the subject and body
 * for the button listeners, and lays out the buttons with fixed pixel margins. shareVia, called
 * from those listeners, collects one SEND intent per matching app package and starts a chooser. A
 * static flag records whether a share dialog view currently exists.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.display.StringUtil;

import app.ui.events.ClickDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import jp.telbevo.reader.R;

public class ShareDialogFragment extends DialogFragment {

    /**
     * Enumerated share targets
     */
    public static enum ShareTarget {
        FACEBOOK,
        TWITTER,
        LINE,
        MAIL
    }

    /**
     * Loaded when the class is initialised, so a missing bundle makes class loading fail. It
     * supplies the shareIntroduce text and the MIME type used by shareVia.
     */
    public static final ResourceBundle resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    public static final String countKey = "count";
    public static final String titleKey = "title";
    public static final String urlKey = "url";
    public static final String userKey = "user";
    /**
     * Lower-case names that shareVia matches against activity class names, indexed by ShareTarget
     * ordinal, so the enum and this array must keep the same order; LINE is at index 2, which
     * gives "line".
     */
    public static final String[] shareTargets = {"facebook", "twitter", "line", "mail"};
    public static final String hashtag = "#readerapp";

    /**
     * Set to true when a dialog is built and to false when its view is destroyed; because it is
     * static, it reflects whichever instance changed it last.
     */
    public static Boolean shareAvailable = false;

    /**
     * Filled in by onCreateDialog and read by the share listeners, so both are null until the
     * dialog has been created.
     */
    public String subject = null;
    public String text = null;

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        shareAvailable = false;
    }

    /**
     * onCreateDialog.
     * @param savedInstanceState Bundle
     * @return Dialog
     */
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = null;

        shareAvailable = true;

        // Arguments must be present; a missing count reads as 0 and a missing title as null.
        int count = getArguments().getInt(countKey);
        String title = getArguments().getString(titleKey);
        String url = getArguments().getString(urlKey);
        String introduce = resources.getString("shareIntroduce");
        String user = getArguments().getString(userKey);
        // The heading uses the title passed through StringUtil.truncate with 20, while the stored
        // text uses the full title.
        String dialogTitle = String.format(this.getActivity().getString(R.string.str_share_1), count, StringUtil.truncate(20, title));

        this.subject = String.format(this.getActivity().getString(R.string.str_share_2), count);
        this.text = String.format(this.getActivity().getString(R.string.str_share_3), count, title);

        dialog = new Dialog(this.getActivity());
        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.layout_button_share_review);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView desc = (TextView) dialog.findViewById(R.id.textview_comment);
        desc.setText(dialogTitle);

        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.button_close);
        MarginLayoutParams closeButtonLayoutParams = (MarginLayoutParams) closeButton.getLayoutParams();
        // This margin and the ones below are raw pixel values, not scaled for screen density. The
        // close button keeps its left margin and gets 30 top, 30 right and 10 bottom.
        closeButtonLayoutParams.setMargins(closeButtonLayoutParams.leftMargin, 30, 30, 10);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        closeButton.setOnClickListener(new FormatCheckTask(this, 0));

        LinearLayout menuLayout = (LinearLayout) dialog.findViewById(R.id.layout_menu);
        MarginLayoutParams menuLayoutParams = (MarginLayoutParams) menuLayout.getLayoutParams();
        menuLayoutParams.setMargins(menuLayoutParams.leftMargin, 70, menuLayoutParams.rightMargin, 60);
        menuLayout.setLayoutParams(menuLayoutParams);

        ImageButton facebookButton = (ImageButton) dialog.findViewById(R.id.button_facebook);
        MarginLayoutParams facebookButtonLayoutParams = (MarginLayoutParams) facebookButton.getLayoutParams();
        // The four service buttons are separated by 27-pixel gaps: the first sets only its right
        // margin, the last only its left, and the middle two both, so the outer edges keep the
        // layout's margins.
        facebookButtonLayoutParams.setMargins(facebookButtonLayoutParams.leftMargin, facebookButtonLayoutParams.topMargin, 27,
                facebookButtonLayoutParams.bottomMargin);
        facebookButton.setLayoutParams(facebookButtonLayoutParams);
        facebookButton.setOnClickListener(new FacebookShareClickListener(this));

        ImageButton twitterButton = (ImageButton) dialog.findViewById(R.id.button_twitter);
        MarginLayoutParams twitterButtonLayoutParams = (MarginLayoutParams) twitterButton.getLayoutParams();
        twitterButtonLayoutParams.setMargins(27, twitterButtonLayoutParams.topMargin, 27, twitterButtonLayoutParams.bottomMargin);
        twitterButton.setLayoutParams(twitterButtonLayoutParams);
        twitterButton.setOnClickListener(new ClickDispatcher(this, 4));

        ImageButton lineButton = (ImageButton) dialog.findViewById(R.id.button_line);
        MarginLayoutParams lineButtonLayoutParams = (MarginLayoutParams) lineButton.getLayoutParams();
        lineButtonLayoutParams.setMargins(27, lineButtonLayoutParams.topMargin, 27, lineButtonLayoutParams.bottomMargin);
        lineButton.setLayoutParams(lineButtonLayoutParams);
        lineButton.setOnClickListener(new LineShareClickListener(this));

        ImageButton mailButton = (ImageButton) dialog.findViewById(R.id.button_mail);
        MarginLayoutParams mailButtonLayoutParams = (MarginLayoutParams) mailButton.getLayoutParams();
        mailButtonLayoutParams.setMargins(27, mailButtonLayoutParams.topMargin, mailButtonLayoutParams.rightMargin, mailButtonLayoutParams.bottomMargin);
        mailButton.setLayoutParams(mailButtonLayoutParams);
        mailButton.setOnClickListener(new MailShareClickListener(this));

        // Touches outside the dialog are ignored, so only the close button or back can end it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Matches apps by a substring of their activity class name, lower-cased first, so target must
     * be lower case. For example, two matching activities from one package give a single intent,
     * and a second package adds another. The first intent becomes the chooser's main target and
     * the rest are offered as initial intents; with no match nothing starts and nothing is shown.
     */
    public final void shareVia(String target, String subject, String text) {
        PackageManager packageManager = this.getActivity().getPackageManager();
        // This base intent is used only for the query; the MIME type from the bundle is trimmed of
        // surrounding whitespace.
        Intent shareIntent = new Intent("android.intent.action.SEND").setType(resources.getString("textType").trim());
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(shareIntent, 0);
        List<Intent> shareIntents = new ArrayList<Intent>();

        for (ResolveInfo resInfo : resInfos) {
            if (resInfo.activityInfo.name.toLowerCase().contains(target)) {
                String packageName = resInfo.activityInfo.packageName;
                boolean hasPackage = false;
                int j = 0;
                int size = shareIntents.size();

                // only one intent per package
                while (j < size) {
                    // Every stored intent has its package set, so getPackage is not null here; the
                    // loop stops at the first intent with the same package.
                    hasPackage = shareIntents.get(j++).getPackage().equals(packageName);
                    if (hasPackage) {
                        break;
                    }
                }

                if (!hasPackage) {
                    Intent mShareIntent = new Intent("android.intent.action.SEND").setType(resources.getString("textType").trim());
                    mShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mShareIntent.setType(resources.getString("textType").trim());
                    mShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    mShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    mShareIntent.setPackage(packageName);
                    shareIntents.add(mShareIntent);
                }
            }
        }

        if (!shareIntents.isEmpty()) {
            // remove(0) takes the first intent out of the list so it is not repeated among the
            // extra intents; the chooser title is null.
            Intent chooserIntent = Intent.createChooser(shareIntents.remove(0), null);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[0]));
            this.startActivity(chooserIntent);
        }
    }
}
