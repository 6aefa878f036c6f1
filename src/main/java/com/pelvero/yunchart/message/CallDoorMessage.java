/*
 * Carries one door-call signal over the IM service, with fields set only through obtain. For a
 * CALL, content is the room to join and name is the door's name. CallDoorUtils picks its action
 * from state.
 */
package com.pelvero.yunchart.message;

import io.rong.imlib.model.MessageContent;

/** 门禁呼叫消息：state 为 CALL、RECEIVE、ANSWER、REJECT、HANGUP、OPEN */
public class CallDoorMessage extends MessageContent {
    private String state;
    private String name;
    private String content;

    public static CallDoorMessage obtain(String state, String name, String content) {
        CallDoorMessage message = new CallDoorMessage();
        message.state = state;
        message.name = name;
        message.content = content;
        return message;
    }

    public String getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
