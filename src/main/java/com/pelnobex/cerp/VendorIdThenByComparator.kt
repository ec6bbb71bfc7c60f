/*
 * Wraps another comparator and breaks its ties by ascending vendorId.
 */
package com.pelnobex.cerp

public class VendorIdThenByComparator(private val comparator: Comparator<Map<String, Any?>?>) : Comparator<Map<String, Any?>?> {
    override fun compare(left: Map<String, Any?>?, right: Map<String, Any?>?): Int {
        val previous = comparator.compare(left, right)
        if (previous != 0) {
            return previous
        }
        // Only reached on a tie; both maps must hold a non-null Int vendorId, or the cast throws.
        return compareValues(left?.get("vendorId") as Int, right?.get("vendorId") as Int)
    }
}
