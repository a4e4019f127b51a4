package app.cache;

import app.dispatch.Dispatcher;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.json.JsonValue;
import app.json.ObjectValue;
import app.util.Converters;
import app.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps at most capacity pages in a synchronized JSON map and posts add notifications to listeners
 * on the main thread through the scheduler.
 */
public final class PageCache implements PageStore {

    /// MEMBERS ///

    // The underlying map
    public final JsonMap pages;
    public final List<PageListener> listeners;
    public final Dispatcher scheduler;
    public final int capacity;
    public final int maxKeyLength;

    /// CONSTRUCTION AND LIFECYCLE ///

    public PageCache(Dispatcher scheduler, int capacity, int maxKeyLength)
    {
        this.pages = JsonMapImpl.newEmpty();
        this.listeners = Collections.synchronizedList(new ArrayList<PageListener>());
        this.scheduler = scheduler;
        // Clamped to at least 1 so a zero or negative capacity still allows one entry, e.g.
        // capacity 0 becomes 1.
        this.capacity = Math.max(1, capacity);
        // Clamped to at least 1 so truncation always leaves at least one character of a non-blank
        // key.
        this.maxKeyLength = Math.max(1, maxKeyLength);
    }

    /**
     * Creates a page cache with a fixed capacity and max key length
     *
     * @param scheduler Main thread scheduler
     * @param capacity Capacity of the cache
     * @param maxKeyLength Maximum length of keys
     * @return A new page cache
     */
    public static PageStore create(Dispatcher scheduler, int capacity, int maxKeyLength)
    {
        return new PageCache(scheduler, capacity, maxKeyLength);
    }

    /// PUBLIC METHODS ///

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized JsonMap getPages()
    {
        // Returns a copy so callers cannot change the cache outside its lock.
        return pages.copy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addListener(PageListener listener)
    {
        // Removing first keeps each listener registered once; re-adding an existing listener moves
        // it to the end of the notification order.
        listeners.remove(listener);
        listeners.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setPages(JsonMap pages)
    {
        // Replaces every entry and raises no listener events, and the capacity limit is not
        // applied to the new pages.
        this.pages.clear();
        this.pages.putAll(pages);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean hasPages()
    {
        return pages.length() > 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean putPage(String key, JsonValue value)
    {
        // Null, explicit JSON null and invalid values are refused before normalize, which assumes
        // a non-null value.
        if (Strings.isBlank(key) || value == null || value.isNull() || !value.isValid())
        {
            // Never cache blank/empty values
            return false;
        }

        // Trim the key
        key = Strings.truncate(key, maxKeyLength);

        // Ensure that the value is valid for the cache
        value = normalize(value);

        // normalize returns null for empty strings, empty objects or arrays and unsupported types.
        if (value == null)
        {
            // We don't allow blank pages in the cache
            return false;
        }

        // Storing an equal value again reports false and notifies no one.
        if (pages.valueEquals(key, value))
        {
            // Nothing to change here
            return false;
        }

        // Not already cached, check if cache is full and key does not already exist
        if (pages.length() >= capacity
            && !pages.hasKey(key))
        {
            // Cache is full so skip caching
            return false;
        }

        // Cache the page in memory
        pages.putValue(key, value);

        // Listeners are notified while this lock is still held, but the callbacks themselves run
        // later on the main thread.
        notifyListeners(true, key);

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized JsonValue getPage(String key)
    {
        return pages.getValue(key, false);
    }

    /// HELPER METHODS ///

    /**
     * Converts the given value into a valid cache value
     *
     * @param value JSON value to convert
     * @return The value to cache, or {@code null} if the value cannot be cached
     */
    public final JsonValue normalize(JsonValue value)
    {
        // Only non-empty strings, non-empty JSON objects/arrays, ints and longs are allowed
        switch (value.getType())
        {
            case String:
                // String values are truncated with the key limit, so a 300 character string with a
                // limit of 100 is cached as its first 100 characters.
                String s = Strings.truncate(value.optString(), maxKeyLength);

                if (Strings.isBlank(s))
                {
                    return null;
                }

                // Wrap the truncated string in a new value
                return ObjectValue.ofString(s);
            case JsonObject:
                if (value.optObject().length() == 0)
                {
                    return null;
                }

                break;
            case JsonArray:
                if (value.optArray().length() == 0)
                {
                    return null;
                }

                break;
            case Int:
            case Long:
                break;
            // Booleans, floating point numbers and every other type are refused.
            default:
                return null;
        }

        return value;
    }

    /**
     * Notifies all listeners that the pages map was modified
     *
     * @param added {@code true} when added and {@code false} when removed
     */
    public final void notifyListeners(boolean added, final String key)
    {
        // Iterating a copy lets listeners be added while the posted task runs without a concurrent
        // modification.
        final List<PageListener> snapshot = Converters.copyList(listeners);

        if (snapshot.isEmpty())
        {
            return;
        }

        scheduler.postToMain(new Runnable() {

            @Override
            public void run()
            {
                // Notify event listeners
                for (PageListener listener : snapshot)
                {
                    if (added)
                    {
                        listener.onPageAdded(PageCache.this, key);
                    }
                    else
                    {
                        listener.onPageRemoved(PageCache.this, key);
                    }
                }
            }
        });
    }
}
