package com.elranix.iot_commission.data

/**
 * Outcome of a request: Success carries the data, Error the exception. error is the failure's
 * message, null on success.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()

    val error: String?
        get() = (this as? Error)?.exception?.message
}
