// Stand-in for the game's server (not rebuilt): the server side of the app's password and
// Facebook-id protocol encoding (authentication.Encryptor with a session token). It makes the
// session tokens and reverses the encoding so the stand-in can check or store the plain value.
package standin;

import java.security.SecureRandom;

final class TokenCodec {

	// The three character tables of the protocol (same order as the app's encoder).
	private static final String[] TABLES = {
		")](rsOKIA$NzkJMD!auRx*dXWm",
		"Qth6Zqc8@:_.bT?7[9SEYpPBe&",
		"LHiC=53#Ugnl-G^y2F4fwo1j/0"
	};

	private static final SecureRandom RANDOM = new SecureRandom();

	private TokenCodec() {
	}

	/** Table number 1..3 of c, or 0 when c is in none of them. */
	static int table(char c) {
		for (int t = 0; t < TABLES.length; t++) {
			if (TABLES[t].indexOf(c) >= 0) {
				return t + 1;
			}
		}
		return 0;
	}

	/** A fresh token: letters and digits taken from the tables, so every token char has a table. */
	static String newToken() {
		StringBuilder alphabet = new StringBuilder();
		for (String t : TABLES) {
			for (char c : t.toCharArray()) {
				if (Character.isLetterOrDigit(c)) {
					alphabet.append(c);
				}
			}
		}
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			token.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
		}
		return token.toString();
	}

	/**
	 * Reverses the encoding: the encoder put a plain char of table pt, index pi, out as the char at
	 * index 25 - pi of table ti + pt (4..6 wrapping to 1..3), ti being the token char's table.
	 */
	static String decode(String encoded, String token) {
		if (encoded == null || token == null || token.isEmpty()) {
			return null;
		}
		StringBuilder plain = new StringBuilder();
		for (int i = 0; i < encoded.length(); i++) {
			char c = encoded.charAt(i);
			int g = table(c);
			if (g == 0) {
				plain.append(c);
				continue;
			}
			int k = TABLES[g - 1].indexOf(c);
			int ti = table(token.charAt(i % token.length()));
			int pt = ((g - 1 - ti) % 3 + 3) % 3 + 1;
			plain.append(TABLES[pt - 1].charAt(TABLES[pt - 1].length() - 1 - k));
		}
		return plain.toString();
	}
}
