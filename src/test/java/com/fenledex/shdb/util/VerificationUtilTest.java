/*
 * Robolectric tests that pin VerificationUtil's input checks at their edges and its expired-token
 * path. Each check is tried just inside and just outside its limits; for example, 6 and 20
 * password characters pass while 5 and 21 fail. The last test stores a token and a user name in
 * ConfigUtils and calls isToken with an Activity. It then reads the cleared values, the latest
 * toast and the next started activity.
 */
package com.fenledex.shdb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The login and input checks that the login, register and token-expired paths rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationUtilTest {
	/**
	 * 21 characters, which isToken accepts, while substring(1) gives 20, which it rejects; the
	 * test pins the length limit between them.
	 */
	private static final String TOKEN_21 = "abcdefghijklmnopqrstu";

	@Test
	public void phoneIsElevenDigitsStartingWithOne() {
		// The padded number passes, so surrounding spaces are not counted. Ten and 12 digits, a
		// leading 2 and a letter all fail.
		assertTrue(VerificationUtil.isPhone(" 13800138000 "));
		assertFalse(VerificationUtil.isPhone("1380013800"));
		assertFalse(VerificationUtil.isPhone("138001380001"));
		assertFalse(VerificationUtil.isPhone("23800138000"));
		assertFalse(VerificationUtil.isPhone("1380013800a"));
		// isAccountNumber takes a phone number but not a plain name such as admin.
		assertTrue(VerificationUtil.isAccountNumber("13800138000"));
		assertFalse(VerificationUtil.isAccountNumber("admin"));
	}

	@Test
	public void passwordIsSixToTwentyCharacters() {
		assertFalse(VerificationUtil.isPassword("12345"));
		assertTrue(VerificationUtil.isPassword("abc123"));
		assertTrue(VerificationUtil.isPassword("abcdefghij0123456789"));
		assertFalse(VerificationUtil.isPassword("abcdefghij01234567890"));
	}

	@Test
	public void gainCodeIsFourToSixDigits() {
		// Three and 7 digits fail and 4 and 6 pass, while a letter fails even at 4 characters.
		assertFalse(VerificationUtil.isGainCode("123"));
		assertTrue(VerificationUtil.isGainCode("1234"));
		assertTrue(VerificationUtil.isGainCode("123456"));
		assertFalse(VerificationUtil.isGainCode("1234567"));
		assertFalse(VerificationUtil.isGainCode("12a4"));
	}

	@Test
	public void tokenIsLongerThanTwentyCharacters() {
		assertFalse(VerificationUtil.isToken(""));
		assertFalse(VerificationUtil.isToken(TOKEN_21.substring(1)));
		assertTrue(VerificationUtil.isToken(TOKEN_21));
	}

	@Test
	public void expiredTokenClearsLoginAndOpensLogin() {
		ConfigUtils.put("token", TOKEN_21);
		ConfigUtils.put("userName", "buyer");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// The stored token is 21 characters, which isToken(String) accepts, yet this overload
		// still clears it; the test treats it as the expiry path, not a check.
		VerificationUtil.isToken(activity);

		assertEquals("", ConfigUtils.get("token"));
		assertEquals("", ConfigUtils.get("userName"));
		assertFalse(VerificationUtil.isToken(ConfigUtils.get("token")));
		assertNotNull(ShadowToast.getLatestToast());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.fenledex.shdb.activity.LoginActivity", started.getComponent().getClassName());
	}
}
