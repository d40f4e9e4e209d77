/*
 * Callback that sets flag a and passes the entry's b, bundle e, the entry and the slice of b
 * ending at it to d.a, with c marking where the next slice starts.
 */
package androidx.navigation.internal

import android.os.Bundle
import androidx.navigation.NavBackStackEntry
import kotlin.jvm.internal.Ref

class f_2(
    @JvmField val a: Ref.BooleanRef,
    @JvmField val b: ArrayList<NavBackStackEntry>,
    @JvmField val c: Ref.IntRef,
    @JvmField val d: NavControllerImpl,
    @JvmField val e: Bundle?
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        val entry = arg as NavBackStackEntry
        a.element = true
        val idx = b.indexOf(entry)
        val chunk = if (idx != -1) {
            // For example, b = [A, B, C, D], c = 0 and entry C give idx 2, slice [A, B, C] and c =
            // 3, so entry D then gets [D]. An entry not in b gets an empty slice and leaves c
            // unchanged.
            b.subList(c.element, idx + 1)
                .also { c.element = idx + 1 }
        } else {
            emptyList()
        }
        val dest = entry.b
        d.a(dest, e, entry, chunk)
        return Unit
    }
}
