/*
 * Integer resource identifiers for four string entries, kept as static fields in a nested class
 * named after the resource type.
 */
package com.example.smartposplugin;

public final class AppResourceIds {
    private AppResourceIds() {
    }

    public static final class string {
        public static int android_root_pin_failure = 2131623964;
        public static int android_root_pin_label = 2131623965;
        public static int android_root_pin_notice = 2131623966;
        public static int android_root_pin_submit = 2131623967;

        private string() {
        }
    }
}
