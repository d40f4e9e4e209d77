/*
 * Callback that, given a NavBackStackEntry, sets the shared flag a to true and then passes
 * destination c, bundle d, that entry and an empty list to b.a.
 */
package androidx.navigation.internal

import android.os.Bundle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import kotlin.jvm.internal.Ref

class c_2(
    @JvmField val a: Ref.BooleanRef,
    @JvmField val b: NavControllerImpl,
    @JvmField val c: NavDestination,
    @JvmField val d: Bundle?
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        val entry = arg as NavBackStackEntry
        a.element = true
        b.a(c, d, entry, emptyList())
        return Unit
    }
}
