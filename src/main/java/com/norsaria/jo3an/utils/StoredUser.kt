package com.norsaria.jo3an.utils

import com.norsaria.jo3an.account.activation.model.ActivationResult

/**
 * The user stored under Hawk "User", read on every access; null when signed out.
 */
val user: ActivationResult.Data.User?
    get() = getUser()
