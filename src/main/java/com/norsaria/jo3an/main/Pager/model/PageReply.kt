/*
 * Reply holding one titled page of text, with the server's message beside it.
 */
package com.norsaria.jo3an.main.Pager.model

data class PageReply(
    val data: Data?,
    val message: String?
) {
    data class Data(
        val content: Content?
    ) {
        data class Content(
            val title: String?,
            val body: String?
        )
    }
}
