/*
 * Shared click listener with an empty handler, so clicks do nothing.
 */
package com.norsaria.jo3an.main.restaurants.restaurant

import android.view.View

object InitViewsClick9 : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
