package app.cache;

import app.json.JsonMap;
import app.json.JsonValue;

/**
 * Represents an in-memory cache of JSON values
 */
public interface PageStore {

    /**
     * Returns the current collection of pages in the cache
     *
     * @return Current collection of pages
     */
    JsonMap getPages();

    /**
     * Adds an listener to subscribe to state updates to the page cache
     *
     * @param listener {@link PageListener} instance to be notified of events
     */
    void addListener(PageListener listener);

    /**
     * Replaces the cached pages with the given pages
     *
     * @param pages Pages to cache
     */
    void setPages(JsonMap pages);

    /**
     * Indicates if the cache has any entries or not
     *
     * @return {@code true} if the cache has any entries
     */
    boolean hasPages();

    /**
     * Adds the given name/value pair to the cache
     *
     * @param key Key name of the value to cache
     * @param value JSON value to add to the cache
     * @return {@code true} if the value was cached
     */
    boolean putPage(String key, JsonValue value);

    /**
     * Returns the cached value for the given name
     *
     * @param name Name of the page to return
     * @return The page previously cached
     */
    JsonValue getPage(String name);

    /**
     * @return {@code true} if the cache has no entries
     */
    default boolean isEmpty() {
        return !hasPages();
    }

    /**
     * Same as {@link #getPages()}.
     */
    default JsonMap getMap() {
        return getPages();
    }

    /**
     * Same as {@link #setPages(JsonMap)}.
     */
    default void setMap(JsonMap pages) {
        setPages(pages);
    }
}
