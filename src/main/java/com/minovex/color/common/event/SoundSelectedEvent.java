package com.minovex.color.common.event;

/**
 * Posted when a background sound was picked; position is its index in the sound list.
 */
public class SoundSelectedEvent {
    public int position;

    public SoundSelectedEvent(int position) {
        this.position = position;
    }
}
