/*
 * Holds a device's push token and id, with platform and locale defaulted from Hawk.
 */
package com.norsaria.jo3an.notification.model

import com.orhanobut.hawk.Hawk

data class SendNotificationModel(
    val token: String,
    val device_type: String = "ANDROID",
    val device_id: String,
    val locale: String? = Hawk.get("Lang", "en")
)
