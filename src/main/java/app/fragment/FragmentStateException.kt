/*
 * Abstract runtime exception that keeps a reference to the fragment it concerns, alongside its
 * message.
 */
package app.fragment

import androidx.fragment.app.Fragment

abstract class FragmentStateException(fragment: Fragment, message: String?) : RuntimeException(message) {
    val fragment: Fragment

    init {
        this.fragment = fragment
    }
}
