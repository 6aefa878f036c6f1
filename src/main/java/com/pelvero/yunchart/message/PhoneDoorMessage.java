/*
 * Carries a door device's message over the IM service, with fields set only by obtain.
 * DoorCallActivityTest expects the call screen to show a HEAT content only when it has the
 * value@verdict form.
 */
package com.pelvero.yunchart.message;

import io.rong.imlib.model.MessageContent;

/** 门禁设备发来的消息，如体温 state HEAT，content "36.5@正常" */
public class PhoneDoorMessage extends MessageContent {
    private String state;
    private String content;

    public static PhoneDoorMessage obtain(String state, String content) {
        PhoneDoorMessage message = new PhoneDoorMessage();
        message.state = state;
        message.content = content;
        return message;
    }

    public String getState() {
        return state;
    }

    public String getContent() {
        return content;
    }
}
