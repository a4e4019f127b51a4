/*
 * Callback for model/type events and for arrays of measured durations.
 */
package timing;

public interface TimingListener {

	void onEvent(String model, String type);
	void onDurations(long[] durations);

}
