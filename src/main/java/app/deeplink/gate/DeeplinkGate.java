package app.deeplink.gate;

import android.content.Context;

import app.json.JsonMap;
import app.network.Endpoint;
import app.queue.QueueEntry;

public interface DeeplinkGate
{
    /**
     * Fills the payload: the init params into its envelope, its kind's data points into its data.
     */
    void fillPayload(
            Context context,
            QueueEntry payload,
            boolean firstLaunch,
            JsonMap envelope,
            JsonMap data);

    boolean isUrlBlocked(String url);

    boolean isPayloadAllowed(Endpoint payloadType);

    /**
     * Checks a payload type against a named gate type.
     */
    boolean isPayloadAllowedFor(Endpoint payloadType, String gateType);

    boolean isDomainAllowed(String domain);
}
