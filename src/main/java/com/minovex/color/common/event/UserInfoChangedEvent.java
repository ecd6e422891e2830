package com.minovex.color.common.event;

/**
 * Posted when the logged-in user's info has changed.
 */
public class UserInfoChangedEvent {
}
