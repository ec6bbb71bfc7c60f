// Stand-in for Q_2, an obfuscated class of the app's shrunk build: the small static helpers the app's classes call.
package androidx.datastore.preferences.protobuf;

public final class Q_2 {
    private Q_2() {
    }

    // #5 hub: a StringBuilder that starts with the text.
    public static StringBuilder n(String text) {
        return new StringBuilder(text);
    }
}
