/*
 * Fetches the preferred firmware image for a device family and PCB through the shared
 * ApiDataSource and turns every outcome into a Result. Transport errors become IOException errors,
 * a readable body becomes a FirmwareImage, and a body that fails to deserialize falls through to
 * an "Image not found" error.
 */
package com.elranix.iot_commission.data.api.endpoints

import com.elranix.iot_commission.data.Result
import com.elranix.iot_commission.data.api.ApiDataSource
import io.ktor.client.call.body
import java.io.IOException
import kotlinx.serialization.Serializable

class FirmwareEndpoints(private val rest: ApiDataSource) {

    suspend fun downloadPreferred(family: String, pcb: String): Result<FirmwareImage> {
        when (val response = rest.get("/glamservice/iot/device/firmware/prefer/$family/$pcb")) {
            is Result.Error -> return Result.Error(IOException(response.error))
            is Result.Success -> {
                try {
                    val firmwareImage = response.data.body<FirmwareImage>()
                    return Result.Success(firmwareImage)
                } catch (e: Exception) {
                    // An unreadable body is reported as a missing image below
                }
            }
            else -> return Result.Error(IOException(response.error))
        }
        // Reached only when deserializing the body threw, because the Success branch returns
        // otherwise.
        return Result.Error(IOException("Image not found"))
    }

    companion object {
        @Serializable
        data class FirmwareImage(
            val image: String
        )
    }
}
