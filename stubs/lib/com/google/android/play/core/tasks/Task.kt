// Stand-in for Play Core tasks (com.google.android.play.core.tasks): Play Core is not served and needs the Play Store.
package com.google.android.play.core.tasks

fun interface OnCompleteListener<ResultT> {
    fun onComplete(task: Task<ResultT>)
}

fun interface OnSuccessListener<ResultT> {
    fun onSuccess(result: ResultT)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

/** Play Core's task type, carried by a Play services task. */
class Task<ResultT> internal constructor(private val inner: com.google.android.gms.tasks.Task<ResultT>) {
    val isComplete get() = inner.isComplete
    val isSuccessful get() = inner.isSuccessful
    val exception get() = inner.exception
    val result: ResultT get() = inner.result

    fun addOnCompleteListener(listener: OnCompleteListener<ResultT>): Task<ResultT> = apply {
        inner.addOnCompleteListener { listener.onComplete(this) }
    }

    fun addOnSuccessListener(listener: OnSuccessListener<in ResultT>): Task<ResultT> = apply {
        inner.addOnSuccessListener { listener.onSuccess(it) }
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<ResultT> = apply {
        inner.addOnFailureListener { listener.onFailure(it) }
    }

    internal companion object {
        fun <T> of(result: T) =
            Task(com.google.android.gms.tasks.TaskCompletionSource<T>().apply { setResult(result) }.task)
    }
}
