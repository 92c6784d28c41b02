/*
 * Shows one account's login screen, reached with that account in the launching intent. The Login
 * button checks the typed password, the stored user id and login URL, network access and a
 * per-account wait time, then hands the account to a browser-launching task. The OTP button starts
 * a loop that redraws the one-time password every 100 ms. The flag isRepeat keeps that loop
 * running; leaving by Back or Home clears it.
 */
package com.cytalia.icewall.smartotp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.R;
import com.cytalia.icewall.smartotp.account.Account;
import com.cytalia.icewall.smartotp.account.AccountUpdate;
import com.cytalia.icewall.smartotp.account.Password;
import com.cytalia.icewall.smartotp.customize.ChangeColor;
import com.cytalia.icewall.smartotp.customize.CustomizeConfig;
import com.cytalia.icewall.smartotp.customize.CustomizeFooterLabel;
import com.cytalia.icewall.smartotp.customize.FooterParams;
import com.cytalia.icewall.smartotp.db.AppStorage;
import com.cytalia.icewall.smartotp.exception.NoNetworkException;
import com.cytalia.icewall.smartotp.utils.AndroidUtils;
import com.cytalia.icewall.smartotp.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends Activity implements View.OnClickListener {

	public static final String CLASS_NAME = LoginActivity.class.getName();

	private final Activity activity = this;
	private final Context context = this;

	private static final int REPEAT_INTERVAL = 100;
	private static final int MESSAGE_WHAT = 100;

	private Account account;
	private TextView otpDispArea;
	private ProgressBar progress;
	private CustomizeConfig config;

	private boolean isRepeat = true;

	/**
	 * Drives the OTP refresh loop: each delivered message redraws the code and posts the next one
	 * 100 ms later. Clearing isRepeat ends the chain, because the next message then posts nothing.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isRepeat) {
				dispOtp();
				handler.sendMessageDelayed(obtainMessage(), REPEAT_INTERVAL);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = CustomizeConfig.getInstance(context);

		setContentView(R.layout.login);
		doMain();
	}

	public void doMain() {
		Log.i(Const.TAG, CLASS_NAME + "." + Thread.currentThread().getStackTrace()[2].getMethodName());

		Intent receiveIntent = getIntent();
		account = (Account) receiveIntent.getSerializableExtra(Const.INTENT_ACCOUNT_MENU_TO_LOGIN);

		if (account == null) {
			Log.w(Const.TAG, CLASS_NAME + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + " - account is null");
			throw new RuntimeException();
		}

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(account.getAccountName());
		actionBar.setDisplayHomeAsUpEnabled(true);

		ChangeColor.changeTitleBgColor(actionBar, context.getApplicationContext());
		ChangeColor.changeTitleBarTextColor(activity, context.getApplicationContext());

		
		// Footer Label
		footerCustom();

		TextView uidText = (TextView) findViewById(R.id.login_uid_text);
		uidText.setText(account.getUserid());

		CheckBox checkBox = (CheckBox) findViewById(R.id.save_password);

		// When saving passwords is switched off in config, the whole save row is hidden. Otherwise
		// the checkbox follows the account's stored flag, and a saved password is filled in.
		if (config.isSavepass()) {
			if (Utils.intToBool(account.getSavepassflag())) {
				checkBox.setChecked(true);
				Password password = account.getPassword();
				EditText pwdText = (EditText) findViewById(R.id.login_pwd_edit);
				pwdText.setText(password.getPasswordStr());
			} else {
				checkBox.setChecked(false);
			}
		} else {
			View passwordSave = findViewById(R.id.pwdsave);
			passwordSave.setVisibility(View.GONE);
		}

		Button buttonLogin = (Button) findViewById(R.id.login_btn);
		ChangeColor.btnSelectorGen(context.getApplicationContext(), buttonLogin);
		buttonLogin.setOnClickListener(this);

		Button buttonOTP = (Button) findViewById(R.id.otp_btn);
		ChangeColor.btnSelectorGen(context.getApplicationContext(), buttonOTP);
		buttonOTP.setOnClickListener(this);

		// INVISIBLE hides the OTP button but keeps its space in the layout.
		if (!config.isSwotp()) {
			buttonOTP.setVisibility(View.INVISIBLE);
		}
		otpDispArea = (TextView) findViewById(R.id.otp_disp_area);
		otpDispArea.setVisibility(View.INVISIBLE);

		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.INVISIBLE);
	}

	private void footerCustom() {
		final AndroidUtils androidUtils = new AndroidUtils(activity, context);
		
		final TextView footerMenu = (TextView) findViewById(R.id.footer_login);
		final FooterParams fLogin = config.getFooterLogin();
		final CustomizeFooterLabel menu = new CustomizeFooterLabel(footerMenu, fLogin, androidUtils);
		menu.customLabel(config.getBrowserPkg());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.otp_btn:
			showOtp();
			break;
		default:
			break;
		}
	}

	private void login() {
		Log.i(Const.TAG, CLASS_NAME + "." + Thread.currentThread().getStackTrace()[2].getMethodName());

		final AppStorage appStorage = new AppStorage(activity, context);
		final DialogUtils dialog = new DialogUtils(activity, context);

		EditText pwdText = (EditText) findViewById(R.id.login_pwd_edit);
		// The password is used as typed; a password of only spaces is rejected as empty.
		String pwdStr = pwdText.getText().toString();

		// Checks run in a fixed order: password, user id, URL, network, then wait time. The first
		// one that fails shows its dialog and stops the login.
		if (StringUtils.isBlank(pwdStr)) {
			dialog.showDialogNoTrans(null, getString(R.string.DLE_MSG_NO_INPUT_PWD), getString(R.string.DLE_BTN_OK));
			return;
		}

		if ((account.getUserid() == null) || (account.getUserid().length() == 0)) {
			dialog.showDialogNoTrans(null, getString(R.string.DLE_MSG_NO_REGIST_UID), getString(R.string.DLE_BTN_OK));
			return;
		}

		String loginUrl = account.getLoginUrl();
		if ((loginUrl == null) || (loginUrl.length() == 0)) {
			dialog.showDialogNoTrans(null, getString(R.string.DLE_MSG_NO_REGIST_URL), getString(R.string.DLE_BTN_OK));
			return;
		}

		CheckBox checkBox = (CheckBox) findViewById(R.id.save_password);
		boolean isChecked = checkBox.isChecked();
		int saveFlag = Utils.boolToInt(isChecked);

		AccountUpdate accUpdate = new AccountUpdate();
		accUpdate.setSavepassflag(saveFlag);

		// The update record carries the typed password only when the box is checked. Otherwise it
		// gets an empty password, along with the cleared flag.
		if (isChecked) {
			accUpdate.setPassword(new Password(pwdStr));
		} else {
			accUpdate.setPassword(new Password(""));
		}

		AndroidUtils androidUtils = new AndroidUtils(activity, context);
		try {
			androidUtils.checkNetwork();
		} catch (NoNetworkException e) {
			Log.w(Const.TAG, CLASS_NAME + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + " - NoNetworkException");

			dialog.showDialogNoTrans(null, getString(R.string.DCN_MSG_NO_NETWORK_ERR), getString(R.string.DCN_BTN_OK));
			return;
		}

		long currentTime = System.currentTimeMillis();
		long lastLoginTime = appStorage.readLastLoginTime();

		// The elapsed time since the last login is in whole seconds. It must reach the account's
		// interval before another login is allowed. Example: interval 30 and last login 12 s ago
		// give 12 < 30, so "try again later" is shown.
		long duration = (currentTime - lastLoginTime) / 1000;
		if (duration < account.getInterval()) {
			dialog.showDialogNoTrans(null, getString(R.string.DLE_MSG_TRY_AGAIN_LATER), getString(R.string.DLE_BTN_OK));
			return;
		}

		// The in-memory account always gets the typed password for this launch, whatever the
		// checkbox says.
		account.setPassword(new Password(pwdStr));

		new LaunchBrowsAsyncTask(account, activity, context, this, accUpdate, config.getBrowserPkg()).execute();
	}

	private void showOtp() {

		Log.i(Const.TAG, CLASS_NAME + "." + Thread.currentThread().getStackTrace()[2].getMethodName());

		// The flag is set again here, so the loop can restart even if it was stopped earlier.
		isRepeat = true;

		otpDispArea.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);

		// The first draw happens at once; the handler takes over after REPEAT_INTERVAL.
		dispOtp();
		Message msg = new Message();
		msg.what = MESSAGE_WHAT;
		handler.sendMessageDelayed(msg, REPEAT_INTERVAL);
	}

	private void dispOtp() {
		int interval = account.getInterval();
		String otpStr = account.getSeed().calcOtp(interval);

		long currentTimeMillis = System.currentTimeMillis();
		// Time left in the current OTP window, counted in milliseconds on the wall clock. Example:
		// interval 30 and now % 30000 = 12000 give 30000 − 12000 = 18000. The bar then shows 18000
		// of 30000 and empties toward the next window.
		long remainingMillis = interval * 1000 - currentTimeMillis % (interval * 1000);

		otpDispArea.setText(otpStr);

		progress.setMax(interval * 1000);
		progress.setProgress((int) remainingMillis);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {
			// Stops the refresh loop before going back to the account menu.
			isRepeat = false;

			startActivity(new Intent(this, MenuActivity.class));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isRepeat = false;

			startActivity(new Intent(this, MenuActivity.class));
			finish();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// On a destroy that is not part of finishing, the loop is stopped here. The Back and Home
		// paths clear the flag themselves before calling finish().
		if (!isFinishing()) {
			isRepeat = false;
		}
	}

	/**
	 * Lets code holding this activity stop or re-enable the OTP refresh loop.
	 */
	public void setIsRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}
}
