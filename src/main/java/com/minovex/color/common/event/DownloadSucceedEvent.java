package com.minovex.color.common.event;

/**
 * Posted when an item has been fully downloaded for offline use.
 */
public class DownloadSucceedEvent {
}
