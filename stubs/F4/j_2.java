// Stand-in for the obfuscated type F4.j_2 that app.dispatch.MultiTaskHandler uses: a cluster renderer: its item info-window listener and its markers by item.
package F4;

public class j_2 {
    public interface ItemInfoWindowListener {
        void onClusterItemInfoWindowClick(D4.b_2 item);
    }

    public static final class MarkerCache {
        public final java.util.Map<Object, Object> b = new java.util.HashMap<>();
    }

    public ItemInfoWindowListener listener;
    public final MarkerCache markers = new MarkerCache();

    public static ItemInfoWindowListener i(j_2 renderer) {
        return renderer.listener;
    }

    public static MarkerCache k(j_2 renderer) {
        return renderer.markers;
    }
}
