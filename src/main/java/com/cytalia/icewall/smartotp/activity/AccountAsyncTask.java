/*
 * Checks an account's login URL in the background before saving it, for both the add and the
 * update screen. onPreExecute shows a cancelable spinner. doInBackground checks the network,
 * fetches site information through a redirect-tracking HTTP client and returns a result code
 * string. onPostExecute runs on the UI thread and either shows an error dialog or stores the
 * account through AccountSave. hcRedirectCtrl and siteinfoResultUrl are written in doInBackground
 * and read in onPostExecute, so they carry state between the two steps.
 */
package com.cytalia.icewall.smartotp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.account.Account;
import com.cytalia.icewall.smartotp.account.AccountForm;
import com.cytalia.icewall.smartotp.account.AccountSave;
import com.cytalia.icewall.smartotp.account.Siteinfo;
import com.cytalia.icewall.smartotp.exception.NoNetworkException;
import com.cytalia.icewall.smartotp.exception.ServerException;
import com.cytalia.icewall.smartotp.utils.AndroidUtils;
import com.cytalia.icewall.smartotp.utils.HttpClientForRedirectControl;

/**
 * ログインページ関する処理<br>
 * 追加・更新共通処理
 */
public class AccountAsyncTask extends AsyncTask<String, Integer, String>{

	public static final String CLASS_NAME = AccountAsyncTask.class.getName();

	private final Activity activity;
	private final Context context;
	private ProgressDialog dialog;
	private String loginUrl;
	/**
	 * The form to save; after a successful check onPostExecute replaces its URL and sets its site
	 * info URL.
	 */
	private AccountForm registAccountData;
	/**
	 * The existing account, which updateAccount receives for FROM_UPDATE; the add screen passes
	 * null.
	 */
	private Account account;
	private String siteinfoResultUrl = null;
	/**
	 * FROM_ADD or FROM_UPDATE; with any other value onPostExecute saves nothing.
	 */
	private String from;
	private HttpClientForRedirectControl hcRedirectCtrl;
	/**
	 * Set by onCancelled so that onPostExecute returns before saving.
	 */
	private boolean isCancelled;

	/**
	 * Returned when the form has no login URL; the account is then saved without a site check.
	 */
	private static final String NO_LOGIN_ACCOUNT = "no_login_account";
	public static final String FROM_ADD = "add";
	public static final String FROM_UPDATE = "update";

	/**
	 * コンストラクタ
	 *
	 * @param activity
	 * @param context
	 * @param loginUrl
	 * @param registAccountData
	 * @param from
	 * @param account  (追加の場合はnullを渡す)
	 */
	public AccountAsyncTask(Activity activity, Context context, String loginUrl, AccountForm registAccountData, String from, Account account ) {
		this.activity = activity;
		this.context = context;
		this.loginUrl = loginUrl;
		this.registAccountData = registAccountData;
		this.from = from;
		this.account = account;
	}

	/**
	 * 処理実行前のUI操作
	 */
	protected void onPreExecute() {
		// The spinner uses the supplied Context, so that Context must be able to show a dialog;
		// both screens pass themselves.
		this.dialog = new ProgressDialog(context);
		this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.dialog.setCancelable(true);
		// Cancelling the dialog cancels the task, so onPostExecute does not run.
		this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				cancel(true);
			}
		});
		this.dialog.show();
	}

	/**
	 * 非同期処理（処理実行中のUI操作はできない）
	 */
	@Override
	protected String doInBackground(String... params) {
		isCancelled = false;
		// Result strings other than NO_LOGIN_ACCOUNT and Const.RESULT_OK are passed to
		// showSiteinfoUrlErrDialog as the error kind, and nothing is saved.
		String result = null;

		// 指定のログインURLが存在するかのチェック
		if (loginUrl == null) {
			// 指定のログインURL存在なし
			return NO_LOGIN_ACCOUNT;				// アカウントにURLが無い場合、サイト情報は取得しない
		}
		// A ServerException or NoNetworkException from the check or the fetch becomes
		// RESULT_SERVER_ERROR or RESULT_NO_NETWORK_ERROR.
		try {
			// ネットワークが接続されているかチェック
			new AndroidUtils(activity, context).checkNetwork();
			// リダイレクト管理のためのHttpClientを取得
			hcRedirectCtrl = new HttpClientForRedirectControl(loginUrl);

			// サイト情報の取得
			result = Siteinfo.fetchSiteinfoLocation(hcRedirectCtrl);
			// Kept for onPostExecute, which stores it as the site info URL; a null value is turned
			// into RESULT_SITEINFO_URL_ERROR below.
			siteinfoResultUrl = result;
		} catch (ServerException e) {
			String mName = Thread.currentThread().getStackTrace()[2].getMethodName();
			Log.w(Const.TAG, CLASS_NAME + "." + mName + " - ServerException");
			return Const.RESULT_SERVER_ERROR;
		} catch (NoNetworkException e) {
			String mName = Thread.currentThread().getStackTrace()[2].getMethodName();
			Log.w(Const.TAG, CLASS_NAME + "." + mName + " - NoNetworkException");
			return Const.RESULT_NO_NETWORK_ERROR;
		}

		// サイト情報取得が失敗した場合は登録・更新しない
		if (result == null) {
			return Const.RESULT_SITEINFO_URL_ERROR;
		}
		return Const.RESULT_OK;
	}

	/**
	 * 非同期処理のキャンセル
	 */
	@Override
	protected void onCancelled() {
		this.isCancelled = true;
		// On the cancel path the spinner is dismissed here, since onPostExecute does not reach its
		// own dismiss.
		this.dialog.dismiss();
	}

	/**
	 * doInBackgroundメソッド処理の終了後にUI操作をする
	 */
	@Override
	protected void onPostExecute(String result) {

		if (isCancelled) {
			// キャンセルされた場合、処理を実行しない
			return;
		}

		// The spinner closes before any error dialog or save.
		this.dialog.dismiss();

		// 指定のログインURL存在チェック
		if (result.equals(NO_LOGIN_ACCOUNT)) {
			// ログインURLが存在しない（siteinfoの処理には行かない）

		} else {
			// ログインURLが存在する
			if (!result.equals(Const.RESULT_OK)) {
				// siteinfo取得失敗
				DialogUtils dialog = new DialogUtils(activity, context);
				// The result string is passed as the error kind, and from lets the dialog tell add
				// from update.
				dialog.showSiteinfoUrlErrDialog(result, from);
				return;
			}

			// siteinfo取得成功
			// ログインURLの補正
			loginUrl = hcRedirectCtrl.getLastAccessUrl();
			registAccountData.setUrl(loginUrl);
			registAccountData.setSiteinfoUrl(siteinfoResultUrl);
		}

		// ログインURLが無い場合 または siteinfo取得成功の場合は登録・更新
		AccountSave save = new AccountSave(activity, context, registAccountData);

		// The FROM constants choose between add and update; update also needs the account given to
		// the constructor.
		if (from.equals(FROM_ADD)) {
			// 追加処理
			save.addAccount();
		} else if (from.equals(FROM_UPDATE)) {
			// 更新処理
			save.updateAccount(account);
		}
	}
}
