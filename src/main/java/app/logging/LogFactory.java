package app.logging;

import androidx.annotation.NonNull;

import logging.core.DefaultLogger;
import logging.core.LevelLogger;
import logging.core.Logger;

/**
 * The tracker's one logger: hands out loggers tagged with category and name, all writing to the
 * same DefaultLogger.
 */
public final class LogFactory {

    /**
     * The SDK version the tracker reports, the same one the controller puts into its params.
     */
    public static final String SDK_VERSION = "18";

    /**
     * Built once when the class loads; every instance() caller shares this one logger.
     */
    private static final LogFactory INSTANCE = new LogFactory(DefaultLogger.create());

    public final Logger logger;

    public LogFactory(@NonNull Logger logger) {
        this.logger = logger;
    }

    @NonNull
    public static LogFactory instance() {
        return INSTANCE;
    }

    @NonNull
    public LevelLogger createLogger(@NonNull String category, @NonNull String name) {
        // All tagged loggers write through the same logger; category and name only label the
        // records.
        return logger.tagged(category, name);
    }

    @NonNull
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Logs a diagnostic message at info level, so it prints at the default level and is kept
     * among the recent records.
     */
    public static void log(@NonNull LevelLogger logger, @NonNull String message) {
        logger.i(message);
    }
}
