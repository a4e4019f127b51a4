package renvirel.watertightluminaire.queue;

import java.net.URI;

/**
 * Where the translation requests go. The system property translator.api (a base URL such as
 * http://127.0.0.1:8080) replaces the scheme, host and port of a translation URL; unset, the URL
 * is left as it is.
 */
public class TranslatorApi {

    public static String url(String url) {
        String api = System.getProperty("translator.api");
        if (api == null || api.isEmpty()) {
            return url;
        }
        URI base = URI.create(api);
        URI target = URI.create(url);
        // Only the base's scheme and authority are used. The target keeps its raw path and query
        // but loses its fragment and its own scheme, host and port.
        return base.getScheme() + "://" + base.getRawAuthority() + target.getRawPath()
                + (target.getRawQuery() == null ? "" : "?" + target.getRawQuery());
    }
}
