/*
 * Callback that DefaultLogger hands each record it prints.
 */
package logging.core;

import androidx.annotation.NonNull;

public interface LogListener {
    void onRecord(@NonNull LogRecord record);
}
