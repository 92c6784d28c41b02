/*
 * Verifies an account's user id, password and current one-time password against the OATH server on
 * a background thread, then opens a browser session on success. doInBackground fetches and parses
 * the siteinfo from the account's siteinfo URL and rejects it when its domain check fails.
 * Otherwise it calls checkAccount, which leaves the OathServerConnect in a field for onPostExecute
 * to read, along with siteinfo. A cancelable spinner is shown in onPreExecute and dismissed in
 * onCancelled or onPostExecute. On success the last login time is saved, the account is updated
 * with accountUpdate, and the browser is opened.
 */
package com.cytalia.icewall.smartotp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.R;
import com.cytalia.icewall.smartotp.account.Account;
import com.cytalia.icewall.smartotp.account.AccountUpdate;
import com.cytalia.icewall.smartotp.account.Siteinfo;
import com.cytalia.icewall.smartotp.db.AppStorage;
import com.cytalia.icewall.smartotp.exception.ServerException;
import com.cytalia.icewall.smartotp.iwlib.BrowserParam;
import com.cytalia.icewall.smartotp.iwlib.IwException;
import com.cytalia.icewall.smartotp.iwlib.IwLoginParam;
import com.cytalia.icewall.smartotp.iwlib.OathServerConnect;
import com.cytalia.icewall.smartotp.iwlib.OathServerParam;
import com.cytalia.icewall.smartotp.utils.AndroidUtils;

import net.arnx.jsonic.JSONException;

import org.apache.commons.lang3.StringUtils;

// Result codes: 0 = OATH OK, 1 = OATH NG, 2 = server communication error, 3 = invalid siteinfo
public class LaunchBrowsAsyncTask extends AsyncTask<String, Integer, Integer> {
    public static final String CLASS_NAME = LaunchBrowsAsyncTask.class.getName();
    private final Account account;
    private final Activity activity;
    private final Context context;
    private LoginActivity login;
    private AccountUpdate accountUpdate;
    private ProgressDialog dialog;
    private String browserPackage;
    private OathServerConnect oathConnect;
    private Siteinfo siteinfo;
    /**
     * Set in onCancelled so that onPostExecute returns without touching the dialog or showing a
     * result.
     */
    private boolean isCancelled;

    public LaunchBrowsAsyncTask(Account account, Activity activity, Context context, LoginActivity login, AccountUpdate accountUpdate, String browserPackage) {
        this.activity = activity;
        this.context = context;
        this.account = account;
        this.login = login;
        this.accountUpdate = accountUpdate;
        this.browserPackage = browserPackage;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(true);
        // Cancelling the dialog cancels the task, so onPostExecute does not run.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancel(true);
            }
        });
        dialog.show();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Current method name read from the stack trace, used only as a log prefix.
        String method = Thread.currentThread().getStackTrace()[2].getMethodName();
        isCancelled = false;

        try {
            // Unparsable JSON maps to the invalid-siteinfo code, while a failure to fetch it maps
            // to the communication-error code.
            siteinfo = Siteinfo.readJson(account.getSiteinfoURL());
        } catch (JSONException e) {
            Log.w(Const.TAG, CLASS_NAME + "." + method + ": Error - Siteinfo is invalid.");
            return Const.SITEINFO_INVALID_ERROR;
        } catch (ServerException e) {
            Log.w(Const.TAG, CLASS_NAME + "." + method + ": Error - Failed to get the Siteinfo.");
            return Const.LOGIN_RESULT_ERROR;
        }
        // A failed domain check rejects the siteinfo before any credentials are sent.
        if (!siteinfo.domainCheck()) {
            Log.w(Const.TAG, CLASS_NAME + "." + method + ": Error - Siteinfo domain check failed.");
            return Const.SITEINFO_INVALID_ERROR;
        }

        return checkAccount(account, siteinfo);
    }

    @Override
    protected void onCancelled() {
        isCancelled = true;
        dialog.dismiss();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (this.isCancelled) {
            return; // Do nothing
        }
        dialog.dismiss();

        int connectResult = result;

        DialogUtils dialogUtil = new DialogUtils(activity, context);
        // oathConnect is non-null in the NG and OK branches because only checkAccount returns
        // those codes, and it creates oathConnect first. The ERROR branch can come from the
        // siteinfo fetch, so it does not read oathConnect.
        if (connectResult == Const.LOGIN_RESULT_NG) {
            String errMessage = oathConnect.getErrorMessage();
            errMessage = (errMessage == null) ? activity.getString(R.string.DLE_MSG_LOGIN_ERR) : errMessage;
            dialogUtil.showDialog(errMessage);

        } else if (connectResult == Const.LOGIN_RESULT_ERROR) {
            dialogUtil.showDialogNoTrans(null, activity.getString(R.string.DCN_MSG_SERVER_COMMUNICATE_ERR), activity.getString(R.string.DCN_BTN_OK));

        } else if (connectResult == Const.SITEINFO_INVALID_ERROR) {
            dialogUtil.showDialogNoTrans(null, activity.getString(R.string.DLE_MSG_INVALID_SITE_INFO), activity.getString(R.string.DLE_BTN_OK));

        } else if (connectResult == Const.LOGIN_RESULT_OK) {
            String sid = oathConnect.getSid();

            // Removes as many leading characters as the DFW URL has, assuming the login URL starts
            // with it: a 20-character DFW URL keeps the login URL from index 20 on.
            // StringUtils.substring gives an empty string when the login URL is shorter.
            String url = StringUtils.substring(account.getLoginUrl(), siteinfo.getDfwUrl().length());
            BrowserParam paramInfo = new BrowserParam(sid, url, siteinfo);
            Uri browsUri = paramInfo.getUri();

            // Login time and account data are persisted only on success, before the browser is
            // opened.
            login.setIsRepeat(false);
            AppStorage appStorage = new AppStorage(activity, context);
            appStorage.saveLastLoginTime();
            appStorage.updateAccount(account.getAccountName(), accountUpdate);

            AndroidUtils androidUtils = new AndroidUtils(activity, context);
            androidUtils.openBrowser(browsUri, browserPackage, dialogUtil);
        }
    }

    private int checkAccount(Account account, Siteinfo siteinfo) {
        String userid = account.getUserid();
        String password = account.getPassword().getString();
        // The OTP is computed from the seed and interval when the task runs, just before
        // contacting the server.
        String currentOtp = account.getSeed().calcOtp(account.getInterval());

        oathConnect = new OathServerConnect();

        boolean oathRet = false;

        // An IwException from building the login parameters or from the server check becomes the
        // communication-error code; a false check result becomes NG.
        try {
            IwLoginParam loginParam = new IwLoginParam(userid, password);

            OathServerParam oathParam = siteinfo.getOathServerParam();
            oathRet = oathConnect.checkIceWallAccount(loginParam, currentOtp, oathParam);
        } catch (IwException e) {
            String method = Thread.currentThread().getStackTrace()[2].getMethodName();
            Log.w(Const.TAG, CLASS_NAME + "." + method + " - IwException");
            return Const.LOGIN_RESULT_ERROR;
        }

        return oathRet ? Const.LOGIN_RESULT_OK : Const.LOGIN_RESULT_NG;
    }
}
