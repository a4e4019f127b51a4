package com.tracker.sdk.collections.core;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the newest items up to a fixed capacity; adding to a full queue drops the oldest.
 */
public final class BoundedQueue<T> {

    public final int capacity;
    public final ArrayDeque<T> items = new ArrayDeque<>();

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(T item) {
        // The oldest items are removed until there is room. The isEmpty check ends the loop when
        // capacity is zero or less; without it, removeFirst would throw.
        while (!items.isEmpty() && items.size() >= capacity) {
            items.removeFirst();
        }
        // A capacity of zero or less keeps nothing.
        if (capacity > 0) {
            items.addLast(item);
        }
    }

    /**
     * @return A copy of the items, oldest first
     */
    @NonNull
    public synchronized List<T> toList() {
        return new ArrayList<>(items);
    }
}
