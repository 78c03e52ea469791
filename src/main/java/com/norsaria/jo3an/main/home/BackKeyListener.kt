/*
 * Consumes the Back key, on both press and release, so the dialog never handles it; every other
 * key falls through.
 */
package com.norsaria.jo3an.main.home

import android.content.DialogInterface
import android.view.KeyEvent

object BackKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
