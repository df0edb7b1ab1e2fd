/*
 * Wraps the device registration, acknowledgement, defaults lookup and threshold update calls of
 * the IoT device service on top of ApiDataSource. Each method issues one request and, on a
 * transport success, deserializes the body and checks its rc field. Only rc 200 yields
 * Result.Success; any other code becomes an error carrying the server's rm message in an
 * IOException. Transport failures are rewrapped as IOException errors built from the response's
 * error.
 */
package com.elranix.iot_commission.data.api.endpoints

import android.util.Log
import com.elranix.iot_commission.data.Result
import com.elranix.iot_commission.data.ServerThreshold
import com.elranix.iot_commission.data.api.ApiDataSource
import com.elranix.iot_commission.data.model.api.acknowledge.AcknowledgeResponse
import com.elranix.iot_commission.data.model.api.defaults.DefaultsResponse
import com.elranix.iot_commission.data.model.api.register.DeviceRegistration
import com.elranix.iot_commission.data.model.api.register.RegisterResponse
import io.ktor.client.call.body
import java.io.IOException

class IotEndpoints(private val rest: ApiDataSource) {

    suspend fun register(registration: DeviceRegistration): Result<RegisterResponse> {
        // The registration object is passed to ApiDataSource as the POST body.
        val response = rest.post("/glamservice/iot/device/v2", registration)
        if (response is Result.Success) {
            Log.e("WTF", "regRecv: ${response.data.body<String>()}")
            response.data.body<RegisterResponse>().let { regResponse ->
                return if (regResponse.rc != 200) Result.Error(IOException(regResponse.rm))
                else Result.Success(regResponse)
            }
        } else return Result.Error(IOException(response.error))
    }

    suspend fun acknowledge(euid: String): Result<AcknowledgeResponse> {
        // The ack is a PUT with no body, addressed by the device's euid in the path.
        val response = rest.put("/glamservice/iot/device/v2/${euid}/ack")
        if (response is Result.Success) {
            response.data.body<AcknowledgeResponse>().let { ackResponse ->
                return if (ackResponse.rc != 200) Result.Error(IOException(ackResponse.rm))
                else Result.Success(ackResponse)
            }
        } else return Result.Error(IOException(response.error))
    }

    suspend fun defaults(family: String, pcb: String): Result<DefaultsResponse> {
        // family and pcb are inserted into the query string unchanged, so family "a" and pcb "b"
        // give "?family=a&pcb=b".
        val response = rest.get("/glamservice/iot/device/v2/defaults?family=$family&pcb=$pcb")
        if (response is Result.Success) {
            response.data.body<DefaultsResponse>().let { defaultResponse ->
                return if (defaultResponse.rc != 200) Result.Error(IOException(defaultResponse.rm))
                else Result.Success(defaultResponse)
            }
        } else return Result.Error(IOException(response.error))


    }
    suspend fun thresholdsUpdate(euid: String, thresholds: List<ServerThreshold>): Result<AcknowledgeResponse> {
        // The whole threshold list is sent as the PUT body, and the reply is read as an
        // AcknowledgeResponse and checked on rc like the ack call.
        val response = rest.put("/glamservice/iot/device/v2/${euid}/thresholds", thresholds)
        if (response is Result.Success) {
            response.data.body<AcknowledgeResponse>().let { ackResponse ->
                return if (ackResponse.rc != 200) Result.Error(IOException(ackResponse.rm))
                else Result.Success(ackResponse)
            }
        } else return Result.Error(IOException(response.error))
    }
}
