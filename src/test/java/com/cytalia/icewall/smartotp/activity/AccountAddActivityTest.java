/*
 * Drives AccountAddActivity under Robolectric against a local sign-in server. Each test clicks the
 * real buttons, then reads the resulting dialog through TestSupport, which first runs the main
 * looper's queue. Because TestSupport.signIn makes AsyncTasks run on the calling thread, the site
 * checks that registration does over HTTP finish before the dialog is read. The tests cover saving
 * with and without a login URL, resolving the URL through redirects, refusals for bad input or
 * unreachable sites, filling the form from a scanner result, and the path through the store when
 * no scanner is installed. Stored results are read back from AppStorage.
 */
package com.cytalia.icewall.smartotp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cytalia.icewall.smartotp.R;
import com.cytalia.icewall.smartotp.TestSupport;
import com.cytalia.icewall.smartotp.account.Account;
import com.cytalia.icewall.smartotp.db.AppPreference;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding an account by hand and from a QR code. */
@RunWith(RobolectricTestRunner.class)
public class AccountAddActivityTest {

	/**
	 * Package whose SCAN action the QR button must start, and the name used in the store search
	 * link.
	 */
	private static final String SCANNER = "com.google.zxing.client.android";

	private HttpServer server;
	private AccountAddActivity add;

	/**
	 * Starts the server on a free port first, so every test has a base URL, and builds a fresh
	 * activity through resume.
	 */
	@Before
	public void setUp() throws Exception {
		server = TestSupport.signIn();
		add = Robolectric.buildActivity(AccountAddActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Stops with no grace period so the port is released at once; the test below has already
		// stopped it, which does no harm here.
		server.stop(0);
	}

	private void type(int id, String text) {
		((EditText) add.findViewById(id)).setText(text);
	}

	private String field(int id) {
		return ((EditText) add.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the four fields with a fixed user id and presses register. The outcome is left for
	 * TestSupport.message to collect.
	 */
	private void regist(String name, String url, String seed) {
		type(R.id.add_account_name, name);
		type(R.id.add_uid, "alice");
		type(R.id.add_url, url);
		type(R.id.add_seed_value, seed);
		add.findViewById(R.id.regist_btn).performClick();
	}

	/**
	 * With no URL, no site check runs. The account is stored with a null login URL and the default
	 * 30-second interval, and the positive button moves on to SettingActivity. A second account
	 * with the same name is stored as "mail(2)", and the dialog ends with that name.
	 */
	@Test
	public void savesWithoutUrlAndNumbersADuplicateName() {
		regist("mail", "", TestSupport.SEED);
		assertTrue(TestSupport.message().startsWith(add.getString(R.string.DAO_MSG_REGIST_ACCOUNT)));
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		Account mail = TestSupport.stored("mail");
		assertEquals("alice", mail.getUserid());
		assertEquals(TestSupport.SEED, mail.getSeed().getBase32Seed());
		assertEquals(30, mail.getInterval());
		assertNull(mail.getLoginUrl());

		// A new activity gives an empty form; the first one has already moved on to the settings
		// screen.
		add = Robolectric.buildActivity(AccountAddActivity.class).setup().get();
		regist("mail", "", TestSupport.SEED);
		assertTrue(TestSupport.message().endsWith("mail(2)"));
		assertEquals("alice", TestSupport.stored("mail(2)").getUserid());
	}

	/**
	 * Choosing the 60-second radio button stores interval 60. The /start URL is followed, the
	 * address it ends on is stored as the login URL, and the server's site information address is
	 * stored next to it.
	 */
	@Test
	public void followsTheRedirectAndStoresTheSiteinfoUrl() {
		String base = TestSupport.base(server);
		((RadioGroup) add.findViewById(R.id.add_radio)).check(R.id.add_t60);
		regist("work", base + "/start", TestSupport.SEED);
		assertTrue(TestSupport.message().startsWith(add.getString(R.string.DAO_MSG_REGIST_ACCOUNT)));
		Account work = TestSupport.stored("work");
		assertEquals(base + "/dfw/login.html", work.getLoginUrl());
		assertEquals(base + "/siteinfo.json", work.getSiteinfoURL());
		assertEquals(60, work.getInterval());
	}

	/**
	 * Three failures, each leaving storage empty. A page that is reachable but not a sign-in site
	 * gives the no-site message. A stopped server gives the communication error. With no active
	 * network, the no-network message appears even though the server is also down.
	 */
	@Test
	public void savesNothingWhenTheSiteCannotBeRead() {
		regist("work", TestSupport.base(server) + "/siteinfo.json", TestSupport.SEED);
		assertEquals(add.getString(R.string.DAN_MSG_NO_IW_SITE), TestSupport.message());

		server.stop(0);
		regist("work", TestSupport.base(server) + "/start", TestSupport.SEED);
		assertEquals(add.getString(R.string.DCN_MSG_SERVER_COMMUNICATE_ERR), TestSupport.message());

		ConnectivityManager cm = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		regist("work", TestSupport.base(server) + "/start", TestSupport.SEED);
		assertEquals(add.getString(R.string.DCN_MSG_NO_NETWORK_ERR), TestSupport.message());
		assertEquals(0, TestSupport.storage().readAccounts().size());
	}

	/**
	 * An empty name, a blank seed, and a seed with a non-Base32 character each give their own
	 * message; nothing is stored.
	 */
	@Test
	public void showsInputErrors() {
		regist("", "", TestSupport.SEED);
		assertEquals(add.getString(R.string.DAN_MSG_NO_ACCOUNT_NAME), TestSupport.message());
		regist("mail", "", " ");
		assertEquals(add.getString(R.string.DAN_MSG_NO_KEY_VALUE), TestSupport.message());
		regist("mail", "", "GEZDGNBVGY3TQOJ1");
		assertEquals(add.getString(R.string.DAN_MSG_KEY_INCORRECT), TestSupport.message());
		assertEquals(0, TestSupport.storage().readAccounts().size());
	}

	/**
	 * The QR button must start the scanner for a result with its SCAN action. The scanned JSON is
	 * then handed back as the SCAN_RESULT extra of an OK result.
	 */
	private void scan(String json) {
		add.findViewById(R.id.qr_btn).performClick();
		Intent scan = shadowOf(add).peekNextStartedActivityForResult().intent;
		assertEquals(SCANNER + ".SCAN", scan.getAction());
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", json));
	}

	/**
	 * The QR secret is Base64 of 20 bytes, and the field is expected to show SEED, so the form
	 * converts it to Base32. The string "60" for timeInterval selects the 60-second button.
	 * Truncated JSON gives the format message, and a too-short secret gives the key message.
	 */
	@Test
	public void fillsTheFormFromTheScannersResult() {
		String secret = Base64.encodeToString(new byte[] {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0',
				'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'}, Base64.NO_WRAP);
		scan("{\"name\":\"qr\",\"userId\":\"bob\",\"loginUrl\":\"http://127.0.0.1:1/start\",\"secret\":\"" + secret
				+ "\",\"timeInterval\":\"60\"}");
		assertEquals("qr", field(R.id.add_account_name));
		assertEquals("bob", field(R.id.add_uid));
		assertEquals("http://127.0.0.1:1/start", field(R.id.add_url));
		assertEquals(TestSupport.SEED, field(R.id.add_seed_value));
		assertEquals(R.id.add_t60, ((RadioGroup) add.findViewById(R.id.add_radio)).getCheckedRadioButtonId());

		scan("{\"name\":");
		assertEquals(add.getString(R.string.DQN_MSG_INVALID_FORMAT), TestSupport.message());
		scan("{\"secret\":\"abc\"}");
		assertEquals(add.getString(R.string.DQN_MSG_KEY_INVALID), TestSupport.message());
	}

	/**
	 * checkActivities(true) makes starting an unresolvable intent fail, so the missing scanner
	 * leads to the install dialog. A resolver is registered for the market search, so the positive
	 * button can open it, and a preference flag records the trip to the store. Installing the
	 * scanner and delivering PACKAGE_ADDED to the app's receiver reopens this activity and clears
	 * the flag.
	 */
	@Test
	public void offersTheScannerAndComesBackAfterItsInstall() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + SCANNER));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		store.activityInfo.name = "Store";
		shadowOf(add.getPackageManager()).addResolveInfoForIntent(market, store);

		add.findViewById(R.id.qr_btn).performClick();
		assertEquals(add.getString(R.string.DQI_MSG_INSTALL_APP), TestSupport.message());
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(market.getData(), shadowOf(add).getNextStartedActivity().getData());
		AppPreference preference = new AppPreference(add);
		assertTrue(preference.readCallPlayStore());

		PackageInfo scanner = new PackageInfo();
		scanner.packageName = SCANNER;
		scanner.applicationInfo = new ApplicationInfo();
		scanner.applicationInfo.packageName = SCANNER;
		ActivityInfo capture = new ActivityInfo();
		capture.packageName = SCANNER;
		capture.name = SCANNER + ".CaptureActivity";
		capture.applicationInfo = scanner.applicationInfo;
		scanner.activities = new ActivityInfo[] {capture};
		shadowOf(add.getPackageManager()).installPackage(scanner);
		Application app = RuntimeEnvironment.getApplication();
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SCANNER));
		// get(0) assumes the app registers exactly one receiver, or the intended one first, for
		// package-added broadcasts.
		shadowOf(app).getReceiversForIntent(added).get(0).onReceive(app, added);
		assertEquals(AccountAddActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(preference.readCallPlayStore());
	}
}
