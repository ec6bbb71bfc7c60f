package com.allavio.tspl.printer;

/**
 * The Java charset for a TSPL code page id.
 */
class PublicFunction {
    /**
     * "Default" and "Chinese Simplified" are GBK, DOS pages such as "437" are Cp437, Windows pages
     * such as "1252" are windows-1252, "8859-1" is ISO-8859-1; any other id (such as "UTF-8") is
     * taken as a charset name itself.
     */
    static String getLanguageEncode(String codePageId) {
        if (codePageId.equals("Default") || codePageId.equals("Chinese Simplified")) {
            return "GBK";
        }
        if (codePageId.matches("\\d{3}")) {
            return "Cp" + codePageId;
        }
        if (codePageId.matches("12\\d\\d")) {
            return "windows-" + codePageId;
        }
        if (codePageId.startsWith("8859-")) {
            return "ISO-" + codePageId;
        }
        return codePageId;
    }
}
