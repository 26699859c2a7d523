package com.belroto.meb.dataaccess.webservice.model

/**
 * The outcome of a call: a [Failure] of type F or a [Success] of type S.
 */
sealed class Result<out F, out S> {

    data class Failure<out F>(val value: F) : Result<F, Nothing>()

    data class Success<out S>(val value: S) : Result<Nothing, S>()

    /** The success's value, or null for a failure. */
    val success: S?
        get() = (this as? Success)?.value

    fun <R> fold(onFailure: (F) -> R, onSuccess: (S) -> R): R = when (this) {
        is Failure -> onFailure(value)
        is Success -> onSuccess(value)
    }

    fun onSuccess(block: (S) -> Unit): Result<F, S> = also { if (it is Success) block(it.value) }

    fun onFail(block: (F) -> Unit): Result<F, S> = also { if (it is Failure) block(it.value) }
}

fun <S> S.asSuccess(): Result<Nothing, S> = Result.Success(this)

fun <F> F.asFailure(): Result<F, Nothing> = Result.Failure(this)
