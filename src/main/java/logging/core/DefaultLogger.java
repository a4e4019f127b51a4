/*
 * Filters log calls by a minimum level, turns the ones that pass into LogRecords, prints them to
 * logcat, keeps those at info or above in a queue created with bound five, and hands each to an
 * optional listener. The level, force flag and listener are volatile fields shared across threads,
 * and the force flag is read from the system on the first log call. parseLevel and levelName
 * convert between text and the android.util.Log priority ints used as levels.
 */
package logging.core;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tracker.sdk.collections.core.BoundedQueue;

import java.util.List;

public final class DefaultLogger implements Logger {

    @NonNull
    public static Logger create() {
        return new DefaultLogger();
    }

    /**
     * Matches full names and one-letter forms, ignoring case; null or any other text falls to
     * INFO, so "v" gives TRACE while "verbose2" gives INFO.
     */
    public static int parseLevel(@Nullable String minLevel) {
        if("NONE".equalsIgnoreCase(minLevel) || "NEVER".equalsIgnoreCase(minLevel) || "N".equalsIgnoreCase(minLevel)) return NONE;
        if("ERROR".equalsIgnoreCase(minLevel) || "E".equalsIgnoreCase(minLevel)) return ERROR;
        if("WARN".equalsIgnoreCase(minLevel) || "W".equalsIgnoreCase(minLevel)) return WARN;
        if("INFO".equalsIgnoreCase(minLevel) || "I".equalsIgnoreCase(minLevel)) return INFO;
        if("DEBUG".equalsIgnoreCase(minLevel) || "D".equalsIgnoreCase(minLevel)) return DEBUG;
        if("TRACE".equalsIgnoreCase(minLevel) || "VERBOSE".equalsIgnoreCase(minLevel) || "T".equalsIgnoreCase(minLevel) || "V".equalsIgnoreCase(minLevel)) return TRACE;
        // Unknown values default to info.
        return INFO;
    }

    public DefaultLogger() {
        this.recent = new BoundedQueue<>(5);
    }

    @SuppressLint("SwitchIntDef")
    @NonNull
    public static String levelName(int level, boolean full) {
        switch(level) {
            case Log.VERBOSE: return full ? "Trace" : "T";
            case Log.DEBUG: return full ? "Debug" : "D";
            case Log.WARN: return full ? "Warn" : "W";
            case Log.ERROR: return full ? "Error" : "E";
            case Log.ASSERT: return full ? "None" : "N";
            case Log.INFO:
            default: return full ? "Info" : "I";
        }
    }

    public final BoundedQueue<LogRecord> recent;

    /**
     * All messages greater than or equal to the log level should be printed.
     */
    public volatile int level = INFO;

    public volatile boolean forceChecked = false;
    public volatile boolean forced = false;

    public volatile LogListener listener = null;

    @Override
    public void log(int level, @NonNull String scope, @NonNull String name, @Nullable Object value) {

        int minLevel = this.level;

        // The system tag is checked once, on the first log call, and the result is cached in
        // forced so later calls skip the lookup.
        if(!this.forceChecked) {
            this.forced = Log.isLoggable("kochava.forcelogging", Log.VERBOSE);
            this.forceChecked = true;
        }
        // Forced logging lets every level through, even ASSERT; otherwise ASSERT is never logged
        // and the level must reach the minimum. With level INFO (4), WARN (5) passes and DEBUG (3)
        // is dropped; with level NONE (7) nothing passes.
        if(this.forced || (level != Log.ASSERT && minLevel <= level)) {

            LogRecord record = LogRecord.of(level, "KVA", scope, name, value);

            // Keep records at info and above.
            if(level >= Log.INFO) this.recent.add(record);

            record.print();

            // Copied to a local so the volatile field cannot become null between the check and the
            // call; listener exceptions are swallowed and never reach the caller.
            LogListener listener = this.listener;
            if(listener != null) {
                try {
                    listener.onRecord(record);
                } catch(Throwable e) {
                    // ignore
                }
            }

        }

    }

    @NonNull
    @Override
    public List<LogRecord> getRecent() {
        return recent.toList();
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public LevelLogger tagged(String category, String name) {
        return TaggedLogger.create(this, category, name);
    }
}
