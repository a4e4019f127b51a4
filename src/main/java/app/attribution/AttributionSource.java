package app.attribution;

import app.json.JsonMap;

public interface AttributionSource
{
    /**
     * Whether install attribution is supported.
     *
     * @return True if supported.
     */
    boolean isSupported();

    /**
     * If this is a reinstall.
     *
     * @return True if this is a reinstall.
     */
    boolean isReinstall();

    /**
     * If this is the first launch.
     *
     * @return True if this is the first launch.
     */
    boolean isFirstLaunch();

    /**
     * Attribution data as JSON.
     */
    JsonMap getData();
}
