// Stand-in for the EvteTra SDK's view helpers (com.evtetra.sdk.utils): a sign-in service that cannot be reached here.
package com.evtetra.sdk.utils

import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Shows each value of this LiveData in [view] while [owner] is active. */
fun LiveData<String>.bindText(owner: LifecycleOwner, view: TextView) {
    observe(owner) { view.text = it }
}
