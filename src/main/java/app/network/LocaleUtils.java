/*
 * Answers questions about the default locale. A set of predicates tests its language code, and for
 * a few regions its country code too, while the string methods return the locale's text form or
 * map it to a three-letter legacy code. Each method reads Locale.getDefault() afresh on every call
 * and keeps no state, so results follow any change made to the default locale at runtime.
 */
package app.network;

import java.util.Locale;

public class LocaleUtils {

    /**
     * True for eight languages: English, Chinese, German, Spanish, French, Italian, Japanese and
     * Korean. The country is ignored here, so zh_HK and zh_CN both count.
     */
    public static boolean isSupportedLanguage() {
        final String language = Locale.getDefault().getLanguage();
        return language.equals(Locale.ENGLISH.getLanguage()) ||
                language.equals(Locale.CHINESE.getLanguage()) ||
                language.equals(Locale.GERMAN.getLanguage()) ||
                language.equals("es") || //Spanish
                language.equals(Locale.FRENCH.getLanguage()) ||
                language.equals(Locale.ITALIAN.getLanguage()) ||
                language.equals(Locale.JAPANESE.getLanguage()) ||
                language.equals(Locale.KOREAN.getLanguage());
    }

    public static boolean isEnglish() {
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            return true;
        }
        return false;
    }

    public static boolean isGerman() {
        if (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())) {
            return true;
        }
        return false;
    }

    public static boolean isSpanish() {
        // java.util.Locale defines no Spanish constant, so this method and the other literal codes
        // in this class compare getLanguage() against the code string directly.
        if (Locale.getDefault().getLanguage().equals("es")) {
            return true;
        }
        return false;
    }

    public static boolean isFrench() {
        if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return true;
        }
        return false;
    }

    public static boolean isHindi() {
        if (Locale.getDefault().getLanguage().equals("hi")) {
            return true;
        }
        return false;
    }

    public static boolean isHongKong() {
        // Both parts must match, so en_HK and a bare zh locale both give false.
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage()) && Locale.getDefault().getCountry().equals("HK");
    }

    public static boolean isIndonesian() {
        if (Locale.getDefault().getLanguage().equals("in")) {
            return true;
        }
        return false;
    }

    public static boolean isItalian() {
        if (Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            return true;
        }
        return false;
    }

    public static boolean isJapanese() {
        if (Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            return true;
        }
        return false;
    }

    public static boolean isKorean() {
        if (Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
            return true;
        }
        return false;
    }

    public static boolean isMalay() {
        if (Locale.getDefault().getLanguage().equals("ms")) {
            return true;
        }
        return false;
    }

    public static boolean isBrazilianPortuguese() {
        // Only language pt with country BR qualifies; pt_PT and a bare pt give false.
        return Locale.getDefault().getLanguage().equals("pt") && Locale.getDefault().getCountry().equals("BR");
    }

    public static boolean isRussian() {
        if (Locale.getDefault().getLanguage().equals("ru")) {
            return true;
        }
        return false;
    }

    public static boolean isThai() {
        if (Locale.getDefault().getLanguage().equals("th")) {
            return true;
        }
        return false;
    }

    public static boolean isTraditionalChinese() {
        // Locale.TRADITIONAL_CHINESE carries country TW, so this is true only for zh_TW; zh_HK is
        // answered by isHongKong.
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage()) && Locale.getDefault().getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry());
    }

    public static String getLocaleName() {
        return getLocaleString();
    }

    public static String getLocaleString() {
        // Locale.toString joins language and country with an underscore, as in en_US, or gives
        // just the language, as in fr, when no country is set.
        return Locale.getDefault().toString();
    }

    // @return possible values: enu, cht, chs, deu, esp, fra, ita, jpn, kor, ptb, ptg, rus
    // this function is legacy and should not be used
    @Deprecated
    public static String getLegacyLanguageCode() {

        // Chinese and Portuguese are split by country, every other listed language maps by
        // language alone, and any unlisted language falls back to enu.
        final Locale locale = Locale.getDefault();
        final String language = locale.getLanguage();
        final String code;

        final String country = locale.getCountry();

        if (language.equals(Locale.ENGLISH.getLanguage())) {
            code = "enu";
        } else if (language.equals(Locale.CHINESE.getLanguage())) {
            // For example, zh_TW and zh_HK give cht and zh_CN gives chs, while zh_SG or a bare zh
            // reach the last branch and also give cht.
            if (country.equals(Locale.TRADITIONAL_CHINESE.getCountry()) || country.equals("HK")) {
                code = "cht";
            } else if (country.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                code = "chs";
            } else { // Other Chinese regions fall back to Traditional Chinese
                code = "cht";
            }
        } else if (language.equals(Locale.GERMAN.getLanguage())) {
            code = "deu";
        } else if (language.equals("es")) {
            code = "esp";
        } else if (language.equals(Locale.FRENCH.getLanguage())) {
            code = "fra";
        } else if (language.equals(Locale.ITALIAN.getLanguage())) {
            code = "ita";
        } else if (language.equals(Locale.JAPANESE.getLanguage())) {
            code = "jpn";
        } else if (language.equals(Locale.KOREAN.getLanguage())) {
            code = "kor";
        } else if (language.equals("pt")) {
            // pt_BR gives ptb; pt_PT or a bare pt gives ptg.
            code = country.equals("BR") ? "ptb" : "ptg";
        } else if (language.equals("ru")) {
            code = "rus";
        } else { // English is the backup
            code = "enu";
        }

        return code;
    }
}
