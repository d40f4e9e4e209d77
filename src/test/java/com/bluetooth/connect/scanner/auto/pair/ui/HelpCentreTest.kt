/*
 * Opens HelpCentre through MainScreens.open and checks its two lists. In the FAQ tab, seven
 * questions keep exactly one answer visible. Among the how-to topics, the first row starts
 * HowToUseActivity with a hint that the next screen shows as its title. The RecyclerViews are
 * looked up inside waitFor because they may not exist yet. Both tests run the looper once more
 * afterwards so the rows are laid out before their view holders are read.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.started
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.waitFor
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.HelpCentre
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.HowToUseActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 12, the help centre: the FAQ tab's one open answer, and a how-to topic opening its step images. */
@RunWith(RobolectricTestRunner::class)
class HelpCentreTest {
    @Before
    fun setUp() = MainScreens.reset()

    /**
     * Fails with a null assertion if the row at that position has not been laid out yet.
     */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * isShown is true only when the answer and every one of its ancestors are visible.
     */
    private fun answerShown(list: RecyclerView, position: Int) = row(list, position).findViewById<View>(R.id.answerView).isShown

    @Test
    fun theFaqTabShowsTheQuestionsWithOneAnswerOpenAtATime() {
        val help = MainScreens.open(HelpCentre::class.java)
        help.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle()
        lateinit var faqs: RecyclerView
        // The lookup also stores the list in faqs, so the rest of the test uses the view that
        // passed the check.
        waitFor("the FAQs") { help.findViewById<RecyclerView?>(R.id.recyclerView)?.also { faqs = it }?.adapter?.itemCount == 7 }
        idle()
        assertEquals(help.getString(R.string.faq_question_1), row(faqs, 0).findViewById<TextView>(R.id.questionView).text)
        // The first answer starts open, and opening another one must close it.
        assertTrue(answerShown(faqs, 0))
        row(faqs, 1).findViewById<View>(R.id.arrowView).performClick()
        idle()
        assertTrue(answerShown(faqs, 1))
        assertFalse(answerShown(faqs, 0))
        help.findViewById<View>(R.id.back_bttn).performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun aHowToTopicOpensItsStepImages() {
        val help = MainScreens.open(HelpCentre::class.java)
        lateinit var topics: RecyclerView
        waitFor("the topics") { help.findViewById<RecyclerView?>(R.id.recycler_view)?.also { topics = it }?.adapter?.itemCount == 7 }
        idle()
        row(topics, 0).performClick()
        // started waits for the next Intent and passes over any permission request the screen made
        // first.
        val intent = started(help)
        assertEquals(help.getString(R.string.how_to_use_toast2), intent.getStringExtra("intentHint"))

        // The same Intent is reused so the hint reaches HowToUseActivity the way the tap sent it.
        val howTo = MainScreens.open(HowToUseActivity::class.java, intent)
        assertEquals(help.getString(R.string.how_to_use_toast2), howTo.findViewById<TextView>(R.id.toolbar_text).text)
        val steps = howTo.findViewById<RecyclerView>(R.id.howToUseRecyclerView)
        waitFor("the step images") { steps.adapter!!.itemCount == 3 }
    }
}
