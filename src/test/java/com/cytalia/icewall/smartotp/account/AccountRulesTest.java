/*
 * Unit checks of the parsing and validation rules under adding and logging in: QR JSON decoding,
 * seed parsing, OTP and encryption, and site information decoding and domain checks.
 */
package com.cytalia.icewall.smartotp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.TestSupport;
import com.cytalia.icewall.smartotp.utils.CheckDigit;

import net.arnx.jsonic.JSONException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of QR codes, seeds and site information that adding and logging in rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void qrCodes() throws Exception {
		// An empty object is a format error, a secret with '!' is a key error, and a name alone
		// passes, so a secret is not required.
		assertEquals(Const.INVALID_QR_FORMAT_ERR, AccountQR.decodeJson("{}").isValidCheck());
		assertEquals(Const.INVALID_QR_KEY_ERR, AccountQR.decodeJson("{\"secret\":\"ab!d\"}").isValidCheck());
		assertEquals(Const.QR_CHECK_OK, AccountQR.decodeJson("{\"name\":\"a\"}").isValidCheck());
		String longName = "0123456789012345678901234567890123456789";
		// A 40-character name comes back cut to its first 32 characters.
		assertEquals(longName.substring(0, 32), AccountQR.decodeJson("{\"name\":\"" + longName + "\"}").getName());
		// Blank QR text throws, whereas Siteinfo.decodeJson below returns null for the same input.
		assertThrows(JSONException.class, () -> AccountQR.decodeJson(" "));
	}

	@Test
	public void seeds() {
		char digit = CheckDigit.calcChkDigit(TestSupport.SEED.toLowerCase());
		AccountForm form = new AccountForm();
		// Four-character groups joined by hyphens, plus the check digit, reduce to the plain
		// 32-character Base32 seed.
		form.setSeed("GEZD-GNBV-GY3T-QOJQ-GEZD-GNBV-GY3T-QOJQ-" + digit);
		assertEquals(TestSupport.SEED, form.create().getSeed().getBase32Seed());

		Seed seed = Seed.createSeedFromBase32(TestSupport.SEED);
		// An interval of 60 yields a 6-digit code, while 45 is refused with
		// IllegalArgumentException.
		assertEquals(6, seed.calcOtp(60).length());
		assertThrows(IllegalArgumentException.class, () -> seed.calcOtp(45));
		// An 18-character Base32 string is rejected when the seed is created.
		assertThrows(IllegalArgumentException.class, () -> Seed.createSeedFromBase32("GEZDGNBVGY3TQOJQGE"));
		// Encrypting and decrypting with the same key returns the seed; a different key throws.
		String encrypted = seed.enc("key");
		assertEquals(TestSupport.SEED, Seed.dec(encrypted, "key").getBase32Seed());
		assertThrows(RuntimeException.class, () -> Seed.dec(encrypted, "other"));
	}

	@Test
	public void siteinfo() throws Exception {
		assertNull(Siteinfo.decodeJson(" "));
		// A dfwUrl with the ftp scheme makes decoding throw.
		assertThrows(JSONException.class, () -> Siteinfo.decodeJson(
				"{\"convUrl\":\"http://a/c\",\"postUrl\":\"http://a/p\",\"dfwUrl\":\"ftp://a/d\"}"));
		Siteinfo ports = Siteinfo.decodeJson("{\"convUrl\":\"http://a:1/c\",\"postUrl\":\"http://a:2/p\",\"dfwUrl\":\"http://a/d\"}");
		// Same host with different ports on convUrl and postUrl fails domainCheck.
		assertFalse(ports.domainCheck());
	}
}
