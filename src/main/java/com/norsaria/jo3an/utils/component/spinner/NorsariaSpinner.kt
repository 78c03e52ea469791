package com.norsaria.jo3an.utils.component.spinner

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

/**
 * Binds a spinner whose adapter holds a hint at position 0. The callback gets positions counted
 * after the hint, and is not called while the hint is selected.
 */
class NorsariaSpinner(spinner: Spinner, adapter: NorsariaSpinnerAdapter, callback: Callback) {

    interface Callback {
        fun onItemSelected(position: Int)
    }

    init {
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position > 0) callback.onItemSelected(position - 1)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }
}
