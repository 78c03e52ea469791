/*
 * Reacts to any tap on the map by showing the controle bar and the content card and sending the
 * cl_fal_no_click motion layout back to its start state. The tapped position is not used.
 */
package com.norsaria.jo3an.main.addresses

import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.norsaria.jo3an.R

class AddressesLocationFragmentMapClickListener(val owner :AddressesLocationMapReadyCallback): GoogleMap.OnMapClickListener {
    override fun onMapClick(it: LatLng) {
        owner.owner.root.findViewById<LinearLayout>(R.id.controle).visibility = View.VISIBLE

        owner.owner.root.findViewById<CardView>(R.id.content).visibility = View.VISIBLE

        // transitionToStart animates to the start constraint set rather than jumping to it.
        owner.owner.root.findViewById<MotionLayout>(R.id.cl_fal_no_click).transitionToStart()
    }
}
