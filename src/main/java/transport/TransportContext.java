/*
 * Value object that pairs a backend name, optional extras bytes and a priority. builder() returns
 * a t_2 that already has Priority.DEFAULT assigned.
 */
package transport;

import android.support.v4.media.session.t_2;
import android.util.Base64;

import support.StringBuilders;

import java.util.Arrays;

import event.Priority;

/**
 * Backend name, extras and priority that events are sent with.
 */
public final class TransportContext {

  public final String backendName;
  public final byte[] extras;
  public final Priority priority;

  public TransportContext(String backendName, byte[] extras, Priority priority) {
    this.backendName = backendName;
    this.extras = extras;
    this.priority = priority;
  }

  public static t_2 builder() {
    t_2 result = new t_2(21, false);
    Priority priority = Priority.DEFAULT;
    if (priority == null) {
      throw new NullPointerException("Null priority");
    }
    result.d = priority;
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TransportContext) {
      TransportContext that = (TransportContext) o;
      // extras are compared by content, so contexts whose separate arrays hold equal bytes are
      // equal, and two null arrays also match.
      return backendName.equals(that.backendName)
          && Arrays.equals(extras, that.extras)
          && priority.equals(that.priority);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode gives 0 for null extras, keeping the hash consistent with the content-based
    // equals.
    return ((backendName.hashCode() ^ 1000003) * 1000003 ^ Arrays.hashCode(extras)) * 1000003
        ^ priority.hashCode();
  }

  @Override
  public String toString() {
    byte[] extras = this.extras;
    // Null extras print as an empty string; otherwise the bytes are shown as Base64 with no line
    // breaks.
    String encodedExtras = extras == null ? "" : Base64.encodeToString(extras, Base64.NO_WRAP);
    return StringBuilders.appendBoth(
        new StringBuilder("TransportContext(").append(backendName).append(", ").append(priority).append(", "),
        encodedExtras,
        ")");
  }
}
