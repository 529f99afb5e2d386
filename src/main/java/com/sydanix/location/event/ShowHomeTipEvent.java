/*
 * Keeps one shared, field-less instance created at class load, so callers reuse it rather than
 * allocate a new event.
 */
package com.sydanix.location.event;

public class ShowHomeTipEvent {
    private static ShowHomeTipEvent showHomeTipEvent = new ShowHomeTipEvent();

    private ShowHomeTipEvent() {
    }

    public static ShowHomeTipEvent getShowHomeTipEvent() {
        return showHomeTipEvent;
    }
}
