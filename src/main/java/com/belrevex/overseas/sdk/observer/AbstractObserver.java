package com.belrevex.overseas.sdk.observer;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * One event-report channel: filters and renames an event's arguments, then sends it.
 */
public abstract class AbstractObserver {

    protected abstract String getChannelName();

    protected abstract boolean hasEventArg(String eventName, String argName);

    protected abstract String convertEventArgName(String oldName);

    protected abstract void reportEvent(String eventName, TreeMap<String, String> args);

    protected abstract boolean isSdkEvent(String eventName);

    protected abstract void putExtraData(String eventName, TreeMap<String, String> args);

    /**
     * Called by Subject.report: keeps the allowed arguments under their channel names, adds the
     * channel's extra data and sends the event under its channel name.
     */
    public void update(String eventName, TreeMap<String, String> args) {
        TreeMap<String, String> eventArgs = new TreeMap<>();
        for (Map.Entry<String, String> entry : args.entrySet()) {
            if (hasEventArg(eventName, entry.getKey())) {
                eventArgs.put(convertEventArgName(entry.getKey()), entry.getValue());
            }
        }
        putExtraData(eventName, eventArgs);
        String channelEventName = convertEventArgName(eventName);
        Log.i("AbstractObserver", getChannelName() + (isSdkEvent(eventName) ? " sdk event " : " event ")
                + channelEventName + " " + eventArgs);
        reportEvent(channelEventName, eventArgs);
    }
}
