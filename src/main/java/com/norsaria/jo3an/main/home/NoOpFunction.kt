package com.norsaria.jo3an.main.home

/**
 * Does nothing; fits any parameter typed as a no-argument callback returning Unit.
 */
object NoOpFunction : () -> Unit {
    override fun invoke(){
        // nothing to do
    }
}
