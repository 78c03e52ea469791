/*
 * Handles a failed area lookup by ending the lookup subscription, swapping the progress bar back
 * for the location text and showing the noInternet message.
 */
package com.norsaria.jo3an.main.addresses

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.utils.showToast
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class AddressesLocationFragmentAreaErrorConsumer(val getAreaInformationDisposable: Ref.ObjectRef<Disposable?>,val owner :AddressesLocationCameraIdleListener): Consumer<Throwable> {
    override fun accept(error: Throwable) {
        // Ref.ObjectRef lets the Disposable be set after this consumer is built; a null element is
        // skipped.
        getAreaInformationDisposable.element?.dispose()
        owner.owner.owner.root.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        owner.owner.owner.root.findViewById<TextView>(R.id.myLocation).visibility = View.VISIBLE
        // The same message is shown whatever the type of the error.
        owner.owner.owner.mainActivity.showToast(owner.owner.owner.resources.getString(R.string.noInternet))
    }
}
