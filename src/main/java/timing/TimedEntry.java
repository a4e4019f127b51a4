/*
 * Immutable base for timed values, storing active and final flags, start and end times and a JSON
 * payload; the getters are final, so subclasses can add behavior but cannot change what these
 * report.
 */
package timing;

import app.json.JsonMap;

public abstract class TimedEntry implements TimedValue {

	public final boolean active;
	public final boolean finalFlag;
	public final long startTime;
	public final long endTime;
	public final JsonMap payload;

	/**
	 * Times and payload are stored as passed, with no check that end follows start or that payload
	 * is non-null.
	 */
	public TimedEntry(boolean active, boolean finalFlag, long startTime, long endTime, JsonMap payload) {
		this.active = active;
		this.finalFlag = finalFlag;
		this.startTime = startTime;
		this.endTime = endTime;
		this.payload = payload;
	}

	@Override
	public final long getStartTime() {
		return this.startTime;
	}

	@Override
	public final boolean isFinal() {
		return this.finalFlag;
	}

	@Override
	public final long getEndTime() {
		return this.endTime;
	}

	@Override
	public final boolean isActive() {
		return this.active;
	}

	@Override
	public final JsonMap getPayload() {
		return this.payload;
	}

}
