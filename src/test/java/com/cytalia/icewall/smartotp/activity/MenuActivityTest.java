/*
 * Checks MenuActivity's account list: accounts stored through TestSupport appear sorted by name.
 * Tapping an entry starts LoginActivity with that account in the intent, and the settings menu
 * entry starts SettingActivity.
 */
package com.cytalia.icewall.smartotp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.R;
import com.cytalia.icewall.smartotp.TestSupport;
import com.cytalia.icewall.smartotp.account.Account;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account list. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@Test
	public void listsAccountsByNameAndOpensLoginAndSettings() {
		// "Work" comes before "bank" and "mail" because uppercase letters sort before lowercase
		// ones in plain string order.
		TestSupport.store("bank", "u1", null, null);
		TestSupport.store("Work", "u2", null, null);
		TestSupport.store("mail", "u3", null, null);

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		ListView list = menu.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Work", list.getAdapter().getItem(0));
		assertEquals("bank", list.getAdapter().getItem(1));
		assertEquals("mail", list.getAdapter().getItem(2));

		// Position 2 is "mail"; the started intent carries the whole Account, including its user
		// id.
		list.performItemClick(null, 2, 2);
		Intent login = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Account account = (Account) login.getSerializableExtra(Const.INTENT_ACCOUNT_MENU_TO_LOGIN);
		assertEquals("mail", account.getAccountName());
		assertEquals("u3", account.getUserid());

		// A fresh activity and an idle main looper let the menu build its views, so the settings
		// button can be found by its text.
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> buttons = new ArrayList<>();
		menu.getWindow().getDecorView().findViewsWithText(buttons, menu.getString(R.string.MENU_BTN_SETTING),
				View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
