package com.elranix.iot_commission.data.model.api.register

import com.elranix.iot_commission.data.ServerThreshold
import kotlinx.serialization.Serializable

// Data for registering a device
@Serializable
data class DeviceRegistration(
    val DeviceName: String?,            // device name
    val euid: String,                   // unique device id
    val family: String,                 // device family
    val pcb: String,                    // device PCB
    val version: String,                // version
    val bootloaderVersion: String,      // bootloader version
    val reportRate: UInt,              // data report interval
    val trendRate: UInt,               // trend data report interval
    val thresholds: List<ServerThreshold>?    // list of threshold settings
)
