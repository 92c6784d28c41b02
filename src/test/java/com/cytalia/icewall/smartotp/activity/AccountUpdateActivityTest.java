/*
 * Drives AccountUpdateActivity on an account stored before each test and passed in through the
 * intent. Each test edits fields, presses update or delete, then checks the dialog text and the
 * single stored row. The tests show that a masked seed is kept, that a new URL goes through the
 * same site check as adding, that invalid input saves nothing, and that deleting needs
 * confirmation.
 */
package com.cytalia.icewall.smartotp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.R;
import com.cytalia.icewall.smartotp.TestSupport;
import com.cytalia.icewall.smartotp.account.Account;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Updating and deleting an account. */
@RunWith(RobolectricTestRunner.class)
public class AccountUpdateActivityTest {

	private AccountUpdateActivity update;

	@Before
	public void setUp() {
		// The stored account has user id alice and no login or site information URL, which the URL
		// test relies on.
		Account mail = TestSupport.store("mail", "alice", null, null);
		Intent intent = new Intent().putExtra(Const.INTENT_ACCOUNT_SETTING_TO_UPDATE, mail);
		update = Robolectric.buildActivity(AccountUpdateActivity.class, intent).setup().get();
	}

	/**
	 * Asserts exactly one row first, so an update that added a row instead of replacing it would
	 * fail here.
	 */
	private Account only() {
		assertEquals(1, TestSupport.storage().readAccounts().size());
		return TestSupport.storage().readAccounts().getSortedList().get(0);
	}

	@Test
	public void keepsTheSeedAndStoresTheNewNameAndInterval() {
		// The stored seed is shown only as "****"; saving with the mask untouched keeps the
		// original seed.
		assertEquals("****", ((EditText) update.findViewById(R.id.update_seed_value)).getText().toString());
		((EditText) update.findViewById(R.id.update_account_name)).setText("mail2");
		((RadioGroup) update.findViewById(R.id.update_radio)).check(R.id.update_t60);
		update.findViewById(R.id.update_btn).performClick();
		// The dialog text is the update message, a blank line, then the account's new name.
		assertEquals(update.getString(R.string.DUO_MSG_UPDATE_ACCOUNT) + "\n\nmail2", TestSupport.message());
		Account stored = only();
		assertEquals("mail2", stored.getAccountName());
		assertEquals("alice", stored.getUserid());
		assertEquals(60, stored.getInterval());
		assertEquals(TestSupport.SEED, stored.getSeed().getBase32Seed());
	}

	/**
	 * A URL that is not a sign-in site gives the no-site message and leaves the login URL null.
	 * The /start URL resolves to the login page and also stores the site information address. The
	 * server is stopped in finally, because this test starts its own.
	 */
	@Test
	public void checksTheNewUrl() throws Exception {
		HttpServer server = TestSupport.signIn();
		String base = TestSupport.base(server);
		try {
			((EditText) update.findViewById(R.id.update_url)).setText(base + "/siteinfo.json");
			update.findViewById(R.id.update_btn).performClick();
			assertEquals(update.getString(R.string.DUN_MSG_NO_IW_SITE), TestSupport.message());
			assertNull(only().getLoginUrl());

			((EditText) update.findViewById(R.id.update_url)).setText(base + "/start");
			update.findViewById(R.id.update_btn).performClick();
			assertEquals(update.getString(R.string.DUO_MSG_UPDATE_ACCOUNT) + "\n\nmail", TestSupport.message());
			assertEquals(base + "/dfw/login.html", only().getLoginUrl());
			assertEquals(base + "/siteinfo.json", only().getSiteinfoURL());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * The name is changed as well, but an invalid seed stops the whole save, so the old name
	 * stays.
	 */
	@Test
	public void rejectsAnInvalidSeed() {
		((EditText) update.findViewById(R.id.update_account_name)).setText("mail2");
		((EditText) update.findViewById(R.id.update_seed_value)).setText("ABC");
		update.findViewById(R.id.update_btn).performClick();
		assertEquals(update.getString(R.string.DUN_MSG_KEY_INCORRECT), TestSupport.message());
		assertEquals("mail", only().getAccountName());
	}

	/**
	 * Cancelling keeps the account. Confirming removes it and returns to SettingActivity.
	 */
	@Test
	public void deletesOnlyWhenConfirmed() {
		update.findViewById(R.id.delete_btn).performClick();
		assertEquals(update.getString(R.string.DDL_MSG_DEL_ACCOUNT), TestSupport.message());
		TestSupport.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("mail", only().getAccountName());

		update.findViewById(R.id.delete_btn).performClick();
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, TestSupport.storage().readAccounts().size());
		assertEquals(SettingActivity.class.getName(),
				shadowOf(update).getNextStartedActivity().getComponent().getClassName());
	}
}
