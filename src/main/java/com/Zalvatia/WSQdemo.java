/*
 * Exposes one native encoder over image bytes. The static block loads its library when the class
 * is first initialised, before any native call runs.
 */
package com.Zalvatia;

public abstract class WSQdemo {

    static {
        System.loadLibrary("WSQ_library_android");
    }

    public static native byte[] WSQ_encode_stream(byte[] bmpImage, int width, int height,
                                                  double ratio, int bitsPerPixel,
                                                  String comment);
}
