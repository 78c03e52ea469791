package com.norsaria.jo3an.main.notifications.model

/**
 * One page of the user's notifications. Every field is nullable.
 */
data class Notifications(
    val data: Data?,
    val message: String?
) {
    data class Data(
        val notifications: List<Notification>?,
        val more_available: String?
    ) {
        data class Notification(
            val title: String?,
            val body: String?,
            val created_at: String?
        )
    }
}
