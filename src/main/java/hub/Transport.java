package hub;

import java.nio.ByteBuffer;

import rx.Completable;

/**
 * Carries the framed messages of one session to and from the server.
 */
public interface Transport {
    /** Connects to the URL; completes once open. */
    Completable start(String url);

    Completable send(ByteBuffer message);

    /** Closes; completes once closed. */
    Completable stop();
}
