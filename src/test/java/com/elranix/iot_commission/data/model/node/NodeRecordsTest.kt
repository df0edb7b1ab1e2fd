/*
 * Unit tests for the node record classes and the shared CRC-16. Each record is encoded with
 * toBytes(true) and parsed back with fromBytes. A record with one byte changed, or one that is too
 * short, must parse to null. BoxNo input gets its CRC appended by withCrc, the same way a node
 * writes it.
 */
package com.elranix.iot_commission.data.model.node

import com.elranix.iot_commission.data.Crc
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NodeRecordsTest {
    private val info = Info("NB_IOT_SENSOR_REV1", "nbiot", "356938035643809", "8931081620012345678", "1.4.2", "1.0.3", 5u)
    private val device = DeviceConfig(1u, 3600u, 60u, List(16) { it.toByte() })
    private val network = NetworkConfig("1234", "iot.provider", "mqtt.local", "node", "secret", 1883u, 8883u)
    private val thresholds = ThresholdsConfig(50f, -10f, 90f, 10f, 100f, -20f, 8u, 5.5f)

    /** A record with its CRC stored xor 0xFFFF, little-endian, as the node writes it. */
    private fun withCrc(data: ByteArray): ByteArray {
        // The complemented CRC is appended low byte first, so a CRC of 0x1234 stored as 0xEDCB
        // becomes the bytes 0xCB, 0xED.
        val crc = Crc.crc16(data, data.size) xor 0xFFFFu
        return data + byteArrayOf((crc and 0xFFu).toByte(), (crc shr 8).toByte())
    }

    @Test
    fun crcIsTheReflectedCcittWithoutFinalXor() {
        // 0x6F91 is the value this CRC gives for the ASCII check string "123456789".
        assertEquals(0x6F91u, Crc.crc16("123456789".toByteArray(), 9))
        // Eleven bytes cover the data plus its stored CRC. The result is the fixed residue 0xF0B8
        // that a valid record always yields.
        assertEquals(0xF0B8u, Crc.crc16(withCrc("123456789".toByteArray()), 11))
    }

    @Test
    fun everyRecordSurvivesARoundTripWithItsCrc() {
        val infoBytes = info.toBytes(true)
        // The expected record copies its crc16 from the parsed one, so every other field must
        // survive the round trip whatever CRC is computed.
        assertEquals(info.copy(crc16 = Info.fromBytes(infoBytes)!!.crc16), Info.fromBytes(infoBytes))
        // For Info only, encoding the parsed record with the no-argument toBytes must give back
        // the exact bytes.
        assertArrayEquals(infoBytes, Info.fromBytes(infoBytes)!!.toBytes())

        val deviceBytes = device.toBytes(true)
        assertEquals(device.copy(crc16 = DeviceConfig.fromBytes(deviceBytes)!!.crc16), DeviceConfig.fromBytes(deviceBytes))

        val networkBytes = network.toBytes(true)
        assertEquals(network.copy(crc16 = NetworkConfig.fromBytes(networkBytes)!!.crc16), NetworkConfig.fromBytes(networkBytes))

        val thresholdsBytes = thresholds.toBytes(true)
        assertEquals(thresholds.copy(crc16 = ThresholdsConfig.fromBytes(thresholdsBytes)!!.crc16), ThresholdsConfig.fromBytes(thresholdsBytes))

        assertEquals("BOX00042", BoxNo.fromBytes(withCrc("BOX00042".toByteArray()))!!.boxNo)
        assertEquals(NetworkInfo(2u, 5u, 3u, 8u, -60),
            NetworkInfo.fromBytes(byteArrayOf(2, 5, 3, 8, 0xC4.toByte(), -1, -1, -1)))
        // Command(1) encodes as the two bytes 1 and 0.
        assertArrayEquals(byteArrayOf(1, 0), Command(1u).toBytes())
    }

    @Test
    fun aRecordThatFailsItsCrcIsRefused() {
        // Byte 3 is incremented in place, which changes the record without fixing its CRC.
        fun corrupt(bytes: ByteArray) = bytes.also { it[3] = (it[3] + 1).toByte() }
        assertNull(Info.fromBytes(corrupt(info.toBytes(true))))
        assertNull(DeviceConfig.fromBytes(corrupt(device.toBytes(true))))
        assertNull(NetworkConfig.fromBytes(corrupt(network.toBytes(true))))
        assertNull(ThresholdsConfig.fromBytes(corrupt(thresholds.toBytes(true))))
        assertNull(BoxNo.fromBytes(corrupt(withCrc("BOX00042".toByteArray()))))
    }

    @Test
    fun aShortRecordIsRefused() {
        // Each encoded record is cut to a length the test expects fromBytes to reject.
        assertNull(Info.fromBytes(info.toBytes(true).copyOf(162)))
        assertNull(DeviceConfig.fromBytes(device.toBytes(true).copyOf(26)))
        assertNull(NetworkConfig.fromBytes(network.toBytes(true).copyOf(213)))
        assertNull(ThresholdsConfig.fromBytes(thresholds.toBytes(true).copyOf(30)))
        assertNull(BoxNo.fromBytes(ByteArray(9)))
        // Seven bytes is one short of the eight that NetworkInfo parses above.
        assertNull(NetworkInfo.fromBytes(ByteArray(7)))
    }
}
