/*
 * Builds and shows Android alert dialogs and centred toasts for one activity: generic messages,
 * server communication errors, add/update/QR input errors, account deletion and a scanner-app
 * install prompt. Each dialog is built on the stored context and shown at once. Button handlers
 * either just dismiss, or finish the activity, optionally starting another activity class first.
 * The add, update, QR and siteinfo helpers map an error code or result string to a localized
 * message and pass it to showDialogNoTrans.
 */
package com.cytalia.icewall.smartotp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.R;
import com.cytalia.icewall.smartotp.account.Account;
import com.cytalia.icewall.smartotp.db.AppPreference;
import com.cytalia.icewall.smartotp.db.AppStorage;

public class DialogUtils {
    /**
     * Fallback download address that showInstallDialog opens when no installed app can handle the
     * market search URI below.
     */
    private static final String ZXING_DIRECT = "https://zxing.googlecode.com/files/BarcodeScanner-4.5.1.apk";
    private static final String ZXING_MARKET = "market://search?q=pname:com.google.zxing.client.android";

    /**
     * Used to finish the screen, start activities and load strings; context is used to build
     * dialogs and toasts, and both may be the same object.
     */
    private final Activity activity;
    private final Context context;

    public DialogUtils(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Single-button dialog with the literal caption "OK"; a null title or message is simply not
     * set. Pressing OK always finishes the activity, and first starts toClass when it is non-null.
     */
    public void showDialog(String title, String message, final Class<?> toClass) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null)
            builder.setTitle(title);
        if (message != null)
            builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (toClass == null) {
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, toClass);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
        builder.show();
    }
    
    /**
     * Like the three-argument variant, but a null yes_label falls back to "OK". The negative
     * button is added only when no_label is non-null, and pressing it just dismisses the dialog,
     * leaving the activity open.
     */
    public void showDialog(String title, String message, String yes_label, String no_label, final Class<?> toClass) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null)
            builder.setTitle(title);
        if (message != null)
            builder.setMessage(message);
        
        if (yes_label == null) {
            yes_label = "OK";
        }
        builder.setPositiveButton(yes_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (toClass == null) {
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, toClass);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
        
        if (no_label != null) {
            builder.setNegativeButton(no_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// do nothing
                }
            });
        }
        
        builder.show();
    }

    /**
     * Shows the localized communication error with the reason in parentheses and an empty title. A
     * null reason appears as the text "null" through string concatenation. OK only dismisses.
     */
    public void showServerErrorDialog(String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setMessage(activity.getString(R.string.DCN_MSG_SERVER_COMMUNICATE_ERR) + "(" + reason + ")");
        builder.setPositiveButton(activity.getString(R.string.DCN_BTN_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// do nothing
            }
        });
        builder.show();
    }

    /**
     * Same message as the one-argument variant, but OK finishes the activity and optionally opens
     * toClass, as in showDialog.
     */
    public void showServerErrorDialog(String reason, final Class<?> toClass) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setMessage(activity.getString(R.string.DCN_MSG_SERVER_COMMUNICATE_ERR) + "(" + reason + ")");
        builder.setPositiveButton(activity.getString(R.string.DCN_BTN_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (toClass == null) {
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, toClass);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
        builder.show();
    }

    public void showServerErrorDialog(String conMessage, String httpMessage, int httpStatus, String httpReason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");

        // Example: httpReason "Not Found", conMessage "a", httpMessage "b" and httpStatus 404 give
        // "Not Found(ab404)", so the message ends in "(Not Found(ab404))".
        StringBuilder sb = new StringBuilder();
        sb.append(httpReason).append("(").append(conMessage).append(httpMessage).append(httpStatus).append(")");
        builder.setMessage(activity.getString(R.string.DCN_MSG_SERVER_COMMUNICATE_ERR) + "(" + sb.toString() + ")");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// do nothing
            }
        });
        builder.show();
    }

    /**
     * Joins the three values with no separator, so "timeout", "" and 0 become "timeout0", before
     * delegating.
     */
    public void showServerErrorDialog(String conMessage, String httpMessage, int httpStatus) {
        showServerErrorDialog(conMessage + httpMessage + httpStatus);
    }

    /**
     * The throwable must be non-null; only its message is shown, and a null message appears as
     * "null".
     */
    public void showServerErrorDialog(Throwable connectThrowable) {
        showServerErrorDialog(connectThrowable.getMessage());
    }

    public void showDialog(String message) {
        showDialogNoTrans(null, message, null);
    }

    /**
     * The button uses the given caption, or "OK" when it is null, and does nothing beyond
     * dismissing, so the activity stays open.
     */
    public void showDialogNoTrans(String title, String message, String okCaption) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null)
            builder.setTitle(title);
        if (message != null)
            builder.setMessage(message);

        if (okCaption == null)
            okCaption = "OK";
        builder.setPositiveButton(okCaption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// do nothing
            }
        });
        builder.show();
    }

    /**
     * Centred instead of at the default toast position; showToastLong differs only in duration.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToastLong(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // 1: no account name, 2: no key value, 3: incorrect key
    public void showAddErrDialog(int errCode) {
        // Each matched code uses the add-screen strings for both message and button; any other
        // code shows nothing.
        String message = "";
        switch (errCode) {
        case Const.ACCOUNT_NAME_EMPTY:
            message = activity.getString(R.string.DAN_MSG_NO_ACCOUNT_NAME);
            showDialogNoTrans(null, message, activity.getString(R.string.DAN_BTN_OK));
            break;
        case Const.SEED_VALUE_EMPTY:
            message = activity.getString(R.string.DAN_MSG_NO_KEY_VALUE);
            showDialogNoTrans(null, message, activity.getString(R.string.DAN_BTN_OK));
            break;
        case Const.SEED_VALUE_INCORRECT:
            message = activity.getString(R.string.DAN_MSG_KEY_INCORRECT);
            showDialogNoTrans(null, message, activity.getString(R.string.DAN_BTN_OK));
            break;
        default:
            break;
        }
    }

    // 1: no account name, 2: no key value, 3: incorrect key
    public void showUpdateErrDialog(int errCode) {
        // Same mapping as showAddErrDialog but with the update-screen strings; unmatched codes
        // show nothing.
        String message = "";
        switch (errCode) {
        case Const.ACCOUNT_NAME_EMPTY:
            message = activity.getString(R.string.DUN_MSG_NO_ACCOUNT_NAME);
            showDialogNoTrans(null, message, activity.getString(R.string.DUN_BTN_OK));
            break;
        case Const.SEED_VALUE_EMPTY:
            message = activity.getString(R.string.DUN_MSG_NO_KEY_VALUE);
            showDialogNoTrans(null, message, activity.getString(R.string.DUN_BTN_OK));
            break;
        case Const.SEED_VALUE_INCORRECT:
            message = activity.getString(R.string.DUN_MSG_KEY_INCORRECT);
            showDialogNoTrans(null, message, activity.getString(R.string.DUN_BTN_OK));
            break;
        default:
            break;
        }
    }

    public void showDeleteDialog(final Account account) {

        String message = context.getString(R.string.DDL_MSG_DEL_ACCOUNT);
        String positiveButton = context.getString(R.string.DDL_BTN_OK);
        String negativeButton = context.getString(R.string.DDL_BTN_CANCEL);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(message);
        dialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        dialog.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the account by name, then opens SettingActivity and finishes this
                // activity. Cancel only dismisses.
                AppStorage appStorage = new AppStorage(activity, context);
                appStorage.deleteAccount(account.getAccountName());
                Intent intent = new Intent(context, SettingActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * No-network and server errors use the communication strings, and a siteinfo-URL error picks
     * the add or update string by view. type must be non-null, and view must be non-null for the
     * siteinfo-URL case. When nothing matches, message and button stay null and an untitled dialog
     * with no message and an "OK" button is shown.
     */
    public void showSiteinfoUrlErrDialog(String type, String view) {
        String message = null;
        String button = null;

        if (type.equals(Const.RESULT_NO_NETWORK_ERROR)) {
            message = activity.getString(R.string.DCN_MSG_NO_NETWORK_ERR);
            button = activity.getString(R.string.DCN_BTN_OK);
        } else if (type.equals(Const.RESULT_SERVER_ERROR)) {
            message = activity.getString(R.string.DCN_MSG_SERVER_COMMUNICATE_ERR);
            button = activity.getString(R.string.DCN_BTN_OK);
        } else if (type.equals(Const.RESULT_SITEINFO_URL_ERROR)) {
            if (view.equals(AccountAsyncTask.FROM_ADD)) {
                message = activity.getString(R.string.DAN_MSG_NO_IW_SITE);
                button = activity.getString(R.string.DAN_BTN_OK);
            } else if (view.equals(AccountAsyncTask.FROM_UPDATE)) {
                message = activity.getString(R.string.DUN_MSG_NO_IW_SITE);
                button = activity.getString(R.string.DUN_BTN_OK);
            }
        }
        showDialogNoTrans(null, message, button);
    }

    // 101: invalid QR format, 102: invalid key
    public void showQRErrDialog(int errCode) {
        // The caption is loaded up front because both cases share it; any other code shows no
        // dialog.
        String message = null;
        String button = activity.getString(R.string.DQN_BTN_OK);

        switch (errCode) {
        case Const.INVALID_QR_FORMAT_ERR:
            message = activity.getString(R.string.DQN_MSG_INVALID_FORMAT);
            showDialogNoTrans(null, message, button);
            break;
        case Const.INVALID_QR_KEY_ERR:
            message = activity.getString(R.string.DQN_MSG_KEY_INVALID);
            showDialogNoTrans(null, message, button);
            break;
        default:
        }
    }

    public void showInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.DQI_TITLE_INSTALL_APP);
        builder.setMessage(R.string.DQI_MSG_INSTALL_APP);

        builder.setPositiveButton(R.string.DQI_BTN_INSTALL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The preference flag is saved before either launch attempt, so it is set
                // whichever URI ends up being opened.
                AppPreference appPreference = new AppPreference(context);
                appPreference.saveCallPlayStore(true);

                Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(ZXING_MARKET));
                // The market URI is tried first. ActivityNotFoundException means no app handles
                // it, so the direct download address is opened instead. In both paths the activity
                // is then finished.
                try {
                    activity.startActivity(intentMarket);
                    activity.finish();
                } catch (ActivityNotFoundException e) {
                    Intent intentDirDown = new Intent(Intent.ACTION_VIEW, Uri.parse(ZXING_DIRECT));
                    activity.startActivity(intentDirDown);
                    activity.finish();
                }
            }
        });
        builder.setNegativeButton(R.string.DQI_BTN_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// do nothing
            }
        });
        builder.show();
    }
}
