/*
 * A callback that takes one value and whose accept may throw IOException.
 */
package consumer;

import java.io.IOException;

public interface Consumer<T> {
    void accept(T t) throws IOException;

}
