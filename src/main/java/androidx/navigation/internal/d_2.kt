/*
 * Callback that, given a NavBackStackEntry, sets both shared flags a and b to true and then hands
 * the entry, the flag d and the state deque e to c.l.
 */
package androidx.navigation.internal

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavBackStackEntryState
import kotlin.jvm.internal.Ref

class d_2(
    @JvmField val a: Ref.BooleanRef,
    @JvmField val b: Ref.BooleanRef,
    @JvmField val c: NavControllerImpl,
    @JvmField val d: Boolean,
    @JvmField val e: ArrayDeque<NavBackStackEntryState>
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        val entry = arg as NavBackStackEntry
        a.element = true
        b.element = true
        c.l(entry, d, e)
        return Unit
    }
}
