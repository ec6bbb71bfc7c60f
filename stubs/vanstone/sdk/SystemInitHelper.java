// Stand-in for the Vanstone app SDK's system init calls (obfuscated): the SDK's context and its working directory.
package vanstone.sdk;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;


public class SystemInitHelper {
    /** Makes the SDK work through this context: binds its service when not bound through it yet. */
    public static void setContext(Context context) {
        VanstoneSdkApi api = VanstoneSdkApi.instance();
        if (api.context() != context.getApplicationContext() || api.printerHandler == null) {
            api.bind(context, null);
        }
    }

    /**
     * SystemInit_Api: the SDK's working directory, a NUL-terminated path. Throws while the SDK
     * service is not connected.
     */
    public static int setSystemDir(Context context, byte[] dir) {
        if (VanstoneSdkApi.instance().systemHandler == null) {
            throw new IllegalStateException("Vanstone SDK service is not connected");
        }
        int end = 0;
        while (end < dir.length && dir[end] != 0) end++;
        File directory = new File(new String(dir, 0, end, StandardCharsets.UTF_8));
        return directory.isDirectory() || directory.mkdirs() ? 0 : -1;
    }
}
