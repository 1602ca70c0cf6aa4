package com.prineza.ar.bean;

/**
 * An RxBus event: receiver names who it is for ("ACT", "Opinion"), message is its payload.
 */
public class MessageEvent {
    private String receiver;
    private Object message;

    public MessageEvent(String receiver, Object message) {
        this.receiver = receiver;
        this.message = message;
    }

    public String getReceiver() {
        return receiver;
    }

    public Object getMessage() {
        return message;
    }
}
