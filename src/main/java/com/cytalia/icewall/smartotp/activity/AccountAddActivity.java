/*
 * Lets the user add an OTP account, either by typing a name, user ID, login URL, seed and interval
 * or by filling those fields from a scanned QR code. onCreate colours the action bar and buttons.
 * doMain then preloads the form and shows or hides parts of it according to CustomizeConfig. The
 * save button leads to regist, which trims and validates the input and hands it to
 * AccountAsyncTask for the site check and save. The QR button launches an external scanner, whose
 * reply arrives in onActivityResult and is copied into the form by setQrValue.
 */
package com.cytalia.icewall.smartotp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.R;
import com.cytalia.icewall.smartotp.account.AccountForm;
import com.cytalia.icewall.smartotp.account.AccountFormValidator;
import com.cytalia.icewall.smartotp.account.AccountQR;
import com.cytalia.icewall.smartotp.customize.ChangeColor;
import com.cytalia.icewall.smartotp.customize.CustomizeConfig;

import net.arnx.jsonic.JSONException;

import org.apache.commons.lang3.StringUtils;

/**
 * アカウント追加画面
 */
public class AccountAddActivity extends Activity implements View.OnClickListener{

	public static final String CLASS_NAME = AccountAddActivity.class.getName();
	/**
	 * Compared with the result code, not a request code, in onActivityResult.
	 */
	private static final int SHOW_INSTALL_DIALOG = 0;
	/**
	 * Request code that onActivityResult matches to recognise the scanner's reply.
	 */
	private static final int SCAN_REQUEST = 31337;
	/**
	 * Action, package and activity of the ZXing Barcode Scanner app; readQr only works when that
	 * app is installed.
	 */
	private static final String ACTION_NAME = "com.google.zxing.client.android.SCAN";
	private static final String PACKAGE_NAME = "com.google.zxing.client.android";
	private static final String ACTIVITY_NAME = PACKAGE_NAME + ".CaptureActivity";

	/**
	 * Both fields point at this instance and are passed to helpers that take an Activity and a
	 * Context.
	 */
	private final Activity activity = this;
	private final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_add);
		// Runs after setContentView because setUiColor looks up the buttons in the inflated
		// layout; doMain follows and wires the same buttons.
		setUiColor();
		doMain();
	}

	/**
	 * カスタマイズカラーをセット
	 */
	private void setUiColor(){

		ActionBar actionBar = getActionBar();
		// アクションバー ナビゲーションボタンを有効化
		actionBar.setDisplayHomeAsUpEnabled(true);

		// アクションバーの背景色
		ChangeColor.changeTitleBgColor(actionBar, context.getApplicationContext());
		// アクションバーの文字色
		ChangeColor.changeTitleBarTextColor(activity, context.getApplicationContext());
		// QRボタン背景色
		Button qrBtn = (Button) findViewById(R.id.qr_btn);
		ChangeColor.btnSelectorGen(context.getApplicationContext(), qrBtn);
		// 保存ボタン背景色
		Button registBtn = (Button) findViewById(R.id.regist_btn);
		ChangeColor.btnSelectorGen(context.getApplicationContext(), registBtn);
	}

	/**
	 * メイン処理
	 */
	public void doMain() {

		// ログ出力
		String mName = Thread.currentThread().getStackTrace()[2].getMethodName();
		Log.i(Const.TAG, CLASS_NAME + "." + mName);

		// カスタマイズ設定
		CustomizeConfig con = CustomizeConfig.getInstance(context);

		// URLの設定
		String loginUrl = con.getLoginurl();
		EditText urlEditText = (EditText)findViewById(R.id.add_url);
		// The configured login URL is always prefilled; a QR scan may later overwrite it in
		// setQrValue.
		urlEditText.setText(loginUrl);

		// URL固定の設定
		if(!con.isUrlfix()){
			// When isUrlfix returns false, the prefilled URL cannot be edited, and setQrValue also
			// leaves it unchanged.
			urlEditText.setEnabled(false);
		}

		// OTPのデフォルト値の設定
		int defaultOtp = con.getOtpdefault();
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.add_radio);
		// Any default other than INTERVAL_30 selects the 60-second button, so the group always
		// starts with one choice checked.
		if(defaultOtp == Const.INTERVAL_30){
			radioGroup.check(R.id.add_t30);	// 30秒有効なOTP
		}else{
			radioGroup.check(R.id.add_t60);	// 60秒有効なOTP
		}
		// OTP有効時間の設定
		if(!con.isOtpinterval()){
			// The group is hidden, not cleared, so the preselected default still decides the
			// interval that regist saves.
			radioGroup.setVisibility(View.GONE);
		}

		// 保存ボタン
		Button registButton = (Button)findViewById(R.id.regist_btn);
		// Both buttons share this activity as listener, and onClick tells them apart by view ID.
		registButton.setOnClickListener(this);

		// QRコード読取ボタン
		Button qrButton = (Button)findViewById(R.id.qr_btn);
		qrButton.setOnClickListener(this);
		// QRコード読取ボタンの表示・非表示設定
		if (!con.isReadqr()) {
			qrButton.setVisibility(View.GONE);
		}

	}

	/**
	 * ボタン選択イベントの処理
	 */
	@Override
	public void onClick(View v) {

		// ここでボタンを特定
		switch(v.getId()){
		case R.id.regist_btn:	// 追加ボタン選択
			this.regist();
			break;
		case R.id.qr_btn:	// QRボタン選択
			this.readQr();
			break;
		}
    }

	/**
	 * 追加ボタン選択
	 */
	public void regist() {

		// 入力された設定値の取得
		String accountName = ((EditText)findViewById(R.id.add_account_name)).getText().toString();
		// trimToNull turns blank input into null, e.g. "  " becomes null and " abc " becomes
		// "abc", so the validator and AccountAsyncTask see a missing value as null.
		accountName = StringUtils.trimToNull(accountName);
		String uid = ((EditText)findViewById(R.id.add_uid)).getText().toString();
		uid = StringUtils.trimToNull(uid);
		String url = ((EditText)findViewById(R.id.add_url)).getText().toString();
		url = StringUtils.trimToNull(url);
		String seed = ((EditText)findViewById(R.id.add_seed_value)).getText().toString();
		seed = StringUtils.trimToNull(seed);
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.add_radio);
		int id = radioGroup.getCheckedRadioButtonId();
		// INTERVAL_60 is also kept when no button is checked, because getCheckedRadioButtonId then
		// returns -1.
		int otpinterval = Const.INTERVAL_60;
		if(id == R.id.add_t30){
			otpinterval = Const.INTERVAL_30;
		}else if(id == R.id.add_t60){
			otpinterval = Const.INTERVAL_60;
		}

		// 入力された設定値をAccountFormに格納
		AccountForm ac = new AccountForm();
		ac.setName(accountName);
		ac.setUid(uid);
		ac.setUrl(url);
		ac.setSeed(seed);
		ac.setInterval(otpinterval);

		// 入力された設定値のチェック
		int ecd = AccountFormValidator.inputDataCheck(ac);

		// Any validator code other than ACCOUNT_OK is shown as an add error and nothing is sent;
		// otherwise the trimmed URL goes to AccountAsyncTask, which skips the site check when that
		// URL is null.
		DialogUtils dialog = new DialogUtils(activity, context);

		// チェクNG
		if (ecd != Const.ACCOUNT_OK) {
			dialog.showAddErrDialog(ecd);
			return;
		}

		// チェクOK
		new AccountAsyncTask(activity, context, url, ac, AccountAsyncTask.FROM_ADD, null).execute();

	}

	/**
	 * QRコード読取ボタン選択
	 */
	public void readQr() {
		Intent intent = new Intent();
		// The explicit component means only that scanner app can answer; if it is absent,
		// startActivityForResult throws ActivityNotFoundException and the install dialog is
		// offered.
		intent.setClassName(PACKAGE_NAME, ACTIVITY_NAME);
		intent.setAction(ACTION_NAME);
		// NO_HISTORY keeps the scanner off the back stack once it returns; the extras ask for
		// QR-only scanning and no entry in the scanner's own history.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		intent.putExtra("SAVE_HISTORY", false);
		try {
			startActivityForResult(intent, SCAN_REQUEST);
		} catch (ActivityNotFoundException e) {
			DialogUtils dialog = new DialogUtils(activity, context);
			dialog.showInstallDialog();
		}
	}

	/**
	 * QRコードリーダーからの返り値の処理<br>
	 * SCAN_RESULTの値をチェックしてフォームに設定値を復元
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		DialogUtils dialog = new DialogUtils(activity, context);

		// SHOW_INSTALL_DIALOG is 0, the value of Activity.RESULT_CANCELED, so a scan the user
		// backs out of only logs and returns without an error dialog.
		if (resultCode == SHOW_INSTALL_DIALOG) {
			Log.i(Const.TAG, "result is SHOW_INSTALL_DIALOG");
			return;
		}

		// Scan error
		if (requestCode != SCAN_REQUEST) {
			Log.i(Const.TAG, "Request code does not match");
			dialog.showQRErrDialog(Const.INVALID_QR_FORMAT_ERR);
			return;
		}

		// Result null
		if (intent == null) {
			Log.i(Const.TAG, "It was not possible to get the information");
			dialog.showQRErrDialog(Const.INVALID_QR_FORMAT_ERR);
			return;
		}

		// Nomal
		String result = intent.getStringExtra("SCAN_RESULT");
		AccountQR qr = null;
		try {
			// The scanned text must be JSON that AccountQR.decodeJson accepts; a parse failure
			// shows INVALID_QR_FORMAT_ERR and leaves the form untouched.
			qr = AccountQR.decodeJson(result);
		} catch (JSONException e) {
			Log.w(Const.TAG, "[ERROR] JSONException:" + e);
			dialog.showQRErrDialog(Const.INVALID_QR_FORMAT_ERR);
			return;
		}

		// 一時データのチェック
		int ccd = qr.isValidCheck();
		// isValidCheck returns QR_CHECK_OK or an error code, and that code is shown directly in
		// the QR error dialog.
		if (ccd == Const.QR_CHECK_OK) {
			// フォームにQR値を設定
			this.setQrValue(qr, dialog);
		} else {
			// チェックNGの場合はエラー
			dialog.showQRErrDialog(ccd);
		}

	}

	/**
	 * QRコード情報の設定（フォームに値を表示）
	 *
	 * @param qr QRコード情報
	 */
	public void setQrValue(AccountQR qr, DialogUtils dialog) {

		// カスタマイズ設定
		CustomizeConfig con = CustomizeConfig.getInstance(context);

		// アカウント名
		String name = qr.getName();
		// Only fields present in the QR data overwrite the form, so a code without a name keeps
		// whatever the user typed.
		if(name!=null){
			((EditText)findViewById(R.id.add_account_name)).setText(name);
		}

		// ユーザーID
		String uid = qr.getUserId();
		if(uid!=null){
			((EditText)findViewById(R.id.add_uid)).setText(uid);
		}

		// URL固定の設定
		if (con.isUrlfix()) {
			// ログインURL
			String url = qr.getLoginUrl();
			// The URL is copied only when isUrlfix is true, the same case in which doMain leaves
			// the field editable.
			if(url!=null){
				((EditText)findViewById(R.id.add_url)).setText(url);
			}
		}

		// シードデータ（Base32形式で表示）
		if(qr.getSecret()!=null){
			((EditText)findViewById(R.id.add_seed_value)).setText(qr.getBase32Seed());
		}

		// OTP有効時間の設定
		if(con.isOtpinterval()){
			// Only "30" and "60" change the selection; any other value keeps the current choice,
			// and nothing changes while isOtpinterval is false.
			String interval = qr.getTimeInterval();
			if(interval!=null){
				RadioGroup radioGroup = (RadioGroup)findViewById(R.id.add_radio);
				if(interval.equals("30")){
					radioGroup.check(R.id.add_t30);
				}else if(interval.equals("60")){
					radioGroup.check(R.id.add_t60);
				}
			}
		}
	}

	/**
	 * メインメニュー項目選択イベントの処理
	 */
    public boolean onOptionsItemSelected(MenuItem item) {
        //  Up ボタンが押されたか確認
        if (item.getItemId() == android.R.id.home) {
            // Up starts SettingActivity and finishes this screen, dropping any unsaved input.
            Intent mainIntent = new Intent(AccountAddActivity.this, SettingActivity.class);
            startActivity(mainIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


	/**
	 * 端末の「戻る」キーによる終了
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent mainIntent = new Intent(AccountAddActivity.this, SettingActivity.class);
			startActivity(mainIntent);
			finish();
		}
		// Returns false for every key, BACK included, after SettingActivity has been started for
		// BACK.
		return false;
	}

}
