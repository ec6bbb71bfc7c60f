// Stand-in for an obfuscated holder of outlined helper methods (string building) that several callers share.
package androidx.datastore.preferences.protobuf;

public final class Q_2 {
    private Q_2() {
    }

    // region #5 hub
    /** A StringBuilder that starts with the text. */
    public static StringBuilder n(String text) {
        return new StringBuilder(text);
    }
    // endregion #5
}
