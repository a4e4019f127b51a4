package app.task.action;

/**
 * Work that fails by throwing a JobException.
 */
public interface Executable {

    /**
     * Returning normally ends the work; a JobException fails this attempt.
     */
    void execute() throws JobException;
}
