package com.allavio.tspl.printer;

/**
 * LZO compression for BITMAP mode 16: the LZO1X format (as lzo1x_1_compress writes it), which the
 * printer unpacks with the LZO1X decompressor.
 */
class LZO_Compress {

    static class LZOCompress {
        private static final int HASH_BITS = 14;
        /** The farthest back an LZO1X match may point. */
        private static final int MAX_OFFSET = 0xBFFF;

        /**
         * Compresses in[0, inLen) into out, which should hold inLen + inLen / 16 + 67 bytes, and
         * puts the compressed length into outLen[0]. work is not needed. Returns 0 (done).
         */
        int lzoCompressData(byte[] in, int inLen, byte[] out, int[] outLen, byte[] work) {
            int[] last = new int[1 << HASH_BITS];
            int op = 0;
            int literalStart = 0;
            // The first match is looked for from the fifth byte on, so that a literal run of at
            // least four bytes comes first (shorter runs are kept in the previous match's code).
            int ip = 4;
            while (ip + 4 <= inLen) {
                int word = read32(in, ip);
                int slot = (word * 0x1E35A7BD) >>> (32 - HASH_BITS);
                int candidate = last[slot] - 1;
                last[slot] = ip + 1;
                if (candidate < 0 || ip - candidate > MAX_OFFSET || read32(in, candidate) != word) {
                    ip++;
                    continue;
                }
                int length = 4;
                while (ip + length < inLen && in[candidate + length] == in[ip + length]) {
                    length++;
                }
                op = literals(in, literalStart, ip - literalStart, out, op);
                op = match(ip - candidate, length, out, op);
                ip += length;
                literalStart = ip;
            }
            op = literals(in, literalStart, inLen - literalStart, out, op);
            // End of stream: a far match with distance 16384 and no length.
            out[op++] = 0x11;
            out[op++] = 0;
            out[op++] = 0;
            outLen[0] = op;
            return 0;
        }

        private static int read32(byte[] b, int i) {
            return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
        }

        private static int literals(byte[] in, int start, int count, byte[] out, int op) {
            if (count == 0) {
                return op;
            }
            if (op == 0 && count <= 238) {
                out[op++] = (byte) (17 + count);
            } else if (count <= 3) {
                // Up to three literals go into the low bits of the previous match's first offset byte.
                out[op - 2] |= (byte) count;
            } else if (count <= 18) {
                out[op++] = (byte) (count - 3);
            } else {
                out[op++] = 0;
                op = extraLength(count - 18, out, op);
            }
            System.arraycopy(in, start, out, op, count);
            return op + count;
        }

        private static int match(int distance, int length, byte[] out, int op) {
            if (length <= 8 && distance <= 0x0800) {
                int d = distance - 1;
                out[op++] = (byte) ((length - 1) << 5 | (d & 7) << 2);
                out[op++] = (byte) (d >> 3);
                return op;
            }
            int d;
            if (distance <= 0x4000) {
                d = distance - 1;
                if (length <= 33) {
                    out[op++] = (byte) (0x20 | (length - 2));
                } else {
                    out[op++] = 0x20;
                    op = extraLength(length - 33, out, op);
                }
            } else {
                d = distance - 0x4000;
                int high = (d >> 11) & 8;
                if (length <= 9) {
                    out[op++] = (byte) (0x10 | high | (length - 2));
                } else {
                    out[op++] = (byte) (0x10 | high);
                    op = extraLength(length - 9, out, op);
                }
            }
            out[op++] = (byte) (d << 2);
            out[op++] = (byte) (d >> 6);
            return op;
        }

        /** A length beyond what the code holds: a zero byte for each 255, then the rest. */
        private static int extraLength(int extra, byte[] out, int op) {
            while (extra > 255) {
                extra -= 255;
                out[op++] = 0;
            }
            out[op++] = (byte) extra;
            return op;
        }
    }
}
