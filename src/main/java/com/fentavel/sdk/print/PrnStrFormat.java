/*
 * Text layout settings for the print bitmap, read through getters. Alignment is the only one with
 * a setter, so every other value keeps its default here.
 */
package com.fentavel.sdk.print;

import android.content.res.AssetManager;
import android.text.Layout;

/** How a string is laid out on the print bitmap. The defaults print plain left-aligned text. */
public class PrnStrFormat {
    private int textSize = 24;
    private boolean underline = false;
    private float textScaleX = 1.0f;
    private PrnTextFont font = PrnTextFont.DEFAULT;
    private PrnTextStyle style = PrnTextStyle.NORMAL;
    /**
     * am and path stay null, so only the non-custom fonts have a source here.
     */
    private AssetManager am;
    private String path;
    private float letterSpacing = 0f;
    private float lineSpacing = 1.0f;
    private Layout.Alignment ali = Layout.Alignment.ALIGN_NORMAL;

    public int getTextSize() {
        return textSize;
    }

    public boolean isUnderline() {
        return underline;
    }

    public float getTextScaleX() {
        return textScaleX;
    }

    public PrnTextFont getFont() {
        return font;
    }

    public PrnTextStyle getStyle() {
        return style;
    }

    public AssetManager getAm() {
        return am;
    }

    public String getPath() {
        return path;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public Layout.Alignment getAli() {
        return ali;
    }

    /**
     * The only setter; ALIGN_CENTER centres the text and ALIGN_OPPOSITE moves it to the right edge
     * for left-to-right text.
     */
    public void setAli(Layout.Alignment ali) {
        this.ali = ali;
    }
}
