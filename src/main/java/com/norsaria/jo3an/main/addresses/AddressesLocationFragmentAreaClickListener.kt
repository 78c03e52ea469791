package com.norsaria.jo3an.main.addresses

import android.view.View

/**
 * Set on the area row once the server recognises the area, so a tap no longer opens the manual
 * area picker.
 */
object AddressesLocationFragmentAreaClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
