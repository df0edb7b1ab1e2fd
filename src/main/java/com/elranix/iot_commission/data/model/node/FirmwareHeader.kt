/*
 * Holds a node's firmware header as a kotlinx-serializable value; Long fits any unsigned 32-bit
 * CRC.
 */
package com.elranix.iot_commission.data.model.node

import kotlinx.serialization.Serializable

@Serializable
data class FirmwareHeader(
    val ver     : String,
    val family  : String,
    val pcb     : String,
    val crc32   : Long
)
