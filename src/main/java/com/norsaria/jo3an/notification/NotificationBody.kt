package com.norsaria.jo3an.notification

/**
 * The data fields of an app push, in the order onMessageReceived reads them. An absent field holds
 * the text "null".
 */
data class NotificationBody(
    val status: String,
    val by_user_id: String,
    val by_user_name: String,
    val by_user_image: String,
    val to_user_id: String,
    val to_user_name: String,
    val to_user_image: String,
    val title: String,
    val content_title: String,
    val body: String,
    val icon: String,
    val vibrate: String,
    val sound: String,
    val notId: String,
    val notify_type: String,
    val sub_type: String,
    val entity_id: String,
    val entity_type: String,
    val badge: String,
    val image: String,
    val updated_at: String
)
