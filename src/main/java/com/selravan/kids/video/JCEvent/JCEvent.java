package com.selravan.kids.video.JCEvent;

/**
 * Event of the video call client, posted on EventBus by JCManager.
 */
public class JCEvent {

    public enum EventType {
        LOGOUT, LOGIN, CLIENT_STATE_CHANGE, CALL_ADD, CALL_REMOVE, CONFERENCE_JOIN, CONFERENCE_LEAVE, Exit, CALL_UPDATE
    }

    private final EventType eventType;

    public JCEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
