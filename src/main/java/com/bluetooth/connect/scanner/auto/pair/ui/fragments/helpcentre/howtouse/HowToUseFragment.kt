/*
 * Shows a list of help strings in a RecyclerView. The view is inflated from a fixed layout.
 * HowToUseViewModel's manualDevices list is then observed, and each list it posts is handed to the
 * adapter.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.helpcentre.howtouse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.adapters.HowToUseAdapter
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.BaseFragment

class HowToUseFragment : BaseFragment() {

    lateinit var recyclerView: RecyclerView
    var adapter: HowToUseAdapter? = null
    private val viewModel: HowToUseViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_how_to_use,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recycler_view)

        // When mActivity is null the adapter stays null, so the observer below still runs but
        // submitList is skipped and nothing is shown.
        adapter = mActivity?.let { HowToUseAdapter(it) }
        recyclerView.adapter = adapter
        // Observing with viewLifecycleOwner ties the subscription to the view, so it is removed
        // when the view is destroyed, and a newly created view receives the last posted list
        // again.
        viewModel.manualDevices.observe(viewLifecycleOwner)
        {
            adapter?.submitList(it)
        }
    }

}
