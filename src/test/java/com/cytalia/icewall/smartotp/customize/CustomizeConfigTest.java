/*
 * Checks that the shipped customization turns every optional feature on and that the screens
 * follow it. The add screen enables the URL field and shows the interval choice, preset to 30, and
 * the QR button. The login screen shows its one-time-password and password-save controls. Footer
 * links are checked end to end, including a link tied to a browser package that is first missing
 * and then installed.
 */
package com.cytalia.icewall.smartotp.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.R;
import com.cytalia.icewall.smartotp.TestSupport;
import com.cytalia.icewall.smartotp.activity.AccountAddActivity;
import com.cytalia.icewall.smartotp.activity.LoginActivity;
import com.cytalia.icewall.smartotp.activity.MenuActivity;
import com.cytalia.icewall.smartotp.utils.AndroidUtils;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped smart_otp_env and what it does on the screens. */
@RunWith(RobolectricTestRunner.class)
public class CustomizeConfigTest {

	/**
	 * Returns the first clickable span of a link text. It fails with a cast error if the text is
	 * not Spanned, and with an index error if it has no span.
	 */
	private static ClickableSpan link(CharSequence text) {
		return ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class)[0];
	}

	@Test
	public void shippedOptionsReachTheScreens() {
		CustomizeConfig config = CustomizeConfig.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(config.isSavepass() && config.isSwotp() && config.isUrlfix() && config.isOtpinterval() && config.isReadqr());
		// A default of 30 is what the add screen below turns into a preselected 30 button.
		assertEquals(30, config.getOtpdefault());
		assertEquals("", config.getLoginurl());
		assertNull(config.getBrowserPkg());
		assertEquals(CustomizeConfig.DEFAULT_COLOR_VALUE, config.getTitleBgColor());
		assertEquals(Uri.parse("https://www.example.com/support"), config.getFooterSetting().getHyperlink().get("Support"));

		AccountAddActivity add = Robolectric.buildActivity(AccountAddActivity.class).setup().get();
		assertTrue(((EditText) add.findViewById(R.id.add_url)).isEnabled());
		RadioGroup radio = add.findViewById(R.id.add_radio);
		assertEquals(View.VISIBLE, radio.getVisibility());
		assertEquals(R.id.add_t30, radio.getCheckedRadioButtonId());
		assertEquals(View.VISIBLE, add.findViewById(R.id.qr_btn).getVisibility());

		// The stored account goes straight into the intent extra that the login screen is built
		// with.
		Intent intent = new Intent().putExtra(Const.INTENT_ACCOUNT_MENU_TO_LOGIN, TestSupport.store("a", "u", null, null));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.otp_btn).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.pwdsave).getVisibility());
	}

	@Test
	public void footerLinksOpenTheBrowser() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		TextView footer = menu.findViewById(R.id.footer_menu);
		// The config names no browser package (null above), so clicking the first footer span
		// opens its URL with a plain ACTION_VIEW intent.
		link(footer.getText()).onClick(footer);
		Intent browser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://www.example.com/help"), browser.getData());

		// A new menu, so the intent started by the first click is not seen by the null check
		// below.
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		CharSequence text = new AndroidUtils(menu, menu).createSpannableString("Help",
				Collections.singletonMap("Help", Uri.parse("https://www.example.com/help")), "com.example.browser");
		link(text).onClick(footer);
		// The package is not installed yet, so the click shows the not-found message and starts
		// nothing.
		assertEquals(menu.getString(R.string.DCN_MSG_BROWSER_NOT_EXIST), TestSupport.message());
		assertNull(shadowOf(menu).getNextStartedActivity());

		PackageInfo browserInfo = new PackageInfo();
		browserInfo.packageName = "com.example.browser";
		shadowOf(menu.getPackageManager()).installPackage(browserInfo);
		// Installed and marked enabled, so the same span now starts an intent bound to that
		// package.
		menu.getPackageManager().setApplicationEnabledSetting("com.example.browser", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		link(text).onClick(footer);
		assertEquals("com.example.browser", shadowOf(menu).getNextStartedActivity().getPackage());
	}
}
