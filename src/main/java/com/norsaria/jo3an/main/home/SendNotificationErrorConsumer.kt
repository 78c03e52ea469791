/*
 * On a send error, disposes the subscription stored in the shared reference; a null element is
 * skipped.
 */
package com.norsaria.jo3an.main.home

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class SendNotificationErrorConsumer(private val disposable: Ref.ObjectRef<*>) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        (disposable.element as Disposable?)?.dispose()
    }
}
