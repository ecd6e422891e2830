package com.minovex.color.common.event;

/**
 * Posted when the share screen has finished.
 */
public class ShareFinishEvent {
}
