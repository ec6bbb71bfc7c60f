// Stand-in for the obfuscated WebSocket type okhttp3.F_2 that app.dispatch.MultiTaskHandler's closing step takes.
package okhttp3;

public interface F_2 {
}
