/*
 * Binds a category and a name to a Logger so callers pass only a message; each one-letter method
 * forwards to the wrapped logger with the matching Logger level constant, and the wrapped logger
 * does all the filtering.
 */
package logging.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TaggedLogger implements LevelLogger {

	public static LevelLogger create(@NonNull Logger logger, @NonNull String category, @NonNull String name) {
		return new TaggedLogger(logger, category, name);
	}

	public final Logger impl;
	public final String category;
	public final String name;

	public TaggedLogger(@NonNull Logger impl, @NonNull String category, @NonNull String name) {
		this.impl = impl;
		this.category = category;
		this.name = name;
	}

	@Override
	public void t(@Nullable Object message) {
		// TRACE equals Log.VERBOSE, so with DefaultLogger this prints only when its level is TRACE
		// or logging is forced.
		this.impl.log(Logger.TRACE, this.category, this.name, message);
	}

	@Override
	public void d(@Nullable Object message) {
		this.impl.log(Logger.DEBUG, this.category, this.name, message);
	}

	@Override
	public void i(@Nullable Object message) {
		this.impl.log(Logger.INFO, this.category, this.name, message);
	}

	@Override
	public void w(@Nullable Object message) {
		this.impl.log(Logger.WARN, this.category, this.name, message);
	}

	@Override
	public void e(@Nullable Object message) {
		this.impl.log(Logger.ERROR, this.category, this.name, message);
	}

}
