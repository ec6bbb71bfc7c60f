// Stand-in for the repackaged event-transport library's event builder (outside code): the fields transport fills.
package builders;

import java.util.Map;

import transport.EncodedPayload;

public final class EventInternalBuilder {
    public String transportName;
    public Integer code;
    public EncodedPayload encodedPayload;
    public long eventMillis;
    public long uptimeMillis;
    public Map autoMetadata;
}
