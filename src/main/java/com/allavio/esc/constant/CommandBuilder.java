package com.allavio.esc.constant;

import com.allavio.esc.utils.ByteUtil;

/**
 * Frames of the printer's parameter commands, in the layout com.allavio.tspl's PrinterTSPL uses:
 * a set is the command byte, the two-byte key, the payload length and the payload; a query is the
 * parameter's name.
 */
class CommandBuilder {
    static byte[] build(byte[] key, int command, byte[] payload) {
        return ByteUtil.mergeBytes(new byte[]{(byte) command}, key, new byte[]{(byte) payload.length}, payload);
    }

    static byte[] buildQuery(String name) {
        return name.getBytes();
    }
}
