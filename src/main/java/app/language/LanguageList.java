/*
 * Supplies the fixed, ordered list of languages that the picker dialogs choose from. Selection
 * results are list positions, so the order of entries is part of the contract, and inserting or
 * removing an entry shifts the meaning of every later index.
 */
package app.language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Language List
public class LanguageList {
    /**
     * Built in an instance initializer of an anonymous ArrayList subclass, so the list is filled
     * once when the class loads. Callers look entries up with get(index).
     */
    public static List<Language> languages = new ArrayList<Language>() {
        {
            // Index 0 is a placeholder with a null locale and an empty code. The activity treats
            // that combination as "not chosen yet".
            add(new Language(null, "Language", ""));
            add(new Language(Locale.CHINESE, "Chinese", "zh"));
            add(new Language(Locale.ENGLISH, "English", "en"));
            add(new Language(Locale.FRENCH, "French", "fra"));
            add(new Language(Locale.GERMAN, "German", "de"));
            add(new Language(Locale.JAPANESE, "Japanese", "jp"));
            add(new Language(Locale.ITALIAN, "Italian", "it"));
            add(new Language(Locale.KOREAN, "Korean", "kor"));
        }
    };
}
