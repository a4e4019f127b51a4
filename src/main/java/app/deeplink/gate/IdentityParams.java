package app.deeplink.gate;

import androidx.annotation.Nullable;

import app.deeplink.task.DeeplinkResponseSource;
import app.json.JsonMap;

/**
 * The identity params of the SDK state, the data points a payload is filled from.
 */
public final class IdentityParams
{
    /**
     * Setters lock this object, and getCustomAttribution() takes the same lock.
     */
    @Nullable public String pushToken;
    public boolean pushEnabled;
    @Nullable public JsonMap identityMap;
    public boolean attributionEnabled;
    /**
     * No setter here. It is read through getCustomAttribution() and is false by default.
     */
    public boolean customAttribution;
    @Nullable public DeeplinkResponseSource instantAppDeeplink;

    public synchronized void setPushToken(@Nullable final String pushToken) {this.pushToken = pushToken;}

    public synchronized void setPushEnabled(final boolean pushEnabled) {this.pushEnabled = pushEnabled;}

    public synchronized void setIdentityMap(@Nullable final JsonMap identityMap) {this.identityMap = identityMap;}

    public synchronized void setAttributionEnabled(final boolean attributionEnabled) {this.attributionEnabled = attributionEnabled;}

    /**
     * @return True when the app set a custom attribution restriction.
     */
    public synchronized boolean getCustomAttribution() {return customAttribution;}

    public synchronized void setInstantAppDeeplink(@Nullable final DeeplinkResponseSource instantAppDeeplink)
    {
        this.instantAppDeeplink = instantAppDeeplink;
    }
}
