package app.deeplink.gate;

import android.content.Context;

import androidx.annotation.NonNull;

import app.json.JsonMap;
import app.network.Endpoint;
import app.queue.QueueEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK state held in memory.
 */
public final class SdkStateImpl
        implements SdkState
{
    @NonNull
    public final InitParams params = new InitParams();
    @NonNull
    public final IdentityParams identityParams = new IdentityParams();
    @NonNull
    public List<Endpoint> disabledFeatures = new ArrayList<>();
    @NonNull
    public List<String> trackingFlags = new ArrayList<>();
    public boolean trackingEnabled = true;
    public boolean checkIdentity;
    public boolean debugMode;
    public boolean retainSession;
    public boolean skipDeeplink;
    public long launchTimeMillis;

    @NonNull
    @Override
    public InitParams getParams() {return params;}

    @NonNull
    @Override
    public IdentityParams getIdentityParams() {return identityParams;}

    @Override
    public synchronized void setCheckIdentity(final boolean checkIdentity) {this.checkIdentity = checkIdentity;}

    @Override
    public synchronized void setDebugMode(final boolean debugMode) {this.debugMode = debugMode;}

    @Override
    public synchronized void setDisabledFeatures(@NonNull final List<Endpoint> disabledFeatures)
    {
        this.disabledFeatures = new ArrayList<>(disabledFeatures);
    }

    @Override
    public synchronized void setRetainSession(final boolean retainSession) {this.retainSession = retainSession;}

    @Override
    public synchronized void setSkipDeeplink(final boolean skipDeeplink) {this.skipDeeplink = skipDeeplink;}

    @Override
    public synchronized void setTrackingFlags(@NonNull final List<String> deniedDataPoints)
    {
        this.trackingFlags = new ArrayList<>(deniedDataPoints);
    }

    @Override
    public synchronized void setTrackingEnabled(final boolean trackingEnabled) {this.trackingEnabled = trackingEnabled;}

    @Override
    public synchronized void setLaunchTime(final long launchTimeMillis) {this.launchTimeMillis = launchTimeMillis;}

    @Override
    public synchronized boolean isPayloadAllowed(@NonNull final Endpoint payloadType)
    {
        return trackingEnabled && !disabledFeatures.contains(payloadType);
    }

    @Override
    public void dispatch(final Context context,
                         final QueueEntry widget,
                         final boolean isFirstBoot,
                         final JsonMap session,
                         final JsonMap httpBody)
    {
        // TODO(issue 5): write the params and data points into the payload's envelope (session)
        //  and body (httpBody), leaving out the data points in trackingFlags.
    }

    @Override
    public boolean isUrlBlocked(final String url)
    {
        // TODO(issue 5): decide from the state (e.g. skipDeeplink) or leave false.
        return false;
    }

    @Override
    public boolean isPayloadAllowedFor(final Endpoint payloadType, final String gateType)
    {
        // TODO(issue 5): the gate type's rule, or the plain isPayloadAllowed.
        return isPayloadAllowed(payloadType);
    }

    @Override
    public boolean isDomainAllowed(final String domain)
    {
        // TODO(issue 5): decide or leave true.
        return true;
    }
}
