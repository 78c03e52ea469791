// Stand-in for the EvteTra SDK's NoProviderVm (com.evtetra.sdk.viewmodel): a sign-in service that cannot be reached here.
package com.evtetra.sdk.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The texts of the screen shown when no verification provider can be used. */
class NoProviderVm : ViewModel() {
    private val titleData = MutableLiveData<String>()
    private val messageData = MutableLiveData<String>()
    private val closeData = MutableLiveData<String>()

    val title: LiveData<String> = titleData
    val message: LiveData<String> = messageData
    val closeButtonText: LiveData<String> = closeData

    fun showTexts() {
        titleData.value = "Verification unavailable"
        messageData.value = "No verification provider can be reached on this device. Please sign in with your phone number."
        closeData.value = "Close"
    }
}
