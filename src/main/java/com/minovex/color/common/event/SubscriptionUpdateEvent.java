package com.minovex.color.common.event;

/**
 * Posted when the subscription sku list has been loaded or updated.
 */
public class SubscriptionUpdateEvent {
}
