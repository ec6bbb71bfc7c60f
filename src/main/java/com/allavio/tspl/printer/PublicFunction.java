package com.allavio.tspl.printer;

/**
 * The Java charset for a TSPL code page id.
 */
class PublicFunction {
    /** "Default" and "Chinese Simplified" are GBK; any other id is taken as a charset name. */
    static String getLanguageEncode(String codePageId) {
        return codePageId.equals("Default") || codePageId.equals("Chinese Simplified") ? "GBK" : codePageId;
    }
}
