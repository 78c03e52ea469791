// Stand-in for Koi's view helpers (com.mcxiaoke.koi.ext): koi is not served by the registry.
package com.mcxiaoke.koi.ext

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/** A TextWatcher whose methods do nothing until overridden. */
abstract class KoiTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {}
}

fun View.onFocusChange(listener: (View, Boolean) -> Unit) {
    setOnFocusChangeListener { v, hasFocus -> listener(v, hasFocus) }
}
