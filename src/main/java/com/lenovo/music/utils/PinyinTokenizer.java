/*
 * tokenize walks the input once and groups consecutive characters of one class into a run. flush
 * turns the run into a token when the class changes, at whitespace and at the end. Each Han
 * character breaks any open run and becomes a token of its own: PINYIN when the ICU transliterator
 * changes it, UNKNOWN when it comes back unchanged. The transliterator is built once, in the
 * singleton's constructor. If building it throws, Han characters take the UNKNOWN branch and join
 * runs of other symbols.
 */
package com.lenovo.music.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a name into tokens for sorting and indexing: runs of Latin letters and digits (type 1),
 * single Chinese characters with their upper-case pinyin as target (type 2), and runs of other
 * characters (type 3). Spaces only separate tokens.
 */
public class PinyinTokenizer {

    public static final int LATIN = 1;
    public static final int PINYIN = 2;
    public static final int UNKNOWN = 3;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static PinyinTokenizer instance;

    private Transliterator hanToLatin;

    public static class Token {
        private final int type;
        private final String source;
        private final String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }

        public int getType() {
            return type;
        }

        public String getSource() {
            return source;
        }

        public String getTarget() {
            return target;
        }
    }

    public static synchronized PinyinTokenizer getInstance() {
        if (instance == null) {
            instance = new PinyinTokenizer();
        }
        return instance;
    }

    private PinyinTokenizer() {
        try {
            // The chain converts Han to Latin with the Names variant, folds accented letters to
            // plain ASCII, and upper-cases the result.
            hanToLatin = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
        } catch (RuntimeException e) {
            // Without the transliteration data Chinese characters are kept as unknown tokens.
            hanToLatin = null;
        }
    }

    public ArrayList<Token> tokenize(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        // 0 means no run is open; it matches no token type, so the first character always starts a
        // new run.
        int runType = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int type;
            if (Character.isWhitespace(c)) {
                runType = flush(tokens, run, runType);
                continue;
            } else if (c < 0x250 && Character.isLetterOrDigit(c)) {
                type = LATIN;
            } else if (hanToLatin != null
                    && Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                // The open run is flushed first so tokens keep the order of the input.
                runType = flush(tokens, run, runType);
                String pinyin = hanToLatin.transliterate(String.valueOf(c));
                // An unchanged result means no reading was found, and the character then becomes
                // an UNKNOWN token of its own.
                if (pinyin.equals(String.valueOf(c))) {
                    tokens.add(new Token(UNKNOWN, pinyin, pinyin));
                } else {
                    tokens.add(new Token(PINYIN, String.valueOf(c), pinyin.trim()));
                }
                continue;
            } else {
                type = UNKNOWN;
            }
            if (type != runType) {
                // The return value is not needed here because runType is set on the next line.
                flush(tokens, run, runType);
                runType = type;
            }
            run.append(c);
        }
        // Emits the last run, which no later character would flush.
        flush(tokens, run, runType);
        return tokens;
    }

    private int flush(ArrayList<Token> tokens, StringBuilder run, int runType) {
        if (run.length() > 0) {
            String text = run.toString();
            tokens.add(new Token(runType, text, text));
            run.setLength(0);
        }
        // Always returns 0, so a caller can reset runType to "no run" in the same statement.
        return 0;
    }
}
