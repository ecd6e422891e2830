package com.minovex.color.common.event;

/**
 * Posted when the "my meditation" course list has changed.
 */
public class MyMeditationListChangedEvent {
}
