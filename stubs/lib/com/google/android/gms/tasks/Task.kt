// Stand-in for Google Play services Tasks (com.google.android.gms.tasks): Play services cannot run here.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class RuntimeExecutionException(cause: Throwable) : RuntimeException(cause)

/** A result that arrives later; listeners are called on the main looper once it is complete. */
class Task<TResult> internal constructor() {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<(Task<TResult>) -> Unit>()
    private var value: TResult? = null

    var isComplete = false
        private set
    var exception: Exception? = null
        private set
    /**
     * Success here needs only completion without an exception; this stub has no cancelled state,
     * whereas Play services also counts a cancelled task as unsuccessful.
     */
    val isSuccessful: Boolean get() = isComplete && exception == null

    val result: TResult
        get() {
            check(isComplete) { "Task is not yet complete" }
            exception?.let { throw RuntimeExecutionException(it) }
            @Suppress("UNCHECKED_CAST")
            return value as TResult
        }

    fun <X : Throwable> getResult(exceptionType: Class<X>): TResult {
        val e = exception
        if (e != null && exceptionType.isInstance(e)) throw exceptionType.cast(e)!!
        return result
    }

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> =
        whenComplete { listener.onComplete(it) }

    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> =
        whenComplete { if (it.isSuccessful) listener.onSuccess(it.result) }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> =
        whenComplete { t -> t.exception?.let { listener.onFailure(it) } }

    private fun whenComplete(call: (Task<TResult>) -> Unit): Task<TResult> {
        synchronized(this) {
            if (!isComplete) {
                listeners.add(call)
                return this
            }
        }
        main.post { call(this) }
        return this
    }

    internal fun complete(result: TResult?, error: Exception?) {
        val pending: List<(Task<TResult>) -> Unit>
        synchronized(this) {
            // A second completion throws IllegalStateException here; Play services throws
            // DuplicateTaskCompletionException, which extends IllegalStateException.
            check(!isComplete) { "Task is already complete" }
            value = result
            exception = error
            isComplete = true
            pending = listeners.toList()
            listeners.clear()
        }
        pending.forEach { call -> main.post { call(this) } }
    }
}

/** Produces a [Task] and completes it. */
class TaskCompletionSource<TResult> {
    val task = Task<TResult>()

    fun setResult(result: TResult) = task.complete(result, null)

    fun setException(e: Exception) = task.complete(null, e)
}
