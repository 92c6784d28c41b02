/*
 * Checks TOTP against the RFC 6238 SHA-1 values at 8 and 6 digits.
 */
package com.cytalia.icewall.smartotp.oath;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The RFC 6238 test values for HMAC-SHA1. */
public class TOTPTest {

	private static final byte[] KEY = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

	@Test
	public void rfc6238Values() throws Exception {
		// generate takes milliseconds: 59000 is 59 s, so with a 30 s step the counter is 59 / 30 =
		// 1.
		assertEquals("94287082", new TOTP(KEY, 8, 30, 0, 0).generate(59000L));
		assertEquals("07081804", new TOTP(KEY, 8, 30, 0, 0).generate(1111111109000L));
		assertEquals("89005924", new TOTP(KEY, 8, 30, 0, 0).generate(1234567890000L));
		// The 6-digit codes are the last six digits of the 8-digit codes for the same time.
		assertEquals("081804", new TOTP(KEY, 6, 30, 0, 0).generate(1111111109000L));
		assertEquals("005924", new TOTP(KEY, 6, 30, 0, 0).generate(1234567890000L));
	}
}
