/*
 * Acts as a function chosen by a. Value 0 builds a SavedStateViewModel on a SavedStateHandle made
 * from CreationExtras, 1 and 2 return the destination's parent c or null, and any other value
 * returns b_3.e.
 */
package androidx.navigation.internal

import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavDestination

class b(@JvmField val a: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        return when (a) {
            0 -> {
                val extras = arg as CreationExtras
                val owner = extras.createSavedStateHandle()
                NavBackStackEntryImpl.SavedStateViewModel(owner)
            }
            1 -> {
                val dest = arg as NavDestination
                val parent = dest.c
                // The parent is returned only when its g.c equals the destination's b_3.e, so a
                // missing parent or a mismatch yields null.
                parent?.takeIf { p -> p.g.c == dest.b_3.e }
            }
            2 -> {
                val dest = arg as NavDestination
                val parent = dest.c
                parent?.takeIf { p -> p.g.c == dest.b_3.e }
            }
            else -> {
                val dest = arg as NavDestination
                dest.b_3.e
            }
        }
    }
}
