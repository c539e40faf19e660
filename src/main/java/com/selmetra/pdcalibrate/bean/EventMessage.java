/*
 * Immutable pair of tag and message; both are set once in the constructor and only read
 * afterwards.
 */
package com.selmetra.pdcalibrate.bean;

/**
 * EventBus 消息：tag 说明事件，message 携带内容
 */
public class EventMessage {

    private String tag;
    private String message;

    public EventMessage(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }
}
