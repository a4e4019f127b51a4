/*
 * Callback for asking the owner to queue an install update, optionally forced.
 */
package app.tracker.controller;

public interface InstallUpdater
{
    void updateInstall(boolean forceUpdate);
}
