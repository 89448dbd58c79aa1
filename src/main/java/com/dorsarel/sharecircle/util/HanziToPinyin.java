/*
 * Turns a name into tokens by scanning it one char at a time. ASCII letters and digits collect in
 * a buffer that is flushed as one token whenever another char arrives and again at the end. Each
 * Han char is converted through a single transliterator held by the one shared instance.
 */
package com.dorsarel.sharecircle.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits a name into tokens for sorting and indexing by sound: each Chinese character is one PINYIN
 * token whose target is its pinyin in capitals without tone marks ("北" gives "BEI"); a run of Latin
 * letters and digits is one LATIN token; anything else is an UNKNOWN token. The pinyin comes from the
 * platform's ICU Han-to-Latin transliteration.
 */
public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		/** The text as written. */
		public String source;
		/** Its spelling: the pinyin of a Chinese character, the text itself otherwise. */
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin sInstance;

	private final Transliterator mTransliterator;

	private HanziToPinyin() {
		// Latin-ASCII runs after Han-Latin and removes the tone marks that Han-Latin produces.
		mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
	}

	/**
	 * Creating the instance is synchronized so that concurrent first calls still share one
	 * transliterator.
	 */
	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only ASCII letters and digits join the run. An accented letter such as é becomes its
			// own UNKNOWN token, and "Li 明" gives LATIN "Li" followed by PINYIN "MING".
			if (c < 0x80 && Character.isLetterOrDigit(c)) {
				latin.append(c);
				continue;
			}
			if (latin.length() > 0) {
				tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
				latin.setLength(0);
			}
			String source = String.valueOf(c);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				String pinyin;
				// Every caller shares the one transliterator, so calls to it are serialised on
				// that object.
				synchronized (mTransliterator) {
					pinyin = mTransliterator.transliterate(source).trim();
				}
				tokens.add(new Token(Token.PINYIN, source, pinyin.toUpperCase(Locale.US)));
			} else if (!Character.isWhitespace(c)) {
				tokens.add(new Token(Token.UNKNOWN, source, source));
			}
		}
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
		}
		return tokens;
	}
}
