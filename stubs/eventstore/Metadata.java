// Stand-in for the repackaged event-transport library's event metadata pair (outside code, obfuscated), as
// app.dispatch.MultiTaskHandler makes it.
package eventstore;

public final class Metadata {
    public final String name;
    public final String value;

    public Metadata(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
