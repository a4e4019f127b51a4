package app.cache;

/**
 * Provides notifications for page cache updates
 */
public interface PageListener {

    /**
     * Called when a value is added to the cache
     *
     * @param cache The page cache that raised this event
     * @param key Key of the added value
     */
    void onPageAdded(PageStore cache, String key);

    /**
     * Called when a value is removed from the cache
     *
     * @param cache The page cache that raised this event
     * @param key Key of the removed value
     */
    void onPageRemoved(PageStore cache, String key);
}
