/*
 * Keeps a thread-safe, duplicate-free stack of at most capacity elements, with the newest element
 * at the front of the deque. Each public method locks on the instance, so the check, evict and
 * insert steps in push and the copy in snapshot never interleave with other calls. When serialized
 * with Gson, the element deque is named "list" and the limit is named "size".
 */
package com.garviria.renrenex.util.structure;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class FixedSizeStack<T> {
    @SerializedName("list")
    private final Deque<T> items = new ArrayDeque<>();

    @SerializedName("size")
    private final int capacity;
    /**
     * Chooses which end push evicts from when the stack is full; with any value other than 1 or 2
     * nothing is evicted, so the deque can grow past capacity.
     */
    private final int overflowPolicy;

    public FixedSizeStack(int capacity) {
        this(capacity, 1);
    }

    public FixedSizeStack(int capacity, int overflowPolicy) {
        this.capacity = capacity;
        this.overflowPolicy = overflowPolicy;
    }

    /**
     * Returns a detached copy ordered newest to oldest, so callers can iterate over it without
     * holding the lock.
     */
    public List<T> snapshot() {
        synchronized (this) {
            List<T> copyList = new ArrayList<>();
            copyList.addAll(items);
            return copyList;
        }
    }

    /**
     * Add an element.
     */
    public void push(T element) {
        synchronized (this) {
            // An equal element already present is moved to the front instead of being stored
            // twice, and because the size drops first, re-pushing it never evicts anything:
            // capacity 3 holding [c, b, a] becomes [a, c, b] after push(a).
            if (items.contains(element)) {
                items.remove(element);
            }

            if (items.size() == capacity) {
                // Policy 1 drops the oldest item, policy 2 drops the most recently pushed one
                switch (overflowPolicy) {
                    case 2:
                        items.removeFirst();
                        break;
                    case 1:
                        items.removeLast();
                        break;
                }
            }

            items.push(element);
        }
    }

    public boolean remove(T item) {
        synchronized (this) {
            if (items.contains(item)) {
                items.remove(item);
                return true;
            }
        }
        return false;
    }

    public void clear() {
        synchronized (this) {
            while (!items.isEmpty()) {
                items.remove();
            }
        }
    }
}
