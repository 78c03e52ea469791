/*
 * Handles the send reply: an exact, case-sensitive "success" message clears the saved FCMTOKEN
 * entry in Hawk, and the subscription in the shared reference is disposed either way.
 */
package com.norsaria.jo3an.main.home

import com.norsaria.jo3an.api.base.MainReplay
import com.orhanobut.hawk.Hawk

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class SendNotificationSuccessConsumer(private val disposable: Ref.ObjectRef<*>): Consumer<MainReplay> {
    override fun accept(it: MainReplay) {
        if (it.message.equals("success", false)) {
            Hawk.put("FCMTOKEN", "")
        }
        (disposable.element as Disposable?)?.dispose()
    }
}
