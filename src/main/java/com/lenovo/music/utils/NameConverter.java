/*
 * Converts names into pinyin forms by splitting them with PinyinTokenizer and rejoining the
 * tokens. A lazily created singleton keeps the current language and a cache of converters keyed by
 * contact name style. convert resolves the style, picks a converter and either returns the name
 * unchanged or spells out its tokens. The public toInitials and toPinyin skip the style lookup and
 * build a new PinyinConverter on each call. The language set through setLocale decides whether the
 * CJK style is treated as Chinese, so it matters before convert is called.
 */
package com.lenovo.music.utils;

import android.provider.ContactsContract.FullNameStyle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Converts names to pinyin or pinyin initials
 */
public final class NameConverter {
    /**
     * Languages for which name style 2 is kept as is
     */
    private static final String japaneseLanguage = Locale.JAPANESE
            .getLanguage().toLowerCase();
    /**
     * Language codes are lowercased here and in setLocale, so the equals checks in resolveStyle
     * compare like with like.
     */
    private static final String koreanLanguage = Locale.KOREAN.getLanguage()
            .toLowerCase();
    private String currentLanguage;
    private static NameConverter instance;
    /**
     * Cache of converters keyed by resolved name style, filled lazily in getConverter under its
     * lock.
     */
    private HashMap<Integer, DefaultConverter> converters = new HashMap<Integer, DefaultConverter>();
    /**
     * Shared fallback that returns names unchanged, used for every style that has no cached
     * converter.
     */
    private DefaultConverter defaultConverter = new DefaultConverter();

    /**
     * Identity conversion; PinyinConverter overrides convert to rewrite the text.
     */
    public class DefaultConverter {
        public String convert(String name) {
            return name;
        }
    }

    /**
     * for Chinese and Japanese/English and pinyin conversion
     */
    private class PinyinConverter extends DefaultConverter {

        @Override
        public String convert(String name) {
            String result;
            // PINYIN tokens contribute their target text and all others their source text, joined
            // by single spaces; tokens with targets 'zhang' and 'san' give 'zhang san'.
            ArrayList<PinyinTokenizer.Token> splitResult = PinyinTokenizer.getInstance().tokenize(name);
            // A null or empty token list leaves nothing to convert, so the original name is
            // returned.
            if (splitResult == null || splitResult.size() <= 0) {
                result = super.convert(name);
            } else {
                StringBuilder pysb = new StringBuilder();
                for (PinyinTokenizer.Token res : splitResult) {
                    if (PinyinTokenizer.PINYIN == res.getType()) {
                        if (pysb.length() > 0)
                            pysb.append(' ');
                        pysb.append(res.getTarget());
                    } else {
                        if (pysb.length() > 0)
                            pysb.append(' ');
                        pysb.append(res.getSource());
                    }
                }
                result = pysb.toString();
            }
            return result;
        }

        /**
         * Express the first letter
         * 
         * @param srcString
         *            the source string
         * @return return the first letter
         */
        public String toInitials(String srcString) {
            String result;
            ArrayList<PinyinTokenizer.Token> splitResult = PinyinTokenizer.getInstance().tokenize(srcString);
            if (splitResult == null || splitResult.size() <= 0) {
                result = srcString;
            } else {
                StringBuilder pysb = new StringBuilder();
                for (PinyinTokenizer.Token res : splitResult) {
                    // PINYIN tokens add only the first letter of their target, preceded by '·'
                    // when text already exists; other tokens are appended with no separator.
                    if (PinyinTokenizer.PINYIN == res.getType()) {
                        if (!TextUtils.isEmpty(res.getTarget())) {
                            if (pysb.length() > 0)
                                pysb.append("·");
                            pysb.append(res.getTarget().charAt(0));
                        } else {
                            if (pysb.length() > 0)
                                pysb.append("·");
                            pysb.append(res.getTarget());
                        }
                    } else {
                        // Example: tokens with targets 'zhang' and 'san' give 'z·s', and a
                        // following non-pinyin token 'A' makes it 'z·sA'.
                        pysb.append(res.getSource());
                    }
                }
                result = pysb.toString();
            }
            return result;
        }

        /**
         * Turn pinyin
         * 
         * @param srcString
         *            source string
         * @return Turn to a good pinyin string
         */
        public String toPinyin(String srcString) {
            String result;
            ArrayList<PinyinTokenizer.Token> splitResult = PinyinTokenizer.getInstance().tokenize(srcString);
            if (splitResult == null || splitResult.size() <= 0) {
                result = srcString;
            } else {
                StringBuilder pysb = new StringBuilder();
                for (PinyinTokenizer.Token res : splitResult) {
                    if (PinyinTokenizer.PINYIN == res.getType()) {
                        // PINYIN tokens with an empty target are dropped entirely; the remaining
                        // parts are joined with '·', non-pinyin tokens keeping their source text.
                        if (!TextUtils.isEmpty(res.getTarget())) {
                            if (pysb.length() > 0)
                                pysb.append("·");
                            pysb.append(res.getTarget());
                        }
                    } else {
                        if (pysb.length() > 0)
                            pysb.append("·");
                        pysb.append(res.getSource());
                    }

                }
                result = pysb.toString();
            }
            return result;
        }
    }

    /**
     * Construction method
     */
    private NameConverter() {
        // Passing null makes setLocale fall back to the device's default locale.
        setLocale((Locale) null);
    }

    /**
     * setting current language
     * 
     * @param currentLocale
     *            The current language
     */
    public void setLocale(Locale currentLocale) {
        if (currentLocale == null) {
            currentLanguage = Locale.getDefault().getLanguage().toLowerCase();
        } else {
            currentLanguage = currentLocale.getLanguage().toLowerCase();
        }
    }

    /**
     * convert a string name
     * 
     * @param name
     *            source string
     * @return    converted string
     */
    public String convert(String name, int nameStyle) {
        // The style is resolved first, so CJK may be handled as CHINESE depending on the current
        // language.
        return getConverterFor(nameStyle).convert(name);
    }

    /**
     * synchronized because the HashMap cache is shared through the singleton.
     */
    private synchronized DefaultConverter getConverter(Integer nameStyle) {
        DefaultConverter myConverter = converters.get(nameStyle);
        if (null == myConverter && nameStyle == FullNameStyle.CHINESE || nameStyle == FullNameStyle.JAPANESE) {
            myConverter = new PinyinConverter();
            converters.put(nameStyle, myConverter);
        }
        if (null == myConverter) {
            myConverter = defaultConverter;
        }
        return myConverter;
    }

    /**
     * Get the converter for a name style
     * 
     * @return the converter for the resolved style
     */
    private DefaultConverter getConverterFor(Integer nameStyle) {
       return getConverter(resolveStyle(nameStyle));
    }

    /**
     * Instantiate a Converter object
     * 
     * @return The Converter object instance
     */
    public static synchronized NameConverter getInstance() {
        // Created on first use; synchronized so that concurrent callers share one instance.
        if (null == instance) {
            instance = new NameConverter();
        }
        return instance;
    }

    /**
     * Maps name style 2 to 3 unless the current language is Japanese or Korean
     * 
     * @return the name style to use
     */
    private int resolveStyle(int nameStyle) {
        // Example: style CJK with the current language 'zh' or 'en' resolves to CHINESE; with 'ja'
        // or 'ko' it stays CJK and ends up with the identity converter.
        if ((FullNameStyle.CJK == nameStyle) && !japaneseLanguage.equals(currentLanguage)
                && !koreanLanguage.equals(currentLanguage)) {
            return FullNameStyle.CHINESE;
        } else {
            return nameStyle;
        }
    }
    
    public String toInitials(String mString) {
        if (mString == "") {
            return mString;
        } else {
            // A fresh converter for each call, so this path uses neither the style cache nor the
            // current locale.
            PinyinConverter myPinyinConverter = new PinyinConverter();
            return myPinyinConverter.toInitials(mString);
        }
    }

    public String toPinyin(String mString) {
        if (mString == "") {
            return mString;
        } else {
            PinyinConverter myPinyinConverter = new PinyinConverter();
            return myPinyinConverter.toPinyin(mString);
        }
    }
}
