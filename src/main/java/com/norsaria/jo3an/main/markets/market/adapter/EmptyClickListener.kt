/*
 * Click listener whose onClick does nothing.
 */
package com.norsaria.jo3an.main.markets.market.adapter

import android.view.View

internal object EmptyClickListener:View.OnClickListener{
    override fun onClick(v: View?) {

    }
}
