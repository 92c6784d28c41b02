/*
 * Checks the result codes that AccountFormValidator.inputDataCheck returns for account names and
 * seeds, including the optional trailing check digit.
 */
package com.cytalia.icewall.smartotp.account;

import static org.junit.Assert.assertEquals;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.utils.CheckDigit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules of adding and updating an account. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormValidatorTest {

	/**
	 * Sets only the name and seed, so the other form fields stay at their defaults.
	 */
	private static int check(String name, String seed) {
		AccountForm form = new AccountForm();
		form.setName(name);
		form.setSeed(seed);
		return AccountFormValidator.inputDataCheck(form);
	}

	@Test
	public void codes() {
		String seed = "GEZDGNBVGY3TQOJQ";
		assertEquals(Const.ACCOUNT_OK, check("a", seed));
		// Lowercase letters and hyphen, space and underscore separators are accepted.
		assertEquals(Const.ACCOUNT_OK, check("a", "gezd-gnbv gy3t_qojq"));
		assertEquals(Const.ACCOUNT_NAME_EMPTY, check("", seed));
		assertEquals(Const.SEED_VALUE_EMPTY, check("a", ""));
		// '1' is outside the Base32 alphabet, "==" padding is refused, and a 14-character seed is
		// rejected.
		assertEquals(Const.SEED_VALUE_INCORRECT, check("a", "GEZDGNBVGY3TQOJ1"));
		assertEquals(Const.SEED_VALUE_INCORRECT, check("a", "GEZDGNBVGY3TQO=="));
		assertEquals(Const.SEED_VALUE_INCORRECT, check("a", "GEZDGNBVGY3TQO"));

		// A 17th character is taken as a check digit computed from the lowercase seed; the
		// uppercase form passes, while any other letter fails.
		char digit = CheckDigit.calcChkDigit(seed.toLowerCase());
		assertEquals(Const.ACCOUNT_OK, check("a", seed + Character.toUpperCase(digit)));
		char wrong = digit == 'a' ? 'b' : 'a';
		assertEquals(Const.SEED_VALUE_INCORRECT, check("a", seed + wrong));
	}
}
