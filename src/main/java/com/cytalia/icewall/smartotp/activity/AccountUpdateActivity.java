/*
 * Edits or deletes an existing OTP account that is passed in through the Intent. doMain fills the
 * form from that Account, masks the seed with a placeholder and applies CustomizeConfig to the
 * interval buttons and URL field. The update button trims and validates the input, turns the
 * placeholder back into the stored seed, and sends the form and original account to
 * AccountAsyncTask for the site check and save. The delete button opens a confirmation dialog.
 * Both Up and the BACK key return to SettingActivity.
 */
package com.cytalia.icewall.smartotp.activity;

import android.app.ActionBar;
import android.app.Activity;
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
import com.cytalia.icewall.smartotp.account.Account;
import com.cytalia.icewall.smartotp.account.AccountForm;
import com.cytalia.icewall.smartotp.account.AccountFormValidator;
import com.cytalia.icewall.smartotp.customize.ChangeColor;
import com.cytalia.icewall.smartotp.customize.CustomizeConfig;

import org.apache.commons.lang3.StringUtils;

/**
 * アカウント更新画面
 */
public class AccountUpdateActivity extends Activity implements View.OnClickListener{

	public static final String CLASS_NAME = AccountUpdateActivity.class.getName();

	/**
	 * Shown in the seed field instead of the real seed; if update gets it back unchanged, the
	 * stored seed is kept.
	 */
	private static final String INIT_SEED_VALUE = "****";

	private final Activity activity = this;
	private final Context context = this;

	/**
	 * Set in doMain from the Intent and used by update and delete; it is non-null once onCreate
	 * completes.
	 */
	private Account account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_update);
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
		// 更新ボタン背景色
		Button updateBtn = (Button) findViewById(R.id.update_btn);
		ChangeColor.btnSelectorGen(context.getApplicationContext(), updateBtn);
		// 削除ボタン背景色
		Button deleteBtn = (Button) findViewById(R.id.delete_btn);
		ChangeColor.btnSelectorGen(context.getApplicationContext(), deleteBtn);
	}

	/**
	 * メイン処理
	 */
	public void doMain(){

		// ログ出力
		String mName = Thread.currentThread().getStackTrace()[2].getMethodName();
		// Logs entry into doMain together with the class name.
		Log.i(Const.TAG,CLASS_NAME + "." + mName);

		// インテントを取得
		Intent intent = getIntent();
		// The caller must pass the account under this key. Without it the screen cannot
		// work, so onCreate fails with a RuntimeException.
		account = (Account)intent.getSerializableExtra(Const.INTENT_ACCOUNT_SETTING_TO_UPDATE);
		if(account == null){
			Log.w(Const.TAG,CLASS_NAME + "." + mName +"- account is null");
			throw new RuntimeException();
		}

		// アカウント名の設定
		((EditText)findViewById(R.id.update_account_name)).setText(account.getAccountName());
		// シード値の設定
		((EditText)findViewById(R.id.update_seed_value)).setText(INIT_SEED_VALUE);

		// OTPインターバルの設定
		RadioGroup rg = (RadioGroup)findViewById(R.id.update_radio);
		// Any stored interval other than INTERVAL_30 is shown as 60 seconds.
		if(account.getInterval() == Const.INTERVAL_30){
			rg.check(R.id.update_t30);
		}else{
			rg.check(R.id.update_t60);
		}

		// カスタマイズ設定
		CustomizeConfig con = CustomizeConfig.getInstance(context);

		// OTPインターバルの表示・非表示設定
		if(!con.isOtpinterval()){
			// Hiding keeps the checked button, so update saves the stored interval unchanged.
			rg.setVisibility(View.GONE);
		}

		// ユーザーIDとURLのnullチェック
		String uid = account.getUserid();
		String url = account.getLoginUrl();
		// A missing or empty user ID or URL leaves that field as the layout defines it.
		if((uid != null) && (uid.length() != 0)){
			// ユーザIDの設定
			((EditText)findViewById(R.id.update_uid)).setText(uid);
		}
		if((url != null) && (url.length() != 0)){
			EditText urlEditText = (EditText)findViewById(R.id.update_url);
			// URLの設定
			urlEditText.setText(url);
			// The URL field is disabled only when a stored URL exists and isUrlfix returns false;
			// an empty field stays editable.
			if(!con.isUrlfix()){
				urlEditText.setEnabled(false);
			}
		}

		// 更新ボタン
		Button updateButton = (Button)findViewById(R.id.update_btn);
		// Both buttons share this activity as listener, and onClick tells them apart by view ID.
		updateButton.setOnClickListener(this);

		// 削除ボタン
		Button deleteButton = (Button)findViewById(R.id.delete_btn);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * ボタン選択イベントの処理
	 */
	@Override
	public void onClick(View v) {

		// ここでボタンを特定
		switch(v.getId()){
		case R.id.update_btn:	// 更新ボタン選択
			this.update();
			break;
		case R.id.delete_btn:	// 削除ボタン選択
			this.delete();
			break;
		}
    }

	/**
	 * 更新ボタン選択
	 */
	private void update(){

		// ログ出力
		String mName = Thread.currentThread().getStackTrace()[2].getMethodName();
		Log.i(Const.TAG,CLASS_NAME + "." + mName);

		// 入力された設定値の取得
		String accountName = ((EditText)findViewById(R.id.update_account_name)).getText().toString();
		// Blank input becomes null, the same as on the add screen, so an empty URL makes
		// AccountAsyncTask skip the site check.
		accountName = StringUtils.trimToNull(accountName);
		String uid = ((EditText)findViewById(R.id.update_uid)).getText().toString();
		uid = StringUtils.trimToNull(uid);
		String url = ((EditText)findViewById(R.id.update_url)).getText().toString();
		url = StringUtils.trimToNull(url);
		String seed = ((EditText)findViewById(R.id.update_seed_value)).getText().toString();
		seed = StringUtils.trimToNull(seed);
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.update_radio);
		int id = radioGroup.getCheckedRadioButtonId();
		// Stays INTERVAL_60 when no button is checked.
		int otpinterval = Const.INTERVAL_60;
		if(id == R.id.update_t30){
			otpinterval = Const.INTERVAL_30;
		}else if(id == R.id.update_t60){
			otpinterval = Const.INTERVAL_60;
		}

		// 入力された設定値をAccountFormに格納
		AccountForm ac = new AccountForm();
		ac.setName(accountName);
		ac.setUid(uid);
		ac.setUrl(url);
		// After trimToNull a non-null seed is never empty; e.g. a typed "ABCD-EFGH" is stored as
		// "ABCDEFGH".
		if((seed != null)
				&& (seed.length() != 0)){
			if(seed.equals(INIT_SEED_VALUE)){
				// 初期値が帰ってきた場合：ユーザが何も入力せずにアカウント更新した場合
				ac.setSeed(account.getSeed().getBase32Seed());
			} else {
				// ユーザが"XXXX-XXXX-..." という表示文字列を入力してきた場合に対応する
				ac.setSeed(seed.replaceAll("-", ""));
			}
		} else {
			// A cleared seed field passes null to the validator, which decides whether that is an
			// error.
			ac.setSeed(seed);
		}
		ac.setInterval(otpinterval);

		// 入力された設定値のチェック
		int ecd = AccountFormValidator.inputDataCheck(ac);

		// On success the trimmed URL, the form and the original account go to AccountAsyncTask
		// with FROM_UPDATE.
		DialogUtils dialog = new DialogUtils(activity, context);

		// チェクNG
		if(ecd != Const.ACCOUNT_OK){
			// Errors appear in the update dialog and nothing is sent or saved.
			dialog.showUpdateErrDialog(ecd);
			return;
		}
		// チェクOK
		new AccountAsyncTask(activity, context, url, ac, AccountAsyncTask.FROM_UPDATE, account).execute();
	}

	/**
	 * 削除ボタン選択
	 */
	private void delete(){
		// ログ出力
		String mName = Thread.currentThread().getStackTrace()[2].getMethodName();
		Log.i(Const.TAG,CLASS_NAME + "." + mName);

		// 削除ダイアログを表示
		DialogUtils dialog = new DialogUtils(activity, context);
		// The dialog receives the loaded account and handles the deletion itself.
		dialog.showDeleteDialog(account);
	}

	/**
	 * メインメニュー選択イベントの処理
	 */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up ボタンが押されたか確認
        if (item.getItemId() == android.R.id.home) {
            // Up starts SettingActivity and finishes this screen, dropping any unsaved edits.
            Intent mainIntent = new Intent(AccountUpdateActivity.this, SettingActivity.class);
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
			Intent mainIntent = new Intent(AccountUpdateActivity.this, SettingActivity.class);
			startActivity(mainIntent);
			finish();
		}
		// Returns false for every key, BACK included, after SettingActivity has been started for
		// BACK.
		return false;
	}

}
