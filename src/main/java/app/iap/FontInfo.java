/*
 * Builds a fixed, in-memory font catalog as static state when the class is first loaded, and
 * describes each font with one instance holding its name, file name, display label, preview
 * drawable, format and premium flag. The static initializer fills three collections: the ordered
 * list of catalog entries, a list of names that isTtFontName checks against, and a map from
 * internal font names to display labels. The constructors chain so that each entry sets only the
 * fields its arguments supply, and the field defaults cover the rest. Nothing else is loaded
 * lazily, so every reader sees the full catalog once the class is initialized.
 */
package app.iap;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One font entry. Every field is public and mutable, so callers can read or change them directly,
 * and getType is the only accessor.
 */
public class FontInfo {
    /**
     * Maps a font's internal name to the label shown for it. It has more keys than the catalog
     * list because some aliases point to the same label. A lookup with a name that is not a key
     * returns null, as with any HashMap.
     */
    public static final Map<String, String> displayNames = new HashMap<>();
    /**
     * Catalog entries in the order they are added in the static block, which is the order callers
     * iterating this list will see.
     */
    public static final ArrayList<FontInfo> fonts = new ArrayList<>();
    /**
     * Holds the names that isTtFontName accepts. Unlike the two collections above, it is neither
     * final nor created in its declaration; the static block assigns it.
     */
    public static ArrayList<String> ttFontNames;

    static {
        // Each entry passes the same string as resourceName and fileName, and passes null for
        // fontPath and downloadUrl. Those two fields therefore end up null here, not the
        // empty-string defaults, so code that reads them must handle null. A trailing true selects
        // the premium constructor; entries without it stay non-premium.
        fonts.add(new FontInfo("AerojonesNF", "AerojonesNF", null, null, "AerojonesNF", R.drawable.font_35, true));
        // This entry has no premium argument, so it uses the six-argument constructor and keeps
        // premium false and type TTF from the field defaults.
        fonts.add(new FontInfo("AlphaMacAOE", "AlphaMacAOE", null, null, "AlphaMack AOE", R.drawable.font_19));
        fonts.add(new FontInfo("Amsterdrum_Grotesk", "Amsterdrum_Grotesk", null, null, "Amsterdrum Grotesk", R.drawable.font_36, true));
        fonts.add(new FontInfo("barbaro", "barbaro", null, null, "barbaro", R.drawable.font_43, true));
        fonts.add(new FontInfo("BeautySchoolDropout", "BeautySchoolDropout", null, null, "BeautySchoolDropout", R.drawable.font_44, true));
        fonts.add(new FontInfo("blowbrush", "blowbrush", null, null, "BlowBrush", R.drawable.font_45, true));
        fonts.add(new FontInfo("ChainsawGeometric", "ChainsawGeometric", null, null, "Chainsaw Geometric", R.drawable.font_46, true));
        fonts.add(new FontInfo("Chava-Regular", "Chava-Regular", null, null, "Chava", R.drawable.font_47, true));
        fonts.add(new FontInfo("Children", "Children", null, null, "Children", R.drawable.font_37, true));
        fonts.add(new FontInfo("Clip", "Clip", null, null, "Amsterdrum Clip", R.drawable.font_38, true));
        fonts.add(new FontInfo("CREAMPUF4", "CREAMPUF4", null, null, "Creampuff", R.drawable.font_39, true));
        fonts.add(new FontInfo("Curely-FreeTypeface", "Curely-FreeTypeface", null, null, "Curely", R.drawable.font_48, true));
        fonts.add(new FontInfo("DymaxionScript", "DymaxionScript", null, null, "DymaxionScript", R.drawable.font_49, true));
        fonts.add(new FontInfo("EdselFont", "EdselFont", null, null, "EdselFont", R.drawable.font_50, true));
        // Like several Latin entries in this list, this one has a spaced name. The names are used
        // exactly as written, so any lookup by name must match the spacing and case.
        fonts.add(new FontInfo("Fredericka the Great", "Fredericka the Great", null, null, "Fredericka the Great", R.drawable.font_5));
        fonts.add(new FontInfo("Frijole", "Frijole", null, null, "Frijole", R.drawable.font_6));
        fonts.add(new FontInfo("georgia", "georgia", null, null, "Georgia", R.drawable.font_20));
        fonts.add(new FontInfo("GrandPrixSpectacular", "GrandPrixSpectacular", null, null, "Grand Prix", R.drawable.font_51, true));
        fonts.add(new FontInfo("Grasshopper", "Grasshopper", null, null, "Grasshopper", R.drawable.font_40, true));
        fonts.add(new FontInfo("Heffer", "Heffer", null, null, "Heffer", R.drawable.font_9));
        fonts.add(new FontInfo("hetilica", "hetilica", null, null, "hetilica", R.drawable.font_41, true));
        fonts.add(new FontInfo("Kenney_Space", "Kenney_Space", null, null, "Kenney Space", R.drawable.font_42, true));
        fonts.add(new FontInfo("impact", "impact", null, null, "Impact", R.drawable.font_21));
        fonts.add(new FontInfo("LaffRiotNF", "LaffRiotNF", null, null, "LaffRiotNF", R.drawable.font_52, true));
        fonts.add(new FontInfo("Love Ya Like A Sister", "Love Ya Like A Sister", null, null, "Love Ya Like A Sister", R.drawable.font_7));
        fonts.add(new FontInfo("Marck Script", "Marck Script", null, null, "Marck Script", R.drawable.font_4));
        fonts.add(new FontInfo("Mesquito", "Mesquito", null, null, "Mesquito", R.drawable.font_10));
        fonts.add(new FontInfo("Mom-Outline", "Mom-Outline", null, null, "Mom", R.drawable.font_53, true));
        fonts.add(new FontInfo("Montmartre", "Montmartre", null, null, "Montmartre", R.drawable.font_22));
        // An explicit FontType selects the eight-argument constructor, which sets both type and
        // premium. Here TTF is passed explicitly, so the result matches the default, but the flag
        // still marks the entry premium.
        fonts.add(new FontInfo("NotoSansMono-Regular", "NotoSansMono-Regular", null, null, "Noto Sans Mono", R.drawable.font_54, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("NotoSansMono-Black", "NotoSansMono-Black", null, null, "Noto Sans Mono (Black)", R.drawable.font_55, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("NotoSansMono-ExtraLight", "NotoSansMono-ExtraLight", null, null, "Noto Sans Mono (Extra Light)", R.drawable.font_56, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("NotoSerif-Regular", "NotoSerif-Regular", null, null, "Noto Serif", R.drawable.font_57, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("NotoSerif-Black", "NotoSerif-Black", null, null, "Noto Serif (Black)", R.drawable.font_58, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("NotoSerif-ExtraLight", "NotoSerif-ExtraLight", null, null, "Noto Serif (Extra Light)", R.drawable.font_59, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("papercute", "papercute", null, null, "PaperCute", R.drawable.font_23));
        fonts.add(new FontInfo("ParisBlack", "ParisBlack", null, null, "Paris", R.drawable.font_24));
        fonts.add(new FontInfo("Playbill", "Playbill", null, null, "Playbill", R.drawable.font_11));
        fonts.add(new FontInfo("Rufscript", "Rufscript", null, null, "Rufscript", R.drawable.font_17));
        fonts.add(new FontInfo("Sacramento", "Sacramento", null, null, "Sacramento", R.drawable.font_2));
        fonts.add(new FontInfo("Slackey", "Slackey", null, null, "Slackey", R.drawable.font_8));
        fonts.add(new FontInfo("Special Elite", "Special Elite", null, null, "Special Elite", R.drawable.font_3));
        fonts.add(new FontInfo("verdana_regular", "verdana_regular", null, null, "Verdana", R.drawable.font_18));
        fonts.add(new FontInfo("Walter Turncoat", "Walter Turncoat", null, null, "Walter Turncoat", R.drawable.font_1));
        // The Chinese-labelled entries from here down to Dasy5 have no type or premium argument,
        // so they default to TTF and non-premium.
        fonts.add(new FontInfo("POP08", "POP08", null, null, "雅坊 POP08", R.drawable.font_25));
        fonts.add(new FontInfo("Datc5", "Datc5", null, null, "書法家行書體", R.drawable.font_26));
        fonts.add(new FontInfo("Datx2", "Datx2", null, null, "書法家淡古印", R.drawable.font_27));
        fonts.add(new FontInfo("Daty7", "Daty7", null, null, "書法家粗圓體", R.drawable.font_28));
        fonts.add(new FontInfo("Datz5", "Datz5", null, null, "書法家綜藝體", R.drawable.font_29));
        fonts.add(new FontInfo("Dash7", "Dash7", null, null, "書法家簡粗黑體", R.drawable.font_30));
        fonts.add(new FontInfo("Dask5", "Dask5", null, null, "書法家簡中楷體", R.drawable.font_31));
        fonts.add(new FontInfo("Dast5", "Dast5", null, null, "書法家簡草楷體", R.drawable.font_32));
        fonts.add(new FontInfo("Dasw5", "Dasw5", null, null, "書法家簡魏碑", R.drawable.font_33));
        fonts.add(new FontInfo("Dasy5", "Dasy5", null, null, "書法家簡中圓體", R.drawable.font_34));
        // The Noto CJK entries are the only catalog entries built with FontType.OTF. Every other
        // entry ends up TTF, either by passing it or by the field default.
        fonts.add(new FontInfo("NotoSerifCJKtc-Regular", "NotoSerifCJKtc-Regular", null, null, "思源宋體", R.drawable.font_60, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSerifCJKtc-ExtraLight", "NotoSerifCJKtc-ExtraLight", null, null, "思源宋體 (Extra Light)", R.drawable.font_61, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSerifCJKtc-Black", "NotoSerifCJKtc-Black", null, null, "思源宋體 (Heavy)", R.drawable.font_62, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSansCJKtc-Regular", "NotoSansCJKtc-Regular", null, null, "思源黑體", R.drawable.font_63, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSansCJKtc-Thin", "NotoSansCJKtc-Thin", null, null, "思源黑體 (Extra Light)", R.drawable.font_64, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSansCJKtc-Black", "NotoSansCJKtc-Black", null, null, "思源黑體 (Heavy)", R.drawable.font_65, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSansCJKjp-Regular", "NotoSansCJKjp-Regular", null, null, "源ノ角ゴシック", R.drawable.font_66, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSansCJKjp-Thin", "NotoSansCJKjp-Thin", null, null, "源ノ角ゴシック (Extra Light)", R.drawable.font_67, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSansCJKjp-Black", "NotoSansCJKjp-Black", null, null, "源ノ角ゴシック (Heavy)", R.drawable.font_68, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSerifCJKjp-Regular", "NotoSerifCJKjp-Regular", null, null, "源ノ明朝", R.drawable.font_69, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSerifCJKjp-ExtraLight", "NotoSerifCJKjp-ExtraLight", null, null, "源ノ明朝 (Extra Light)", R.drawable.font_70, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSerifCJKjp-Black", "NotoSerifCJKjp-Black", null, null, "源ノ明朝 (Heavy)", R.drawable.font_71, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSansCJKkr-Regular", "NotoSansCJKkr-Regular", null, null, "본고딕", R.drawable.font_72, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSansCJKkr-Thin", "NotoSansCJKkr-Thin", null, null, "본고딕 (Extra Light)", R.drawable.font_73, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSansCJKkr-Black", "NotoSansCJKkr-Black", null, null, "본고딕 (Heavy)", R.drawable.font_74, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSerifCJKkr-Regular", "NotoSerifCJKkr-Regular", null, null, "본명조", R.drawable.font_75, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSerifCJKkr-ExtraLight", "NotoSerifCJKkr-ExtraLight", null, null, "본명조 (Extra Light)", R.drawable.font_76, FontInfo.FontType.OTF, true));
        fonts.add(new FontInfo("NotoSerifCJKkr-Black", "NotoSerifCJKkr-Black", null, null, "본명조 (Heavy)", R.drawable.font_77, FontInfo.FontType.OTF, true));
        // The ten entries from here on are the same names, in the same order, that are added to
        // ttFontNames below. Adding or renaming one of them means updating both places, or
        // isTtFontName will disagree with this list.
        fonts.add(new FontInfo("TCBURASP_H", "TCBURASP_H", null, null, "ブラッシュ", R.drawable.font_78, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("TCG2SABP_H", "TCG2SABP_H", null, null, "G2サンセリフB", R.drawable.font_79, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("TTCKOINP_H", "TTCKOINP_H", null, null, "TB古印体", R.drawable.font_80, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("TT-CinemaLetterStd-Light", "TT-CinemaLetterStd-Light", null, null, "シネマレター", R.drawable.font_81, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("TT-SuzumushiStd-Medium", "TT-SuzumushiStd-Medium", null, null, "すずむし", R.drawable.font_82, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("TT-HigemojiStd-Ultra", "TT-HigemojiStd-Ultra", null, null, "ひげ文字", R.drawable.font_83, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("TT-FolkPro-Medium", "TT-FolkPro-Medium", null, null, "フォークM", R.drawable.font_84, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("TT-LalapopStd-Bold", "TT-LalapopStd-Bold", null, null, "ららぽっぷB", R.drawable.font_85, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("TT-ShinGoPro-Ultra", "TT-ShinGoPro-Ultra", null, null, "新ゴU", R.drawable.font_86, FontInfo.FontType.TTF, true));
        fonts.add(new FontInfo("TT-KaiminSoStd-Medium", "TT-KaiminSoStd-Medium", null, null, "解ミン宙M", R.drawable.font_87, FontInfo.FontType.TTF, true));
        // The list is created here, not in its declaration. If this line moved after the adds it
        // would throw a NullPointerException. The fonts and displayNames collections are already
        // built by their field initializers, which run before this block because they appear
        // earlier in the class.
        ttFontNames = new ArrayList<>();
        ttFontNames.add("TCBURASP_H");
        ttFontNames.add("TCG2SABP_H");
        ttFontNames.add("TTCKOINP_H");
        ttFontNames.add("TT-CinemaLetterStd-Light");
        ttFontNames.add("TT-SuzumushiStd-Medium");
        ttFontNames.add("TT-HigemojiStd-Ultra");
        ttFontNames.add("TT-FolkPro-Medium");
        ttFontNames.add("TT-LalapopStd-Bold");
        ttFontNames.add("TT-ShinGoPro-Ultra");
        ttFontNames.add("TT-KaiminSoStd-Medium");
        // Labels here are keyed by the same internal names used in the catalog. For most fonts the
        // label equals the entry's displayName, so the two must be kept in step by hand.
        displayNames.put("Walter Turncoat", "Walter Turncoat");
        displayNames.put("Sacramento", "Sacramento");
        displayNames.put("Special Elite", "Special Elite");
        displayNames.put("Marck Script", "Marck Script");
        displayNames.put("Fredericka the Great", "Fredericka the Great");
        displayNames.put("Frijole", "Frijole");
        displayNames.put("Love Ya Like A Sister", "Love Ya Like A Sister");
        // Keys may contain spaces, such as Walter Turncoat above, and are matched exactly and
        // case-sensitively by HashMap.
        displayNames.put("POP08", "雅坊 POP08");
        displayNames.put("Datc5", "書法家行書體");
        displayNames.put("Datx2", "書法家淡古印");
        displayNames.put("Daty7", "書法家粗圓體");
        displayNames.put("Datz5", "書法家綜藝體");
        displayNames.put("Dash7", "書法家簡粗黑體");
        displayNames.put("Dask5", "書法家簡中楷體");
        displayNames.put("Dast5", "書法家簡草楷體");
        displayNames.put("Dasw5", "書法家簡魏碑");
        displayNames.put("Dasy5", "書法家簡中圓體");
        // This key and others like Frijole-Regular, Sacramento-Regular, SpecialElite and
        // WalterTurncoat have no entry in the fonts list. They are extra spellings that resolve to
        // the same label as the catalog font, so a name in either form maps to one label.
        displayNames.put("FrederickatheGreat-Regular", "Fredericka the Great");
        displayNames.put("Heffer", "Heffer");
        displayNames.put("Mesquito", "Mesquito");
        displayNames.put("Playbill", "Playbill");
        displayNames.put("Rufscript", "Rufscript");
        displayNames.put("verdana_regular", "Verdana");
        displayNames.put("AlphaMacAOE", "AlphaMack AOE");
        displayNames.put("Frijole-Regular", "Frijole");
        displayNames.put("georgia", "Georgia");
        displayNames.put("impact", "Impact");
        displayNames.put("Montmartre", "Montmartre");
        displayNames.put("papercute", "PaperCute");
        displayNames.put("ParisBlack", "Paris");
        displayNames.put("Sacramento-Regular", "Sacramento");
        displayNames.put("Slackey", "Slackey");
        displayNames.put("SpecialElite", "Special Elite");
        displayNames.put("WalterTurncoat", "Walter Turncoat");
        displayNames.put("AerojonesNF", "AerojonesNF");
        displayNames.put("Amsterdrum_Grotesk", "Amsterdrum Grotesk");
        // This value is capitalized, while the catalog entry for barbaro uses a lowercase
        // displayName. The map and the entry's displayName can therefore give different text for
        // the same font.
        displayNames.put("barbaro", "Barbaro");
        displayNames.put("Children", "Children");
        // The catalog entry for Clip shows Amsterdrum Clip, but this map gives just Clip. Which
        // one appears depends on whether a caller reads the map or the entry.
        displayNames.put("Clip", "Clip");
        displayNames.put("CREAMPUF4", "Creampuff");
        displayNames.put("Grasshopper", "Grasshopper");
        displayNames.put("hetilica", "hetilica");
        displayNames.put("Kenney_Space", "Kenney Space");
        displayNames.put("BeautySchoolDropout", "BeautySchoolDropout");
        displayNames.put("blowbrush", "BlowBrush");
        displayNames.put("ChainsawGeometric", "Chainsaw Geometric");
        displayNames.put("Chava-Regular", "Chava");
        displayNames.put("Curely-FreeTypeface", "Curely");
        displayNames.put("DymaxionScript", "DymaxionScript");
        displayNames.put("EdselFont", "EdselFont");
        displayNames.put("GrandPrixSpectacular", "Grand Prix");
        displayNames.put("LaffRiotNF", "LaffRiotNF");
        displayNames.put("Mom-Outline", "Mom");
        displayNames.put("NotoSansMono-Regular", "Noto Sans Mono");
        displayNames.put("NotoSansMono-Black", "Noto Sans Mono (Black)");
        displayNames.put("NotoSansMono-ExtraLight", "Noto Sans Mono (Extra Light)");
        displayNames.put("NotoSerif-Regular", "Noto Serif");
        displayNames.put("NotoSerif-Black", "Noto Serif (Black)");
        displayNames.put("NotoSerif-ExtraLight", "Noto Serif (Extra Light)");
        displayNames.put("NotoSerifCJKtc-Regular", "思源宋體");
        displayNames.put("NotoSerifCJKtc-ExtraLight", "思源宋體 (Extra Light)");
        displayNames.put("NotoSerifCJKtc-Black", "思源宋體 (Heavy)");
        displayNames.put("NotoSansCJKtc-Regular", "思源黑體");
        displayNames.put("NotoSansCJKtc-Thin", "思源黑體 (Extra Light)");
        displayNames.put("NotoSansCJKtc-Black", "思源黑體 (Heavy)");
        displayNames.put("NotoSansCJKjp-Regular", "源ノ角ゴシック");
        displayNames.put("NotoSansCJKjp-Thin", "源ノ角ゴシック (Extra Light)");
        displayNames.put("NotoSansCJKjp-Black", "源ノ角ゴシック (Heavy)");
        displayNames.put("NotoSerifCJKjp-Regular", "源ノ明朝");
        displayNames.put("NotoSerifCJKjp-ExtraLight", "源ノ明朝 (Extra Light)");
        displayNames.put("NotoSerifCJKjp-Black", "源ノ明朝 (Heavy)");
        displayNames.put("NotoSansCJKkr-Regular", "본고딕");
        displayNames.put("NotoSansCJKkr-Thin", "본고딕 (Extra Light)");
        displayNames.put("NotoSansCJKkr-Black", "본고딕 (Heavy)");
        displayNames.put("NotoSerifCJKkr-Regular", "본명조");
        displayNames.put("NotoSerifCJKkr-ExtraLight", "본명조 (Extra Light)");
        displayNames.put("NotoSerifCJKkr-Black", "본명조 (Heavy)");
        // These labels repeat the displayName strings of the ten entries also listed in
        // ttFontNames.
        displayNames.put("TCBURASP_H", "ブラッシュ");
        displayNames.put("TCG2SABP_H", "G2サンセリフB");
        displayNames.put("TTCKOINP_H", "TB古印体");
        displayNames.put("TT-CinemaLetterStd-Light", "シネマレター");
        displayNames.put("TT-SuzumushiStd-Medium", "すずむし");
        displayNames.put("TT-HigemojiStd-Ultra", "ひげ文字");
        displayNames.put("TT-FolkPro-Medium", "フォークM");
        displayNames.put("TT-LalapopStd-Bold", "ららぽっぷB");
        displayNames.put("TT-ShinGoPro-Ultra", "新ゴU");
        displayNames.put("TT-KaiminSoStd-Medium", "解ミン宙M");
    }

    /**
     * Defaults to TTF. Only the constructors that take a FontType change it, so catalog entries
     * built without one stay TTF.
     */
    public FontType type = FontType.TTF;
    public String displayName = "";
    /**
     * Empty by default. The catalog constructors overwrite it with whatever is passed, which is
     * null for every entry in the static block.
     */
    public String downloadUrl = "";
    public String fileName = "";
    /**
     * Same as downloadUrl: empty unless a constructor sets it, and null for the catalog entries.
     */
    public String fontPath = "";
    /**
     * Fallback preview image. It is used only by the no-argument and type-only constructors, since
     * every catalog constructor overwrites it.
     */
    public int drawableId = R.drawable.font_default;
    /**
     * Only the constructors with a boolean argument set this, so any entry built otherwise is
     * non-premium.
     */
    public boolean premium = false;
    public String resourceName = "";

    /**
     * Leaves every field at its declared default: TTF, empty strings, the default drawable and
     * non-premium.
     */
    public FontInfo() {

    }

    /**
     * Sets only the format and leaves the other fields at their defaults, so the entry has empty
     * names until a caller fills them in.
     */
    public FontInfo(FontType type) {
        this.type = type;
    }

    /**
     * Base of the constructor chain. It is the only constructor the others delegate to through
     * this(...), so field initializers run before these assignments and the passed values, null
     * included, replace the defaults.
     */
    public FontInfo(String resourceName, String fileName, String fontPath, String downloadUrl, String displayName, int drawableId) {
        this.resourceName = resourceName;
        this.fileName = fileName;
        this.fontPath = fontPath;
        this.downloadUrl = downloadUrl;
        this.displayName = displayName;
        this.drawableId = drawableId;
    }

    /**
     * Runs the base constructor and then sets premium. Type stays at the TTF default.
     */
    public FontInfo(String resourceName, String fileName, String fontPath, String downloadUrl, String displayName, int drawableId, boolean premium) {
        this(resourceName, fileName, fontPath, downloadUrl, displayName, drawableId);
        this.premium = premium;
    }

    /**
     * Runs the base constructor and then sets the format. Premium stays false. No catalog entry
     * uses this form directly; the eight-argument constructor reaches it through delegation.
     */
    public FontInfo(String resourceName, String fileName, String fontPath, String downloadUrl, String displayName, int drawableId, FontType type) {
        this(resourceName, fileName, fontPath, downloadUrl, displayName, drawableId);
        this.type = type;
    }

    /**
     * Chains through the type constructor to the base one, then sets premium last. For example,
     * NotoSerifCJKtc-Regular ends up with OTF, premium true, and both fontPath and downloadUrl
     * null.
     */
    public FontInfo(String resourceName, String fileName, String fontPath, String downloadUrl, String displayName, int drawableId, FontType type, boolean premium) {
        this(resourceName, fileName, fontPath, downloadUrl, displayName, drawableId, type);
        this.premium = premium;
    }

    /**
     * Linear, case-sensitive scan of ttFontNames as it stands at call time. For example,
     * TT-FolkPro-Medium returns true, and tt-folkpro-medium or NotoSans-Regular returns false. A
     * null argument returns false, because each stored name's equals(null) is false.
     */
    public static boolean isTtFontName(String name) {
        // Iteration reads the static field each call, so this method requires ttFontNames to be
        // non-null, which the static block ensures.
        for (String fontName : ttFontNames) {
            if (fontName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the same value as the public type field. The two cannot disagree, because both refer
     * to one field.
     */
    public FontType getType() {
        return this.type;
    }

    /**
     * The two font file formats a catalog entry can carry. Catalog entries use OTF only for the
     * Noto CJK families and TTF for all others.
     */
    public enum FontType {
        TTF,
        OTF
    }
}
