/*
 * Names each sensor by a single-bit flag value and a display label.
 */
package com.elranix.iot_commission.data.model.node

enum class InfoSensor(val value: UByte, val text: String) {
    SHTC3(0x01u, "Temp & Humid"),
    LIS2DH12(0x02u, "Accelerometer"),
    PRESSURE(0x04u, "Pressure");
}
