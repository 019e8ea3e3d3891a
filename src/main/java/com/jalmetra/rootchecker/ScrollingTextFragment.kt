package com.jalmetra.rootchecker

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class ScrollingTextFragment : Fragment() {

    /**
     * The inflated tab3 layout must contain a TextView with id section_label, or setting its
     * movement method throws.
     */
    override fun onCreateView(
            inflater: LayoutInflater?, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val rootView = inflater!!.inflate(R.layout.tab3, container, false)
        val textView = rootView.findViewById<TextView>(R.id.section_label)
        // The movement method lets the label scroll its own text when it is taller than the view.
        textView.movementMethod = ScrollingMovementMethod()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
