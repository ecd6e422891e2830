package com.minovex.color.common.event;

/**
 * Posted after a purchase (Google Play or WeChat Pay) has made the user VIP.
 */
public class BillingSucceedEvent {
}
