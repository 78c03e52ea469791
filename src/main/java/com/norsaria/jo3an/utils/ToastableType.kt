/*
 * The toast kinds that showToast maps to a Toasty style and duration.
 */
package com.norsaria.jo3an.utils

enum class ToastableType {
    Error,
    Info,
    Success,
    Warning
}
