/*
 * Seven font size choices, ordered from Size_16 up to Size_96.
 */
package app.printer;

public enum FontSize {
    Size_16,
    Size_24,
    Size_32,
    Size_48,
    Size_64,
    Size_72,
    Size_96
}
