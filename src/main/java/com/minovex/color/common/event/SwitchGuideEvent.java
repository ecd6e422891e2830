package com.minovex.color.common.event;

/**
 * Asks the guide pager to show the page at position.
 */
public class SwitchGuideEvent {
    public int position;

    public SwitchGuideEvent(int position) {
        this.position = position;
    }
}
