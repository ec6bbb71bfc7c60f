package hub;

/**
 * getType decides how sendMessage casts and logs each message.
 */
public abstract class HubMessage {
    public abstract MessageType getType();
}
