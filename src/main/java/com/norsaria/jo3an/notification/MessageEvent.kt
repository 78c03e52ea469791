/*
 * Value type pairing an id with a status; neither may be null.
 */
package com.norsaria.jo3an.notification

data class MessageEvent(
    val id: String,
    val status: String
)
