/*
 * Carries a single store change: whether a resource was added or deleted, its ResType and its key,
 * as posted by LocalResManager.
 */
package com.module.store;

public class OnStoreResEvent {
    private EventType eventType;
    public LocalResManager.ResType resType;
    public String resKey;

    public OnStoreResEvent(EventType etype, LocalResManager.ResType rtype, String key) {
        this.eventType = etype;
        this.resType = rtype;
        this.resKey = key;
    }

    public EventType getEventType() {
        return eventType;
    }

    public enum EventType {
        ADD, DELETE, INDEX_CHANGE
    }
}
