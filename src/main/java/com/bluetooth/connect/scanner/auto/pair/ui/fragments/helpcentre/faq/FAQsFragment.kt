/*
 * Shows the FAQ list by inflating a layout that holds a RecyclerView and attaching a FAQAdapter to
 * it. The adapter receives whatever list FAQViewModel publishes, observed against the view
 * lifecycle.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.helpcentre.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.adapters.FAQAdapter
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.BaseFragment

class FAQsFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private var adapter: FAQAdapter? = null

    /**
     * viewModels() scopes the view model to this fragment, so the list loads once per fragment
     * instance and survives configuration changes.
     */
    private val viewModel: FAQViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_faqs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)

        // The adapter is created only while an activity is attached; otherwise it stays null and
        // submitted lists are dropped.
        adapter = activity?.let {
            FAQAdapter()
        }

        recyclerView.adapter = adapter


        // viewLifecycleOwner stops updates when the view is destroyed, and a re-created view
        // receives the already-loaded list again.
        viewModel.faqs.observe(viewLifecycleOwner) { faqs ->
            adapter?.submitList(faqs)
        }
    }
}
