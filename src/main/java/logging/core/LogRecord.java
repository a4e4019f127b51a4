/*
 * Immutable log entry whose value is already rendered to text; of converts any object through
 * toText, print writes it to logcat line by line, and toString gives a compact one-line form with
 * the short level letter.
 */
package logging.core;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json.JsonArrayView;
import app.json.JsonMap;
import app.util.Converters;

public final class LogRecord {

	public final int level;
	public final String tag;
	public final String category;
	public final String name;
	public final String value;

	public LogRecord(int level, @NonNull String tag, @NonNull String category, @NonNull String name, @NonNull String value) {
		this.level = level;
		this.tag = tag;
		this.category = category;
		this.name = name;
		this.value = value;
	}

	@SuppressWarnings("ConstantConditions")
	public static String toText(@Nullable Object value) {
		try {
			if (value instanceof String) {
				JsonMap json = Converters.toJsonObject(value);
				if (json != null) return json.toPrettyString();
				JsonArrayView array = Converters.toJsonArray(value);
				if (array != null) return array.toJsonString();
				return (String)value;
			}
			if (value instanceof JsonMap) return ((JsonMap) value).toPrettyString();
			if (value instanceof JsonArrayView) return ((JsonArrayView) value).toJsonString();
			if (value instanceof Throwable) return Log.getStackTraceString((Throwable)value);
			if (value == null) return "null";
			return value.toString();
		} catch(Throwable e) {
			return "";
		}
	}

	@NonNull
	public static LogRecord of(int level, @NonNull String tag, @NonNull String category, @NonNull String name, @Nullable Object value) {
		return new LogRecord(level, tag, category, name, toText(value));
	}

	public void print() {

		String tag = this.tag + "/" + this.category;
		String content = this.name + ": " + this.value;

		// Each newline-separated line becomes its own logcat entry under tag/category; name "init"
		// with value "a\nb" prints "init: a" and then "b".
		for(String line : content.split("\n")) Log.println(level, tag, line);

	}

	@NonNull
	@Override
	public String toString() {
		return DefaultLogger.levelName(level, false) + "/" + tag + "/" + category + ": " + name + ": " + value;
	}

}
