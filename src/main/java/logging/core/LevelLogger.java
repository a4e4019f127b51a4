package logging.core;

import androidx.annotation.Nullable;

/**
 * One method per severity, from trace up to error; each forwards a single message object.
 */
public interface LevelLogger {

	void t(@Nullable Object message);
	void d(@Nullable Object message);
	void i(@Nullable Object message);
	void w(@Nullable Object message);
	void e(@Nullable Object message);

	/** Same as {@link #t(Object)}. */
	default void trace(@Nullable Object message) {
		t(message);
	}

	/** Same as {@link #d(Object)}. */
	default void debug(@Nullable Object message) {
		d(message);
	}

	/** Same as {@link #e(Object)}. */
	default void error(@Nullable Object message) {
		e(message);
	}

}
