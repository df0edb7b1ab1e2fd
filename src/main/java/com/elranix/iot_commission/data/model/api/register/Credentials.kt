/*
 * Serializable connection settings holding client identity, login, private key, host, and two
 * unsigned ports, port and otaPort; every field is required.
 */
package com.elranix.iot_commission.data.model.api.register

import kotlinx.serialization.Serializable

@Serializable
data class Credentials(
    val clientId: String,
    val username: String,
    val password: String,
    val privateKey: String,
    val host: String,
    val port: UInt,
    val otaPort: UInt,
)
