package logging.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binds a logger to a fixed pair so callers only supply a message per level.
 */
public final class TaggedLogger implements LevelLogger {

	/**
	 * The first string is passed as the category argument of log and the second as the name;
	 * DefaultLogger.tagged supplies them in that order.
	 */
	public static LevelLogger create(@NonNull Logger logger, @NonNull String tag, @NonNull String category) {
		return new TaggedLogger(logger, tag, category);
	}

	public final Logger impl;
	public final String tag;
	public final String category;

	public TaggedLogger(@NonNull Logger impl, @NonNull String tag, @NonNull String category) {
		this.impl = impl;
		this.tag = tag;
		this.category = category;
	}

	@Override
	public void t(@Nullable Object message) {
		this.impl.log(Logger.TRACE, this.tag, this.category, message);
	}

	@Override
	public void d(@Nullable Object message) {
		this.impl.log(Logger.DEBUG, this.tag, this.category, message);
	}

	@Override
	public void i(@Nullable Object message) {
		this.impl.log(Logger.INFO, this.tag, this.category, message);
	}

	@Override
	public void w(@Nullable Object message) {
		this.impl.log(Logger.WARN, this.tag, this.category, message);
	}

	@Override
	public void e(@Nullable Object message) {
		this.impl.log(Logger.ERROR, this.tag, this.category, message);
	}

}
