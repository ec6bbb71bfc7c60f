/*
 * Horizontal placement for printed bitmaps; NONE, like START, gets zero offset.
 */
package app.printer;

public enum Alignment {
    START,
    CENTER,
    END,
    NONE
}
