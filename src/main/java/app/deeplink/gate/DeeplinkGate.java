package app.deeplink.gate;

import android.content.Context;

import app.json.JsonMap;
import app.network.Endpoint;
import app.queue.QueueEntry;

public interface DeeplinkGate
{
    /**
     * Hands the widget state, first boot flag, session and HTTP body on for dispatch.
     */
    void dispatch(
            Context context,
            QueueEntry widget,
            boolean isFirstBoot,
            JsonMap session,
            JsonMap httpBody);

    boolean isUrlBlocked(String url);

    boolean isPayloadAllowed(Endpoint payloadType);

    /**
     * Checks a payload type against a named gate type.
     */
    boolean isPayloadAllowedFor(Endpoint payloadType, String gateType);

    boolean isDomainAllowed(String domain);
}
