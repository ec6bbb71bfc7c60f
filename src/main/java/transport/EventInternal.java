/*
 * Record of one transport event with final fields: name, optional code, payload, wall and uptime
 * timestamps, and a string metadata map. getMetadata and getMetadataInt read the map and treat a
 * missing key as an empty string or zero. toBuilder copies the fields into an EventInternalBuilder
 * with a new HashMap, so changes to the builder's map do not reach this event. equals, hashCode
 * and toString cover all six fields.
 */
package transport;

import java.util.HashMap;
import java.util.Map;

import builders.EventInternalBuilder;

public final class EventInternal {

    public final String transportName;
    public final Integer code;
    public final EncodedPayload encodedPayload;
    public final long eventMillis;
    public final long uptimeMillis;
    /**
     * Values are cast to String when read, so the map must hold only String values.
     */
    public final Map autoMetadata;

    public EventInternal(
            String transportName,
            Integer code,
            EncodedPayload encodedPayload,
            long eventMillis,
            long uptimeMillis,
            HashMap autoMetadata) {
        this.transportName = transportName;
        this.code = code;
        this.encodedPayload = encodedPayload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        // The map is stored as given, not copied, so later changes made by the caller show
        // through.
        this.autoMetadata = autoMetadata;
    }

    /**
     * @return the metadata value stored under the key, or an empty string if there is none.
     */
    public String getMetadata(String key) {
        String value = (String) autoMetadata.get(key);
        return value == null ? "" : value;
    }

    public int getMetadataInt(String key) {
        String value = (String) autoMetadata.get(key);
        // A present value must parse as a decimal int: "42" gives 42, and a non-numeric value
        // throws NumberFormatException.
        return value == null ? 0 : Integer.valueOf(value).intValue();
    }

    public EventInternalBuilder toBuilder() {
        EventInternalBuilder builder = new EventInternalBuilder();
        String transportName = this.transportName;
        // transportName and encodedPayload are required, and a null throws NullPointerException
        // naming the field; code may be null.
        if (transportName == null) {
            throw new NullPointerException("Null transportName");
        }
        builder.transportName = transportName;
        builder.code = this.code;
        EncodedPayload encodedPayload = this.encodedPayload;
        if (encodedPayload == null) {
            throw new NullPointerException("Null encodedPayload");
        }
        builder.encodedPayload = encodedPayload;
        builder.eventMillis = this.eventMillis;
        builder.uptimeMillis = this.uptimeMillis;
        builder.autoMetadata = new HashMap(this.autoMetadata);
        return builder;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof EventInternal) {
            EventInternal that = (EventInternal) o;
            // code is the only field compared null-safely; equals and hashCode expect every other
            // field to be non-null.
            return (this.transportName.equals(that.transportName))
                    && ((this.code == null) ? (that.code == null) : this.code.equals(that.code))
                    && (this.encodedPayload.equals(that.encodedPayload))
                    && (this.eventMillis == that.eventMillis)
                    && (this.uptimeMillis == that.uptimeMillis)
                    && (this.autoMetadata.equals(that.autoMetadata));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is mixed in turn by multiplying by 1000003 and then XOR-ing in its hash. A
        // null code contributes 0, and each long is folded by XOR-ing its high half into its low
        // half before the compound assignment narrows it to int.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= transportName.hashCode();
        h$ *= 1000003;
        h$ ^= (code == null) ? 0 : code.hashCode();
        h$ *= 1000003;
        h$ ^= encodedPayload.hashCode();
        h$ *= 1000003;
        h$ ^= (eventMillis >>> 32) ^ eventMillis;
        h$ *= 1000003;
        h$ ^= (uptimeMillis >>> 32) ^ uptimeMillis;
        h$ *= 1000003;
        h$ ^= autoMetadata.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "EventInternal{"
                + "transportName=" + transportName
                + ", "
                + "code=" + code
                + ", "
                + "encodedPayload=" + encodedPayload
                + ", "
                + "eventMillis=" + eventMillis
                + ", "
                + "uptimeMillis=" + uptimeMillis
                + ", "
                + "autoMetadata=" + autoMetadata
                + "}";
    }
}
