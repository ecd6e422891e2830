package com.minovex.color.common.event;

/**
 * Tells banners which one keeps auto scrolling: the one whose position matches.
 */
public class BannerEvent {
    public int position;

    public BannerEvent(int position) {
        this.position = position;
    }
}
