/*
 * Click listener whose onClick ignores every event.
 */
package com.norsaria.jo3an.main.restaurants.restaurant

import android.view.View

object InitViewsClick1 : View.OnClickListener {
    override fun onClick(view: View?) {
    }

}
