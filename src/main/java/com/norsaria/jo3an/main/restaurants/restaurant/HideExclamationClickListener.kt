/*
 * Click handler that animates the fragment's exclamation panel out, then sets it to GONE in the
 * callback passed to animateGone.
 */
package com.norsaria.jo3an.main.restaurants.restaurant

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.norsaria.jo3an.R
import com.norsaria.jo3an.utils.animateGone

class HideExclamationClickListener(private val fragment: RestaurantFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        animateGone(fragment.root.findViewById<ConstraintLayout>(R.id.exclamation)) {
            // The panel is looked up again inside the callback rather than reused from the outer
            // call.
            fragment.root.findViewById<ConstraintLayout>(R.id.exclamation).visibility = View.GONE
        }
    }
}
