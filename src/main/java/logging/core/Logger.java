package logging.core;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Levels are ordered by increasing severity, so a record prints when its level is at least the
 * configured minimum.
 */
public interface Logger {

	// Log levels, matching the android.util.Log priorities.
	int NONE = Log.ASSERT;
	int ERROR = Log.ERROR;
	int WARN = Log.WARN;
	int INFO = Log.INFO;
	int DEBUG = Log.DEBUG;
	int TRACE = Log.VERBOSE;

	void log(int level, @NonNull String category, @NonNull String name, @Nullable Object value);

	@NonNull
	List<LogRecord> getRecent();

	int getLevel();
	
	/**
	 * Returns a logger that fixes category and name for each call.
	 */
	LevelLogger tagged(String category, String name);

}
