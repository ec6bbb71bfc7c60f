// Stand-in for the Vanstone app SDK's string conversion (obfuscated w6): a string as the bytes the SDK takes, NULs kept.
package w6;

import java.nio.charset.StandardCharsets;

public class StringBytes {
    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
