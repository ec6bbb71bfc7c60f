package com.allavio.tspl.printer;

/**
 * LZO data for BITMAP mode 16 in the LZO1X format, which the printer unpacks with the LZO1X
 * decompressor: the input as one run of literals (nothing is matched), then the end marker.
 */
class LZO_Compress {

    static class LZOCompress {

        /**
         * Writes in[0, inLen) into out, which should hold inLen + inLen / 255 + 5 bytes, and puts
         * the length written into outLen[0]. work is not needed. Returns 0 (done).
         */
        int lzoCompressData(byte[] in, int inLen, byte[] out, int[] outLen, byte[] work) {
            int op = 0;
            if (inLen > 238) {
                // 18 + n literals: a zero, then n as a zero byte for each 255 and the rest.
                out[op++] = 0;
                int extra = inLen - 18;
                for (; extra > 255; extra -= 255) {
                    out[op++] = 0;
                }
                out[op++] = (byte) extra;
            } else if (inLen > 0) {
                // At the start of the stream, 17 + n is a run of n literals.
                out[op++] = (byte) (17 + inLen);
            }
            System.arraycopy(in, 0, out, op, inLen);
            op += inLen;
            // End of stream: a far match with distance 16384 and no length.
            out[op++] = 0x11;
            out[op++] = 0;
            out[op++] = 0;
            outLen[0] = op;
            return 0;
        }
    }
}
