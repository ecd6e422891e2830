package com.minovex.color.common.event;

/**
 * Posted when queued downloads were paused because the network changed.
 */
public class DownloadPauseEvent {
}
