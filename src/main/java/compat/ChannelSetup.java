package compat;

/**
 * Called just before a notification channel is made (API 26+); there is nothing to set up first.
 */
public final class ChannelSetup {
    private ChannelSetup() {
    }

    public static void prepare() {
    }
}
