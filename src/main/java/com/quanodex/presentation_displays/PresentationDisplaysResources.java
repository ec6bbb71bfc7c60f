/*
 * Final class with no members; its private constructor blocks instances.
 */
package com.quanodex.presentation_displays;

public final class PresentationDisplaysResources {
    private PresentationDisplaysResources() {
    }
}
