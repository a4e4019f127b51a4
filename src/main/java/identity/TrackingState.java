/*
 * Read-only view of whether tracking is enabled and its JSON payload.
 */
package identity;

import app.json.JsonMap;

public interface TrackingState {

	boolean isEnabled();
	JsonMap getPayload();

}
