/*
 * Single-constant enum that marks completion, and its text form is fixed.
 */
package app.notification;

public enum CompleteNotification {
    COMPLETE;

    @Override
    public final String toString() {
        return "NotificationLite.Complete";
    }
}
