/*
 * Checks three rules behind the account screens. Passwords encoded by Encryptor must come back
 * exactly through the server's decode, and characters outside its tables must pass through
 * unchanged. The register form must refuse bad input locally, in a fixed order, without clearing
 * what was typed. ErrorHandler must map each code to its message and show only one error dialog at
 * a time.
 */
package com.evnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import authentication.Encryptor;
import authentication.Token;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the account screens rest on: the password encoding, the register checks, the error messages. */
public class AccountRulesTest extends AppTest {

	@Test
	public void encodingIsReversedByTheServerAndPassesOtherCharacters() throws Exception {
		// The server's decode is private, so it is fetched by reflection and invoked statically
		// with the encoded text and the token.
		Method decode = Class.forName("standin.TokenCodec").getDeclaredMethod("decode", String.class, String.class);
		decode.setAccessible(true);
		String tables = ")](rsOKIA$NzkJMD!auRx*dXWmQth6Zqc8@:_.bT?7[9SEYpPBe&LHiC=53#Ugnl-G^y2F4fwo1j/0";
		// plain holds every table character followed by characters outside the tables, so the tail
		// of the encoding can be checked on its own.
		String plain = tables + " v~V%";
		// token characters of each table, of none, and a token shorter than the text (it repeats)
		for (String token : new String[] { "A", "7", "j", "v", "Ab7Qj9" }) {
			String encoded = Encryptor.encrypt(plain, new Token(token));
			assertEquals(token, plain, decode.invoke(null, encoded, token));
			// Characters outside the tables are copied unchanged, so the encoded tail sits at the
			// same offset and equals the plain tail.
			assertEquals(" v~V%", encoded.substring(tables.length()));
		}
		assertEquals("", Encryptor.encrypt("", new Token("A")));
	}

	@Test
	public void registerChecksRunInOrderAndSendNothingUntilAllPass() throws Exception {
		installData();
		MainActivity main = startMain().get();
		click(AccountTest.waitMain(main, LoginRegisterFragment.class).getView(), R.id.register_btn);
		View form = AccountTest.waitMain(main, RegisterFragment.class).getView();
		String login15 = "abcdefghijklmno", pass30 = "abcdefghijklmnopqrstuvwxyz1234";
		// Each case makes the fields checked earlier pass, so that only the named check fails. For
		// example, a 15-character login passes and 16 fails, and a 7- or 31-character password
		// fails while 30 passes. The first case, where every field is bad, shows the login is
		// checked first.
		Object[][] cases = {
			{ "ab", "bad", "short", "other", R.string.INVALID_LOGIN },
			{ login15 + "p", "a@b.co", "password1", "password1", R.string.INVALID_LOGIN },
			{ login15, "", "short", "other", R.string.INVALID_EMAIL },
			{ "abc", "not-an-email", "short", "other", R.string.INVALID_EMAIL },
			{ "abc", "a@b.co", "short12", "short12", R.string.INVALID_PASSWORD },
			{ "abc", "a@b.co", pass30 + "5", pass30 + "5", R.string.INVALID_PASSWORD },
			{ "abc", "a@b.co", "password", "passwort", R.string.PASSWORDS_DONT_MATCH },
			{ "abc", "a@b.co", pass30, pass30 + " ", R.string.PASSWORDS_DONT_MATCH },
		};
		for (Object[] c : cases) {
			AccountTest.fill(form, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
			click(form, R.id.register_btn);
			AccountTest.answerDialog(main.getString((Integer) c[4]));
			// a local refusal keeps what was typed and stays on the form
			assertEquals(c[0], text(form, R.id.login_text));
			assertSame(form, mainFragment(main).getView());
		}
	}

	@Test
	public void errorCodesMapToTheirMessagesOneDialogAtATime() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Digit codes and HTTP_ names map to their own messages, while 1001 and an empty code fall
		// back to UNKNOWN_ERROR.
		Object[][] codes = {
			{ "1002", R.string.EMAIL_EXISTS_IN_DATABASE }, { "1003", R.string.EMAIL_EXISTS_IN_DATABASE_UNKNOWN_MODE },
			{ "1004", R.string.EMAIL_EXISTS_IN_DATABASE_NO_MODE }, { "1005", R.string.NICKNAME_EXISTS_IN_DATABASE },
			{ "1006", R.string.FACEBOOKID_EXISTS_IN_DATABASE }, { "1007", R.string.UNKNOWN_USER_PASSWORD_PAIR },
			{ "2001", R.string.INVITATION_EXISTS_IN_DATABASE }, { "3001", R.string.SESSION_INVALID },
			{ "4001", R.string.PROMOCODE_INVALID }, { "4002", R.string.PROMOCODE_USED },
			{ "HTTP_404", R.string.HTTP_404 }, { "HTTP_500", R.string.HTTP_500 }, { "HTTP_OTHER", R.string.HTTP_OTHER },
			{ "101", R.string.INVALID_LOGIN }, { "102", R.string.INVALID_EMAIL }, { "103", R.string.INVALID_PASSWORD },
			{ "104", R.string.PASSWORDS_DONT_MATCH }, { "1001", R.string.UNKNOWN_ERROR }, { "", R.string.UNKNOWN_ERROR },
		};
		for (Object[] c : codes) {
			ErrorHandler.handleError(a, (String) c[0]);
			Dialog shown = latestDialog();
			assertEquals(a.getString(R.string.error), text(shown, R.id.title));
			// a second error while one is shown is dropped
			ErrorHandler.handleError(a, "1007");
			assertSame(shown, latestDialog());
			// The next code's dialog can show only after this one is answered.
			AccountTest.answerDialog(a.getString((Integer) c[1]));
		}
	}
}
