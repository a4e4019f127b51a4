/*
 * Holds the values that describe this install in public fields, each with a setter that locks on
 * the instance. Each field stays null, zero or false until its setter runs, so a reader must allow
 * for unset values. The setters hold the lock only while writing their own field, so reading
 * several fields as one consistent set takes the same lock.
 */
package app.deeplink.gate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json.JsonArrayView;
import app.json.JsonMap;

/**
 * The init params of the SDK state: what the app and the profile tell about this install.
 */
public final class InitParams
{
    @Nullable public String appName;
    @Nullable public String authKey;
    @Nullable public String installSource;
    @Nullable public String sdkVersion;
    @Nullable public String appLabel;
    @Nullable public JsonArrayView modules;
    @Nullable public String deviceId;
    @Nullable public String kochavaDeviceId;
    @Nullable public String appIdentifier;
    /**
     * Stays 0 until setInstallTime runs; it is stored as given, with no range check.
     */
    public long installTime;
    /**
     * False until setFirstLaunch(true) runs.
     */
    public boolean firstLaunch;
    @Nullable public JsonMap deviceInfo;
    @Nullable public JsonMap identityLinks;
    @Nullable public String installId;
    @Nullable public JsonMap consent;
    @Nullable public JsonMap identities;

    public synchronized void setAppName(@Nullable final String appName) {this.appName = appName;}

    public synchronized void setAuthKey(@Nullable final String authKey) {this.authKey = authKey;}

    public synchronized void setInstallSource(@Nullable final String installSource) {this.installSource = installSource;}

    public synchronized void setSdkVersion(@Nullable final String sdkVersion) {this.sdkVersion = sdkVersion;}

    public synchronized void setAppLabel(@Nullable final String appLabel) {this.appLabel = appLabel;}

    /**
     * Keeps the given reference; this setter makes no copy, so later changes to the passed object
     * show here.
     */
    public synchronized void setModules(@Nullable final JsonArrayView modules) {this.modules = modules;}

    public synchronized void setDeviceId(@Nullable final String deviceId) {this.deviceId = deviceId;}

    public synchronized void setKochavaDeviceId(@Nullable final String kochavaDeviceId) {this.kochavaDeviceId = kochavaDeviceId;}

    public synchronized void setAppIdentifier(@Nullable final String appIdentifier) {this.appIdentifier = appIdentifier;}

    public synchronized void setInstallTime(final long installTime) {this.installTime = installTime;}

    public synchronized void setFirstLaunch(final boolean firstLaunch) {this.firstLaunch = firstLaunch;}

    /**
     * Like setModules, it stores the map reference itself.
     */
    public synchronized void setDeviceInfo(@Nullable final JsonMap deviceInfo) {this.deviceInfo = deviceInfo;}

    public synchronized void setIdentityLinks(@Nullable final JsonMap identityLinks) {this.identityLinks = identityLinks;}

    /**
     * The install id the profile holds.
     */
    public synchronized void setInstallId(@Nullable final String installId) {this.installId = installId;}

    /**
     * The consent params, or null when consent does not apply.
     */
    public synchronized void setConsent(@Nullable final JsonMap consent) {this.consent = consent;}

    /**
     * The device identities the install carries, "unavailable" for those the device can't give.
     */
    public synchronized void setIdentities(@Nullable final JsonMap identities) {this.identities = identities;}
}
