/*
 * Click listener singleton whose onClick ignores every click and does nothing.
 */
package com.norsaria.jo3an.main.home

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // nothing to do
    }
}
