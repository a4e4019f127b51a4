/*
 * Contract for a value with start and end times, state flags and a payload.
 */
package timing;

import app.json.JsonMap;

public interface TimedValue {

    long getStartTime();
    boolean isFinal();

    long getEndTime();
    boolean isActive();

    JsonMap getPayload();

}
