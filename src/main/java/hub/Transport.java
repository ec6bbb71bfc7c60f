package hub;

import java.nio.ByteBuffer;

/**
 * Carries the framed messages of one session to and from the server.
 */
public interface Transport {
    /** Connects to the URL; completes once open. */
    P6.a_2 start(String url);

    P6.a_2 send(ByteBuffer message);

    /** Closes; completes once closed. */
    P6.a_2 stop();
}
