/*
 * Signs in and out of the login service through the shared ApiDataSource, turning both transport
 * failures and server-reported failures into Result.Error values.
 */
package com.elranix.iot_commission.data.api.endpoints

import com.elranix.iot_commission.data.Result
import com.elranix.iot_commission.data.Utils
import com.elranix.iot_commission.data.api.ApiDataSource
import com.elranix.iot_commission.data.model.api.LoginResponse
import io.ktor.client.call.body
import io.ktor.http.ContentType
import java.io.IOException

class LoginEndpoints(private val rest: ApiDataSource) {

    suspend fun login(username: String?, password: String?): Result<LoginResponse> {
        // A null password is passed to Utils.md5 as an empty string, and the username is inserted
        // as given.
        val postData = "username=$username&password=${Utils.md5(password ?: "")}"

        when (val response = rest.post("/glamservice/login", postData, ContentType.Application.FormUrlEncoded)) {
            is Result.Success -> {
                val loginResponse: LoginResponse = response.data.body()
                // An HTTP success can still carry a refusal: only rc 200 counts as logged in, and
                // rm becomes the error message.
                when (loginResponse.rc) {
                    200 -> return Result.Success(loginResponse)
                    else -> return Result.Error(IOException(loginResponse.rm))
                }
            }

            else -> return Result.Error(IOException(response.error))
        }
    }

    /**
     * Any non-success result from the delete, whatever its cause, reports false.
     */
    suspend fun logout(): Boolean = when (rest.delete("/glamservice/login")) {
        is Result.Success -> true
        else -> false
    }
}
