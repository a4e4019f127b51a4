/*
 * Holds one selectable language as its Locale, a display name shown in the UI, and the short code
 * that is sent as a form value; callers read the public fields directly.
 */
package app.language;

import java.util.Locale;

// Model language
public class Language {
    public Locale locale;
    public String name;
    public String code;
    public boolean initialized = false;

    public Language(Locale locale, String name, String code) {
        if (isInitialized()) {
            configure(null);
        }

        this.locale = locale;
        this.name = name;
        this.code = code;
    }
    public final boolean isInitialized() {
        return initialized;
    }

    public static void configure(String[] params) {

    }
}
