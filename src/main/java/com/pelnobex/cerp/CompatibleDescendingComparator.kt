/*
 * Sorts maps by their compatible flag with true before false, because right is compared against
 * left.
 */
package com.pelnobex.cerp

public class CompatibleDescendingComparator : Comparator<Map<String, Any?>?> {
    /**
     * Each map must be non-null and hold a non-null Boolean under compatible, or the cast throws.
     */
    override fun compare(left: Map<String, Any?>?, right: Map<String, Any?>?): Int = compareValues(right?.get("compatible") as Boolean, left?.get("compatible") as Boolean)
}
