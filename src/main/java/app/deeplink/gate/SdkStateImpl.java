/*
 * Holds the SDK state in memory and shapes outgoing payloads from it. The setters replace the
 * feature and data point lists. isPayloadAllowed gates each endpoint kind on the tracking flag and
 * the disabled list. fillPayload writes the init params, identity params and per-kind data into a
 * payload's envelope and body, then strips the denied keys. Methods that touch mutable fields are
 * synchronized on this object. fillPayload also takes the params lock and then the identityParams
 * lock while reading each one.
 */
package app.deeplink.gate;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json.JsonMap;
import app.network.Endpoint;
import app.queue.QueueEntry;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK state held in memory.
 */
public final class SdkStateImpl
        implements SdkState
{
    /**
     * Final so it can serve as the monitor fillPayload locks while reading the init params.
     */
    @NonNull
    public final InitParams params = new InitParams();
    @NonNull
    public final IdentityParams identityParams = new IdentityParams();
    @NonNull
    public List<Endpoint> disabledFeatures = new ArrayList<>();
    @NonNull
    public List<String> deniedDataPoints = new ArrayList<>();
    /**
     * Starts true, so payloads of every kind not disabled are allowed until tracking is turned
     * off.
     */
    public boolean trackingEnabled = true;
    public long launchTimeMillis;

    @NonNull
    @Override
    public InitParams getParams() {return params;}

    @NonNull
    @Override
    public IdentityParams getIdentityParams() {return identityParams;}

    @Override
    public synchronized void setCheckIdentity(final boolean checkIdentity) {}

    @Override
    public synchronized void setDebugMode(final boolean debugMode) {}

    @Override
    public synchronized void setDisabledFeatures(@NonNull final List<Endpoint> disabledFeatures)
    {
        // Copies the caller's list, so later edits to it do not change which endpoints are
        // refused; an empty list disables nothing.
        this.disabledFeatures = new ArrayList<>(disabledFeatures);
    }

    @Override
    public synchronized void setRetainSession(final boolean retainSession) {}

    @Override
    public synchronized void setSkipDeeplink(final boolean skipDeeplink) {}

    @Override
    public synchronized void setDeniedDataPoints(@NonNull final List<String> deniedDataPoints)
    {
        // Copied for the same reason; each entry is a key that fillPayload strips from the
        // envelope and body.
        this.deniedDataPoints = new ArrayList<>(deniedDataPoints);
    }

    @Override
    public synchronized void setTrackingEnabled(final boolean trackingEnabled) {this.trackingEnabled = trackingEnabled;}

    @Override
    public synchronized void setLaunchTime(final long launchTimeMillis) {this.launchTimeMillis = launchTimeMillis;}

    /**
     * Init stays allowed while tracking is held: its answer says whether consent is still required.
     */
    @Override
    public synchronized boolean isPayloadAllowed(@NonNull final Endpoint payloadType)
    {
        // Example: with tracking off, an Init payload is allowed unless Init is in
        // disabledFeatures, while an Install payload is refused; with tracking on, only the
        // disabled list decides.
        return (trackingEnabled || payloadType == Endpoint.Init) && !disabledFeatures.contains(payloadType);
    }

    /**
     * Writes the init params into the envelope and the kind's data points into the body, then
     * leaves out every data point in deniedDataPoints (also inside device_info and identity).
     */
    @Override
    public synchronized void fillPayload(final Context context,
                                         final QueueEntry payload,
                                         final boolean firstLaunch,
                                         final JsonMap envelope,
                                         final JsonMap data)
    {
        final Endpoint type = payload.getType();
        // Update payloads count as install payloads here, so they also carry device info, identity
        // links and identity.
        final boolean install = type == Endpoint.Install || type == Endpoint.Update;
        // The lock order is this object, then params; map values are copied so later removals and
        // edits in the payload leave the stored params untouched.
        synchronized (params) {
            envelope.putString("device_id", params.deviceId);
            envelope.putString("kochava_device_id", params.kochavaDeviceId);
            envelope.putString("app_name", params.appName);
            envelope.putString("auth_key", params.authKey);
            envelope.putString("app_identifier", params.appIdentifier);
            envelope.putString("app_label", params.appLabel);
            envelope.putString("install_id", params.installId);
            envelope.putString("install_source", params.installSource);
            envelope.putString("sdk_version", params.sdkVersion);
            envelope.putString("package", context.getPackageName());
            envelope.putLong("install_time", TimeUtils.millisToSeconds(params.installTime));
            envelope.putLong("launch_time", TimeUtils.millisToSeconds(launchTimeMillis));
            envelope.putBoolean("first_launch", firstLaunch);
            envelope.putMap("consent", copy(params.consent));
            // Only Init carries the modules array.
            if (type == Endpoint.Init) {
                data.putArray("modules", params.modules);
            }
            if (install) {
                data.putMap("device_info", copy(params.deviceInfo));
                data.putMap("identity_links", copy(params.identityLinks));
            }
        }
        // The identity fields are read under their own monitor, after the params lock has been
        // released.
        synchronized (identityParams) {
            if (install) {
                data.putMap("identity", copy(identityParams.identityMap));
                data.putBoolean("attribution_enabled", identityParams.attributionEnabled);
                if (identityParams.instantAppDeeplink != null) {
                    data.putMap("instant_app_deeplink", identityParams.instantAppDeeplink.getResponse());
                }
            }
            // Both push token add and remove carry the current token and the push enabled flag.
            if (type == Endpoint.PushTokenAdd || type == Endpoint.PushTokenRemove) {
                data.putString("push_token", identityParams.pushToken);
                data.putBoolean("push_enabled", identityParams.pushEnabled);
            }
        }
        // Runs after every put above, so a denied key is removed even when this method just wrote
        // it. Example: denying "install_time" deletes it from the envelope. Each key is also
        // removed from the nested device_info and identity maps, which are skipped when they come
        // back null.
        for (final String dataPoint : deniedDataPoints) {
            for (final JsonMap map : new JsonMap[] {envelope, data, data.getMap("device_info", false),
                                                    data.getMap("identity", false)}) {
                if (map != null) {
                    map.remove(dataPoint);
                }
            }
        }
    }

    /**
     * Null in, null out; otherwise the map's own copy, so edits to the payload never reach the
     * source map.
     */
    @Nullable
    public static JsonMap copy(@Nullable final JsonMap map) {return map != null ? map.copy() : null;}

    @Override
    public boolean isUrlBlocked(final String url)
    {
        return false;
    }

    @Override
    public boolean isPayloadAllowedFor(final Endpoint payloadType, final String gateType)
    {
        return isPayloadAllowed(payloadType);
    }

    @Override
    public boolean isDomainAllowed(final String domain)
    {
        return true;
    }
}
