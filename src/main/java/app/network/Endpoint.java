package app.network;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json.JsonArrayView;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.util.TimeUtils;

/**
 * The payload kinds the tracker sends, each with its endpoint url. The url is, in order: the
 * one kvinit overrides it with, the rotated init url (Init only), the default. The system
 * property {@code tracker.api} (e.g. {@code http://127.0.0.1:8080}) replaces scheme, host and
 * port of the url when set.
 */
public enum Endpoint
{
    Init("init", "/kvinit"),
    Install("install", "/track/install"),
    Update("update", "/track/update"),
    GetAttribution("get_attribution", "/track/get_attribution"),
    Smartlink("smartlink", "/smartlink"),
    Click("click", "/click"),
    PushTokenAdd("push_token_add", "/token/add"),
    PushTokenRemove("push_token_remove", "/token/remove"),
    SessionBegin("session_begin", "/track/session_begin"),
    SessionEnd("session_end", "/track/session_end"),
    Event("event", "/track/event"),
    IdentityLink("identity_link", "/track/identity_link"),
    InternalLogging("internal_logging", "/internal/logging");

    /**
     * The backend the default urls point at.
     */
    public static final String DEFAULT_HOST = "https://tracker.invalid";

    /**
     * An init url is rotated to the next one once it is this old.
     */
    public static final long ROTATION_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Urls kvinit points endpoints at, keyed by {@link #key}.
     */
    @NonNull
    public static volatile JsonMap overrideUrls = JsonMapImpl.newEmpty();

    /**
     * Name of this kind in payloads and in kvinit's override urls.
     */
    @NonNull
    public final String key;
    @NonNull
    public final String path;

    @Nullable
    public String rotationUrl = null;
    /**
     * Rotation state, written only by loadRotationUrl and read through the synchronized getters;
     * an index of -1 means none was picked.
     */
    public long rotationUrlDate = 0L;
    public int rotationUrlIndex = -1;
    public boolean rotationUrlRotated = false;

    Endpoint(@NonNull final String key, @NonNull final String path)
    {
        this.key = key;
        this.path = path;
    }

    /**
     * Replaces the override urls with kvinit's.
     *
     * @param urls Urls keyed by endpoint key.
     */
    public static void setInitOverrideUrls(@Nullable final JsonMap urls)
    {
        // null clears every override. The volatile field is swapped as one reference, so getUrl on
        // another thread sees either the old map or the new one, never a mix.
        overrideUrls = urls != null ? urls.copy() : JsonMapImpl.newEmpty();
    }

    /**
     * Picks the init url from the stored rotation state: the stored index while its date is
     * less than a day old, otherwise the next url, with the date set to now.
     *
     * @param urls      The init urls to rotate through, or null for none.
     * @param dateMillis When the stored index was picked.
     * @param index     The stored index, -1 for none.
     */
    public synchronized void loadRotationUrl(@Nullable final JsonArrayView urls, final long dateMillis, final int index)
    {
        // Reset first, so a null or empty url list leaves no rotation url and keeps the given date
        // and index, unrotated.
        rotationUrl = null;
        rotationUrlDate = dateMillis;
        rotationUrlIndex = index;
        rotationUrlRotated = false;
        if (urls == null || urls.length() == 0) {
            return;
        }
        final long now = TimeUtils.currentTimeMillis();
        // Rotates when there is no stored index, the index is past the list, or a full day has
        // passed. A date in the future gives a negative age, so the index is kept.
        if (index < 0 || index >= urls.length() || now - dateMillis >= ROTATION_MILLIS) {
            // With 3 urls, a stored index of -1 gives 0, 1 gives 2, and 2 wraps to 0; 7 also gives
            // 0. For Integer.MAX_VALUE, index + 1 overflows to a negative value, which also gives
            // 0.
            rotationUrlIndex = (index + 1 >= 0 && index + 1 < urls.length()) ? index + 1 : 0;
            rotationUrlDate = now;
            rotationUrlRotated = true;
        }
        // A null here makes getUrl fall through to the default url.
        rotationUrl = urls.optString(rotationUrlIndex, null);
    }

    public synchronized long getRotationUrlDate() {return rotationUrlDate;}

    public synchronized int getRotationUrlIndex() {return rotationUrlIndex;}

    public synchronized boolean isRotationUrlRotated() {return rotationUrlRotated;}

    /**
     * @return The url this kind is sent to.
     */
    @NonNull
    public Uri getUrl()
    {
        // The override is read without the lock because overrideUrls is volatile. rotationUrl is
        // read under the lock that loadRotationUrl writes it under.
        String url = overrideUrls.optString(key, null);
        if (url == null) {
            synchronized (this) {
                url = rotationUrl;
            }
        }
        if (url == null) {
            url = DEFAULT_HOST + path;
        }
        return applyApiSetting(Uri.parse(url));
    }

    /**
     * Replaces scheme, host and port by those of the {@code tracker.api} setting when it is set.
     */
    @NonNull
    public static Uri applyApiSetting(@NonNull final Uri url)
    {
        final String api = System.getProperty("tracker.api");
        if (api == null || api.isEmpty()) {
            return url;
        }
        final Uri base = Uri.parse(api);
        return url.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build();
    }
}
