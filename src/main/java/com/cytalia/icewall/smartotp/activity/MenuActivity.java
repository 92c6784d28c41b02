/*
 * Lists the stored accounts by name, in the order given by the accounts' sorted list, with a
 * configurable footer label. Tapping a name opens the login screen for that account and closes
 * this one. A custom button in the action bar opens the settings screen. The list positions map
 * back to accounts through the same sorted list that built the adapter.
 */
package com.cytalia.icewall.smartotp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class MenuActivity extends ListActivity {

	public static final String CLASS_NAME = MenuActivity.class.getName();

	private final Activity activity = this;

	private final Context context = this;

	/**
	 * A snapshot read once in doMain. It is used both to fill the list and to turn a tapped row
	 * back into an account.
	 */
	private Accounts accounts;

	private CustomizeConfig config;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		config = CustomizeConfig.getInstance(context);

		setContentView(R.layout.menu);

		ActionBar actionBar = getActionBar();
		ChangeColor.changeTitleBgColor(actionBar, context.getApplicationContext());
		ChangeColor.changeTitleBarTextColor(activity, context.getApplicationContext());

		doMain();
	}

	public void doMain() {
		Log.i(Const.TAG, CLASS_NAME + "." + Thread.currentThread().getStackTrace()[2].getMethodName());

		List<String> accountNameList = new ArrayList<>();

		AppStorage storage = new AppStorage(activity, context);
		// Resets this stored flag each time the menu is built.
		storage.saveCallPlayStore(false);
		accounts = storage.readAccounts();

		for (Account account : accounts.getSortedList()) {
			accountNameList.add(account.getAccountName());
		}

		String[] menuArray = accountNameList.toArray(new String[accountNameList.size()]);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.MENU_TITLE);

		// Footer Label
		footerCustom();

		// Row i of the adapter is the account at index i of getSortedList(). onListItemClick
		// relies on that match.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray));
	}

	private void footerCustom() {
		final AndroidUtils androidUtils = new AndroidUtils(activity, context);
		final TextView footerMenu = (TextView) findViewById(R.id.footer_menu);
		final FooterParams menuParams = config.getFooterMenu();
		final CustomizeFooterLabel menu = new CustomizeFooterLabel(footerMenu, menuParams, androidUtils);
		menu.customLabel(config.getBrowserPkg());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The row position indexes the same sorted list the names came from, so the tapped name
		// and the account match.
		Account account = accounts.getSortedList().get(position);

		Intent intent = new Intent(context, LoginActivity.class);
		// LoginActivity reads the account under this key and throws if it is missing.
		intent.putExtra(Const.INTENT_ACCOUNT_MENU_TO_LOGIN, account);

		startActivity(intent);
		// The menu closes when it opens the login screen. Login's Back and Home start a new menu
		// instead of returning to this one.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.to_setting_menu, menu);

		MenuItem toSetting = menu.findItem(R.id.toSetting);

		// A Button becomes the menu item's action view so that it can take the custom colour
		// selector. Its own click listener handles the tap, not onOptionsItemSelected.
		Button button = new Button(this);
		button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		button.setText(R.string.MENU_BTN_SETTING);
		button.setGravity(Gravity.CENTER);

		ChangeColor.titleBtnSelectorGen(context.getApplicationContext(), button);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SettingActivity.class);

				startActivity(intent);
				finish();
			}
		});

		toSetting.setActionView(button);

		return true;
	}

}
