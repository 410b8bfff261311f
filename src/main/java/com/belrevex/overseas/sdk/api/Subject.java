/*
 * Passes each reported event to every registered observer, in the order they were added.
 */
package com.belrevex.overseas.sdk.api;

import com.belrevex.overseas.sdk.observer.AbstractObserver;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event reporter that hands every reported event to its registered observers.
 */
public class Subject {
    /**
     * A copy-on-write list, so an observer added during a report does not disturb the loop already
     * running.
     */
    private final List<AbstractObserver> observers = new CopyOnWriteArrayList<>();

    public void addObserver(AbstractObserver observer) {
        // An observer equal to one already registered is ignored.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void report(String eventName, TreeMap<String, String> args) {
        for (AbstractObserver observer : observers) {
            // Each observer gets its own copy of args, or an empty map when args is null.
            observer.update(eventName, args == null ? new TreeMap<String, String>() : new TreeMap<>(args));
        }
    }
}
