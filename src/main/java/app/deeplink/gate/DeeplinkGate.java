package app.deeplink.gate;

import android.content.Context;

import app.json.JsonMap;
import app.sdk.tracker.payload.internal.SessionStateImpl;
import app.sdk.tracker.payload.internal.WidgetConfig;

public interface DeeplinkGate
{
    /**
     * Hands the widget state, first boot flag, session and HTTP body on for dispatch.
     */
    void dispatch(
            Context context,
            SessionStateImpl widget,
            boolean isFirstBoot,
            JsonMap session,
            JsonMap httpBody);

    boolean isUrlBlocked(String url);

    boolean isPayloadAllowed(WidgetConfig payloadType);

    /**
     * Checks a payload type against a named gate type.
     */
    boolean isPayloadAllowedFor(WidgetConfig payloadType, String gateType);

    boolean isDomainAllowed(String domain);
}
