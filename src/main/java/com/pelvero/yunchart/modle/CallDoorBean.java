/*
 * Event posted sticky on EventBus to tell the call screen that the door hung up.
 */
package com.pelvero.yunchart.modle;

public class CallDoorBean {
    private String close;

    public CallDoorBean(String close) {
        this.close = close;
    }

    public String getClose() {
        return close;
    }
}
