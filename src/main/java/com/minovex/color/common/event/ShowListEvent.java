package com.minovex.color.common.event;

/**
 * Asks the main screen to select the tab at position; meditationTab (0 or 1) is the tab to show
 * inside the meditation page.
 */
public class ShowListEvent {
    public int position;
    public int meditationTab;

    public ShowListEvent(int position, int meditationTab) {
        this.position = position;
        this.meditationTab = meditationTab;
    }
}
