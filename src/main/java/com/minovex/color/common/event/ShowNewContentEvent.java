package com.minovex.color.common.event;

/**
 * Asks the main screen to show the new content.
 */
public class ShowNewContentEvent {
}
