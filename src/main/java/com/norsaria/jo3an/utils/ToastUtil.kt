/*
 * Shows Toasty toasts styled by ToastableType: errors last briefly and the other types stay long.
 * initToastable sets Toasty's global configuration (tinted icons, asset font, text size 11, queued
 * toasts), so it must run before showToast for that styling to apply.
 */
package com.norsaria.jo3an.utils

import android.content.Context
import android.graphics.Typeface
import android.widget.Toast

import es.dmoral.toasty.Toasty

fun Context.showToast(
    message: String,
    toastType: ToastableType = ToastableType.Error
) {
    when (toastType) {
        ToastableType.Error -> Toasty.error(this, message, Toast.LENGTH_SHORT, true).show()
        ToastableType.Info -> Toasty.info(this, message, Toast.LENGTH_LONG, true).show()
        ToastableType.Success -> Toasty.success(this, message, Toast.LENGTH_LONG, true).show()
        ToastableType.Warning -> Toasty.warning(this, message, Toast.LENGTH_LONG, true).show()
    }

}

fun Context.initToastable() {
    Toasty.Config.getInstance()
        .tintIcon(true)
        .setToastTypeface(
            Typeface.createFromAsset(
                this.assets, "font/effra_std.ttf"
            )
        )
        .setTextSize(11)
        .allowQueue(true)
        .apply()
}
