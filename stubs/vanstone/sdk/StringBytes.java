// Stand-in for the Vanstone app SDK's string conversion (obfuscated): a string as the bytes the SDK takes, NULs kept.
package vanstone.sdk;

import java.nio.charset.StandardCharsets;

public class StringBytes {
    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
