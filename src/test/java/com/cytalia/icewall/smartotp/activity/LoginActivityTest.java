/*
 * Drives LoginActivity against a local sign-in server started before each test. It covers the
 * one-time password display and its countdown, a full login that hands the session to the browser,
 * and the order of input checks. It also covers refusals from the server and errors in the site
 * information or in communication. Accounts are stored through TestSupport and passed to the
 * activity in its intent. Results are read from dialogs after the main looper runs, and from the
 * next started activity.
 */
package com.cytalia.icewall.smartotp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.R;
import com.cytalia.icewall.smartotp.TestSupport;
import com.cytalia.icewall.smartotp.account.Account;
import com.cytalia.icewall.smartotp.oath.TOTP;
import com.cytalia.icewall.smartotp.utils.AndroidDecodeUtils;
import com.cytalia.icewall.smartotp.utils.Utils;
import com.hp.icewall.android.lib.CryptoUtils;
import com.hp.icewall.android.lib.Iwacomm;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import signin.SignInServer;

/** The one-time password and the login, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.signIn();
		base = TestSupport.base(server);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * The account goes in as the intent extra that the menu screen uses, and the activity is built
	 * through resume.
	 */
	private LoginActivity open(Account account) {
		Intent intent = new Intent().putExtra(Const.INTENT_ACCOUNT_MENU_TO_LOGIN, account);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/**
	 * Stores an account whose login page and site information both point at the running server.
	 */
	private Account alice() {
		return TestSupport.store("work", "alice", base + "/dfw/login.html", base + "/siteinfo.json");
	}

	private LoginActivity login(Account account, String password) {
		LoginActivity login = open(account);
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/**
	 * The expected code uses the same settings as a stored 30-second account: 6 digits, T0 0, no
	 * step offset. The progress bar counts milliseconds of the step, so its maximum is 30 000.
	 * After the text is cleared, 100 ms on the main looper is enough for the display to show a
	 * 6-character code again.
	 */
	@Test
	public void showsTheOneTimePasswordWithItsCountdown() throws Exception {
		LoginActivity login = open(alice());
		login.findViewById(R.id.otp_btn).performClick();
		String expected = new TOTP(Utils.decodeBase32(TestSupport.SEED), 6, 30, 0, 0).generate(System.currentTimeMillis());
		TextView otp = login.findViewById(R.id.otp_disp_area);
		assertEquals(View.VISIBLE, otp.getVisibility());
		assertEquals(expected, otp.getText().toString());
		ProgressBar progress = login.findViewById(R.id.progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(30000, progress.getMax());
		assertTrue(progress.getProgress() > 0 && progress.getProgress() <= 30000);

		otp.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(6, otp.getText().length());
	}

	/**
	 * Ticking save_password keeps the password. TestSupport.dialog runs the queued main-thread
	 * work so the login result is handled. The browser opens the conv URL. Its req parameter is
	 * Base64URL-encoded form data carrying the post URL, the login page path, the server's cookie
	 * name, and an auth version. Its sid, decrypted with Iwacomm's key, must be a session the
	 * server issued. The login time is saved, and reopening the account restores the checkbox and
	 * password.
	 */
	@Test
	public void logsInAndOpensTheBrowserWithTheSession() {
		LoginActivity login = open(alice());
		((CheckBox) login.findViewById(R.id.save_password)).setChecked(true);
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText("secret");
		long before = System.currentTimeMillis();
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.dialog();

		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		Uri uri = browser.getData();
		assertTrue(uri.toString().startsWith(base + "/conv?req="));
		Map<String, String> req = new HashMap<>();
		for (NameValuePair pair : URLEncodedUtils.parse(
				AndroidDecodeUtils.base64UrlDecodeToString(uri.getQueryParameter("req")), StandardCharsets.UTF_8)) {
			req.put(pair.getName(), pair.getValue());
		}
		assertEquals(base + "/dfw/login", req.get("action"));
		assertEquals("/login.html", req.get("hideurl"));
		assertEquals(SignInServer.COOKIE_NAME, req.get("COOKIE"));
		assertEquals("1.3.0", req.get("authvn"));
		String sid = CryptoUtils.aDec(req.get("sid"), new Iwacomm().getEncKey());
		assertTrue(SignInServer.SESSIONS.contains(sid));
		assertTrue(TestSupport.storage().readLastLoginTime() >= before);

		LoginActivity again = open(TestSupport.storage().readAccounts().getSortedList().get(0));
		assertTrue(((CheckBox) again.findViewById(R.id.save_password)).isChecked());
		assertEquals("secret", ((EditText) again.findViewById(R.id.login_pwd_edit)).getText().toString());
	}

	@Test
	public void showsTheServersReasonForARefusal() {
		// The refusal text comes from the server and is shown unchanged; no browser is started.
		LoginActivity login = login(alice(), "wrong");
		assertEquals("The user ID or password is incorrect.", TestSupport.message());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Checks in turn: a blank password, an account with no user id, and one with no URL. A login
	 * time saved just before gives the try-again message; once the network is removed, the
	 * no-network message is shown instead.
	 */
	@Test
	public void checksTheInputFirst() {
		Account account = alice();
		LoginActivity login = login(account, " ");
		assertEquals(login.getString(R.string.DLE_MSG_NO_INPUT_PWD), TestSupport.message());
		login = login(TestSupport.store("nouid", null, base + "/dfw/login.html", null), "secret");
		assertEquals(login.getString(R.string.DLE_MSG_NO_REGIST_UID), TestSupport.message());
		login = login(TestSupport.store("nourl", "alice", null, null), "secret");
		assertEquals(login.getString(R.string.DLE_MSG_NO_REGIST_URL), TestSupport.message());
		TestSupport.storage().saveLastLoginTime();
		login = login(account, "secret");
		assertEquals(login.getString(R.string.DLE_MSG_TRY_AGAIN_LATER), TestSupport.message());
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login = login(account, "secret");
		assertEquals(login.getString(R.string.DCN_MSG_NO_NETWORK_ERR), TestSupport.message());
	}

	/** Serves site information with the given conv and post URLs at the path, returns its URL. */
	private String siteinfo(String path, String conv, String post) {
		// Adds a handler to the running server, so each test can serve its own JSON. The declared
		// length matches the body bytes, and close ends the exchange.
		server.createContext(path, ex -> {
			byte[] body = ("{\"convUrl\":\"" + conv + "\",\"postUrl\":\"" + post + "\",\"dfwUrl\":\"" + base + "/dfw\"}")
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		return base + path;
	}

	/**
	 * Each call stores an account under its own name, so none gets a numbered duplicate name.
	 */
	private String loginWith(String name, String siteinfoUrl) {
		login(TestSupport.store(name, "alice", base + "/dfw/login.html", siteinfoUrl), "secret");
		return TestSupport.message();
	}

	/**
	 * An HTML page as site information, and conv and post URLs on different hosts, both count as
	 * invalid site information. A post URL that answers without a reason gives the generic login
	 * error. A port the test expects to go unanswered, and a stopped server, both give the
	 * communication error.
	 */
	@Test
	public void refusesBadSiteinfoAndReportsCommunicationErrors() {
		LoginActivity any = open(alice());
		String invalid = any.getString(R.string.DLE_MSG_INVALID_SITE_INFO);
		String communication = any.getString(R.string.DCN_MSG_SERVER_COMMUNICATE_ERR);
		assertEquals(invalid, loginWith("html", base + "/dfw/login.html"));
		assertEquals(invalid, loginWith("domains", siteinfo("/domains.json", "http://localhost:1/conv", base + "/dfw/login")));
		assertEquals(any.getString(R.string.DLE_MSG_LOGIN_ERR),
				loginWith("noreason", siteinfo("/noreason.json", base + "/conv", base + "/dfw/login.html")));
		assertEquals(communication,
				loginWith("nopost", siteinfo("/nopost.json", "http://127.0.0.1:1/conv", "http://127.0.0.1:1/dfw/login")));
		server.stop(0);
		assertEquals(communication, loginWith("noserver", base + "/siteinfo.json"));
	}
}
