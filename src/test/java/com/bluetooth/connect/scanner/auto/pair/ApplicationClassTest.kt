/*
 * Checks that the application object Robolectric creates for the test is the same object that
 * ApplicationClass.INSTANCE holds.
 */
package com.bluetooth.connect.scanner.auto.pair

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApplicationClassTest {
    @Test
    fun manifestApplicationStartsAndPublishesItself() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, ApplicationClass.INSTANCE)
    }
}
