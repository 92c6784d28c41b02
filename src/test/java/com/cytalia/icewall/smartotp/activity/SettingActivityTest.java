/*
 * Drives the settings screen under Robolectric with two stored accounts and checks where each
 * control leads: the privacy label, a list row, the add button and the back key. Each step builds
 * a new activity, so each check of the next started intent sees only what that step launched.
 */
package com.cytalia.icewall.smartotp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.R;
import com.cytalia.icewall.smartotp.TestSupport;
import com.cytalia.icewall.smartotp.account.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void opensUpdateAndAddAndGoesBackToTheList() {
		// Two accounts exist before the screen is built, so the list has rows to click.
		TestSupport.store("mail", "u1", null, null);
		TestSupport.store("bank", "u2", null, null);

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The label text must be Spanned with at least one URLSpan, or the cast and the [0] index
		// fail the test.
		Spanned privacy = (Spanned) ((TextView) setting.findViewById(R.id.PrivacyPolicy)).getText();
		assertEquals(setting.getString(R.string.SETTING_LAB_PRIVACY), privacy.toString());
		assertEquals(setting.getString(R.string.SETTING_LAB_PRIVACY_URL),
				privacy.getSpans(0, privacy.length(), URLSpan.class)[0].getURL());
		ListView list = setting.getListView();
		// Position 1 and id 1 pick the row that, as the assertion below shows, holds "mail", the
		// first account stored.
		list.performItemClick(null, 1, 1);
		Intent update = shadowOf(setting).getNextStartedActivity();
		assertEquals(AccountUpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("mail", ((Account) update.getSerializableExtra(Const.INTENT_ACCOUNT_SETTING_TO_UPDATE)).getAccountName());

		// A fresh activity, so the update intent started above is not what the next check reads.
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.go_account_add_btn).performClick();
		assertEquals(AccountAddActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Back goes straight through onKeyDown, and the screen answers by starting the menu.
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MenuActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}
}
