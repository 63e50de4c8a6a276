/*
 * Holds the companion banner of a playing ad as plain public fields, and prints the image, click
 * target, position and duration for logs.
 */
package ads;

/**
 * The companion (banner) of an ad playing on the screen: its image, where a tap leads, and how far
 * the ad has played (milliseconds).
 */
public class CompanionAd {
    public String imageUrl;
    public String clickThroughUrl;
    public long position;
    public long duration;

    @Override
    public String toString() {
        return String.format("CompanionAd{image=%s click=%s po=%d du=%d}", imageUrl, clickThroughUrl, position, duration);
    }
}
