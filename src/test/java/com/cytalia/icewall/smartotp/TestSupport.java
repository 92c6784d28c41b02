package com.cytalia.icewall.smartotp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.cytalia.icewall.smartotp.account.Account;
import com.cytalia.icewall.smartotp.account.AccountForm;
import com.cytalia.icewall.smartotp.activity.MenuActivity;
import com.cytalia.icewall.smartotp.db.AppStorage;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import signin.SignInServer;

/**
 * Shared steps of the tests: accounts stored through AppStorage, the dialog on screen.
 */
public final class TestSupport {

	/** The seed of the example user in stubs/users.txt. */
	public static final String SEED = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

	private TestSupport() {
	}

	/** Starts the sign-in stand-in on a free port, and runs the app's AsyncTasks on the calling thread. */
	public static HttpServer signIn() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return SignInServer.start(0, Paths.get("stubs/users.txt"));
	}

	/** The stand-in's base URL. */
	public static String base(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The app's storage, opened as an activity of the app opens it. */
	public static AppStorage storage() {
		Activity host = Robolectric.buildActivity(MenuActivity.class).get();
		return new AppStorage(host, host);
	}

	/** Stores an account made from the form, as AccountSave does, and returns it. */
	public static Account store(String name, String uid, String url, String siteinfoUrl) {
		AccountForm form = new AccountForm();
		form.setName(name);
		form.setUid(uid);
		form.setUrl(url);
		form.setSeed(SEED);
		form.setInterval(30);
		form.setSiteinfoUrl(siteinfoUrl);
		storage().insertAccount(form.create());
		return stored(name);
	}

	/** The stored account of that name, or null. */
	public static Account stored(String name) {
		return storage().readAccounts().getSortedList().stream()
				.filter(a -> a.getAccountName().equals(name)).findFirst().orElse(null);
	}

	/** Runs what the main thread has queued and returns the newest dialog. */
	public static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the newest dialog. */
	public static String message() {
		AlertDialog d = dialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Presses a button of the newest dialog. */
	public static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
