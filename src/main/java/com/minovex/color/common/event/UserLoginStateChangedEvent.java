package com.minovex.color.common.event;

/**
 * Posted when the user logs in or out.
 */
public class UserLoginStateChangedEvent {
}
