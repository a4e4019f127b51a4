package app.consent;

/**
 * The user's answer to the consent prompt.
 */
public enum ConsentState
{
    /**
     * The state before the user has answered the prompt.
     */
    NOT_ANSWERED,
    GRANTED,
    DECLINED
}
