/*
 * Response shape for a blog listing: a Data block with contents, result and more_available, an
 * Errors block and a message, with every field nullable.
 */
package com.norsaria.jo3an.main.blog.model

data class BlogModel(

    var data: Data?,
    var errors: Errors?,
    var message: String?,
) {

    data class Data(
        var contents: List<Content?>?,
        var result: String?,
        var more_available: String?,
    ) {
        /**
         * BlogAdapter binds image, title, created_at and description, passing nulls straight to
         * the views.
         */
        data class Content(
            var id: String?,
            var created_at: String?,
            var image: String?,
            var title: String?,
            var description: String?,
            var body: String?,
        )
    }

    data class Errors(
        var global: String?,
    )
}
