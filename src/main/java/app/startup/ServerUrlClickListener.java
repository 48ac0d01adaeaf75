/*
 * Dialog button handler for the startup screen whose action number picks the response. Actions 0,
 * 2 and 4 finish the activity, 1 rechecks the account, and any other value reopens the input
 * dialog. Action 3 reads the server prefix typed into pwdEdit and validates it. A valid prefix is
 * stored and startup continues through checkSoftware; an invalid one shows an error dialog whose
 * button uses action 5 to reopen input.
 */
package app.startup;

import app.alert.AlertDialogFactory;
import app.dialog.SearchKeyListener;
import app.display.Logger2;
import app.display.ServerConfig;
import app.helper.PreferenceEditor;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

public final class ServerUrlClickListener implements DialogInterface.OnClickListener {
    public final StartupActivity activity;
    public final int action;

    public ServerUrlClickListener(StartupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.checkAccount();
                break;
            case 2:
                activity.finish();
                break;
            case 3: {
                // change server URL prefix
                String input = activity.pwdEdit.getText().toString().trim();
                // An empty or whitespace-only entry reopens the dialog without validating
                // anything.
                if (input.length() <= 0) {
                    activity.showPasswordDialog();
                    break;
                }
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(activity.pwdEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // validate: only alphanumeric, dots, hyphens allowed
                ServerConfig config = ServerConfig.getInstance();
                // The pattern matches any character other than a letter, digit, dot or hyphen, so
                // find() is true if even one such character is present; "dev_1" fails on its
                // underscore.
                Pattern validPattern = Pattern.compile("[^A-Za-z0-9\\.\\-]");
                boolean hasInvalidChars = validPattern.matcher(input).find();
                // A prefix may not begin or end with a dot or hyphen: "-dev" and "dev." are
                // rejected, while "dev-1" passes.
                boolean invalidStart = input.startsWith(".") || input.startsWith("-");
                boolean invalidEnd = input.endsWith(".") || input.endsWith("-");
                boolean fullHostValid = false;
                if (!hasInvalidChars && !invalidStart && !invalidEnd) {
                    // The prefix is checked as a full host name, and an exact match with any entry
                    // in the resource list rejects it; "dev-1" is compared as
                    // "dev-1.service-host.example".
                    String fullHost = input + ".service-host.example";
                    // hosts in this list may not be chosen
                    String[] reservedHosts = activity.getResources().getStringArray(2130903098);
                    fullHostValid = true;
                    for (String host : reservedHosts) {
                        if (fullHost.equals(host)) {
                            fullHostValid = false;
                            break;
                        }
                    }
                }
                if (fullHostValid) {
                    // valid: set config URL
                    config = ServerConfig.getInstance();
                    config.prefix = input;
                    // The prefix is set in memory here, but it is written to the prefix_baseUrl
                    // preference only when a shelf state is attached.
                    if (config.shelfState != null) {
                        config.shelfState.prefixBaseUrl = input;
                        PreferenceManager2 pref = PreferenceManager2.getInstance();
                        PreferenceEditor.putStringAndCommit(pref, "prefix_baseUrl", input,
                                PreferenceKey.SHELF_PREFERNCE,
                                PreferenceKey.SHELF_PREFERNCE);
                    }
                    activity.checkSoftware();
                } else {
                    // invalid: show error dialog with retry
                    ServerUrlClickListener retryListener = new ServerUrlClickListener(activity, 5);
                    String errorMsg = activity.getString(2131820878);
                    Logger2.trace();
                    AlertDialog.Builder dialogBuilder = AlertDialogFactory.createBuilder(activity);
                    dialogBuilder.setTitle(2131820877);
                    dialogBuilder.setMessage(errorMsg);
                    dialogBuilder.setPositiveButton(2131820625, retryListener);
                    dialogBuilder.setOnKeyListener(new SearchKeyListener(2));
                    // The dialog is not cancelable, so its button is the only way back.
                    dialogBuilder.setCancelable(false);
                    AlertDialog dialog2 = dialogBuilder.create();
                    dialog2.show();
                }
                break;
            }
            case 4:
                activity.finish();
                break;
            default:
                activity.showPasswordDialog();
                break;
        }
    }
}
