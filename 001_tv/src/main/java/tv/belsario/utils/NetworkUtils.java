package tv.belsario.utils;

/**
 * Network access for the sender-test device, a seam that tests hand in their own instance through.
 * The device uses no member of it yet.
 */
public class NetworkUtils {
}
