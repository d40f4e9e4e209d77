/*
 * Predicate on a String key that is true when the key is absent from b.b(), and both values of a
 * run the same check.
 */
package androidx.navigation.internal

import androidx.navigation.NavDeepLink

class g(
    @JvmField val b: NavDeepLink,
    @JvmField val a: Int
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        val key = arg as String
        return when (a) {
            0 -> {
                key !in b.b()
            }
            else -> {
                key !in b.b()
            }
        }
    }
}
