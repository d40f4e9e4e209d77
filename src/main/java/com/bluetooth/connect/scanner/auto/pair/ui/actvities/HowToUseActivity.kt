/*
 * Screen that shows how-to-use images for a topic. The topic comes from the "intentHint" extra and
 * is used both as the toolbar title and as the key passed to HowToUseDataViewModel. The
 * RecyclerView adapter starts empty and is refilled each time the view model's images LiveData
 * emits. A native ad is shown in ad_frame, and back presses go through the BaseActivity callback.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.adapters.OnboardingsAdapter
import com.bluetooth.connect.scanner.auto.pair.extensions.showNativeAd
import com.bluetooth.connect.scanner.auto.pair.ui.viewmodels.HowToUseDataViewModel
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper

class HowToUseActivity : BaseActivity(), View.OnClickListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbarText: TextView
    /**
     * The view model is scoped to this activity through viewModels(), yet fetchHowToUseImages is
     * called again on every onCreate.
     */
    private val viewModel: HowToUseDataViewModel by viewModels()
    private var hintText : String = ""
    private var prefHelper: PrefHelper? = null

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Sends the back button through the shared callback so it records and then finishes.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_bttn -> backPressCallback.handleOnBackPressed()
        }
    }

    private lateinit var adapter: OnboardingsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.how_to_use_activity)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            insets
        }

        try {
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
                true
        } catch (e: Exception) {
        }

        // With no "intentHint" extra, the topic falls back to the controller string resource, and
        // that string then serves as both the title and the fetch key.
        hintText = (intent?.getStringExtra("intentHint") ?: getString(R.string.controller)).toString()

        prefHelper = PrefHelper.getInstance(this)

        recyclerView = findViewById(R.id.howToUseRecyclerView)
        toolbarText = findViewById(R.id.toolbar_text)
        findViewById<ImageView>(R.id.back_bttn).setOnClickListener(this)

        toolbarText.text = hintText
        // The adapter is created with an empty list, so the list stays blank until the first
        // images value arrives.
        adapter = OnboardingsAdapter(this, arrayListOf(), R.layout.item_how_to_use_onboarding)
        recyclerView.adapter = adapter
        // The fetch can start before the observer is attached, because LiveData hands its latest
        // value to an observer once this activity is started.
        viewModel.fetchHowToUseImages(hintText)

        // Each emission is copied into a new ArrayList, and updateList receives that copy.
        viewModel.images.observe(this) { images ->
            adapter.updateList(ArrayList(images))
        }

        val frameLayout = findViewById<FrameLayout>(R.id.ad_frame)

        // The ad shows only when the helper exists and isNativeRestAllAdShow is true.
        showNativeAd(this@HowToUseActivity, frameLayout, prefHelper?.isNativeRestAllAdShow() == true, false, false)

    }

}
