/*
 * Lists the stored accounts for editing and offers a button to add a new one. The footer label and
 * a privacy-policy link sit below the list. A tapped name opens the update screen for that
 * account; the add button opens the add screen. Back and the Home arrow both start the account
 * menu. Each move finishes this activity.
 */
package com.cytalia.icewall.smartotp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.R;
import com.cytalia.icewall.smartotp.account.Account;
import com.cytalia.icewall.smartotp.account.Accounts;
import com.cytalia.icewall.smartotp.customize.ChangeColor;
import com.cytalia.icewall.smartotp.customize.CustomizeConfig;
import com.cytalia.icewall.smartotp.customize.CustomizeFooterLabel;
import com.cytalia.icewall.smartotp.customize.FooterParams;
import com.cytalia.icewall.smartotp.db.AppStorage;
import com.cytalia.icewall.smartotp.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends ListActivity implements View.OnClickListener {

	public static final String CLASS_NAME = SettingActivity.class.getName();

	private final Activity activity = this;
	private final Context context = this;

	private Accounts accounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		// Colours are applied before doMain, which looks up the same add button again to attach
		// its click listener.
		setUiColor();

		doMain();
	}

	private void setUiColor() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		ChangeColor.changeTitleBgColor(actionBar, context.getApplicationContext());
		ChangeColor.changeTitleBarTextColor(activity, context.getApplicationContext());

		Button buttonAdd = (Button) findViewById(R.id.go_account_add_btn);
		ChangeColor.btnSelectorGen(context.getApplicationContext(), buttonAdd);
	}

	public void doMain() {
		Log.i(Const.TAG, CLASS_NAME + "." + Thread.currentThread().getStackTrace()[2].getMethodName());

		List<String> accountNameList = new ArrayList<>();

		AppStorage appStorage = new AppStorage(activity, context);

		// Kept in a field so that onListItemClick can map a row position back to an account, in
		// the same sorted order used to build the list.
		accounts = appStorage.readAccounts();

		for (Account account : accounts.getSortedList()) {
			accountNameList.add(account.getAccountName());
		}

		String[] menuArray = accountNameList.toArray(new String[accountNameList.size()]);

		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray));

		// Footer Label
		footerCustom();

		Button buttonAdd = (Button) findViewById(R.id.go_account_add_btn);

		buttonAdd.setOnClickListener(this);
	}

	private void footerCustom() {
		final AndroidUtils androidUtils = new AndroidUtils(activity, context);
		final TextView footerMenu = (TextView) findViewById(R.id.footer_setting);

		// The config is fetched here as a local, unlike the menu and login screens, which keep it
		// in a field.
		final CustomizeConfig config = CustomizeConfig.getInstance(context);

		final FooterParams fSetting = config.getFooterSetting();
		final CustomizeFooterLabel menu = new CustomizeFooterLabel(footerMenu, fSetting, androidUtils);

		menu.customLabel(config.getBrowserPkg());
		
		// The privacy link is set up as part of building the footer, so it is shown whenever
		// doMain runs.
		this.displayPrivatePolicy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The position indexes the same sorted list that supplied the row names.
		Account account = accounts.getSortedList().get(position);

		Intent intent = new Intent(context, AccountUpdateActivity.class);
		intent.putExtra(Const.INTENT_ACCOUNT_SETTING_TO_UPDATE, account);

		startActivity(intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == android.R.id.home) {
			startActivity(new Intent(context, MenuActivity.class));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the add button registers this listener, so every call means "add account".
	 */
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(context, AccountAddActivity.class);

		startActivity(intent);

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back takes the same path as the Home arrow: open the menu and finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(context, MenuActivity.class));
			finish();
		}
		return false;
	}

	private void displayPrivatePolicy() {

		TextView tv = (TextView) findViewById(R.id.PrivacyPolicy);

		tv.setMovementMethod(LinkMovementMethod.getInstance());

		// Builds an HTML anchor whose target and text both come from string resources.
		// Html.fromHtml then turns it into styled text with a URLSpan over the label.
		Spannable span = (Spannable) Html.fromHtml("<a href=\"" + this.getText(R.string.SETTING_LAB_PRIVACY_URL) + "\">"
				+ this.getText(R.string.SETTING_LAB_PRIVACY) + "</a>");

		// Hide the underline of the privacy policy link
		for (URLSpan u : span.getSpans(0, span.length(), URLSpan.class)) {
			// Lays a span over each link's range whose draw update turns underlining off. The link
			// keeps its colour and stays clickable through LinkMovementMethod.
			span.setSpan(new UnderlineSpan() {
				public void updateDrawState(TextPaint tp) {
					tp.setUnderlineText(false);
				}
			}, span.getSpanStart(u), span.getSpanEnd(u), 0);
		}

		tv.setText(span);
		tv.setMovementMethod(LinkMovementMethod.getInstance());

	}
}
