// Stand-in for the sensor node, a device that is not rebuilt here. It lies behind the ST25 SDK stand-in
// at its tag's UID, keeps its records in memory (seeded from stubs/node.properties or by a test) and
// answers the FTM mailbox as NFCNode and StFtm expect.
package sensornode

import com.elranix.iot_commission.data.Crc
import com.elranix.iot_commission.data.model.nfc.NfcFtmEntry
import com.elranix.iot_commission.data.model.node.DeviceConfig
import com.elranix.iot_commission.data.model.node.Info
import com.elranix.iot_commission.data.model.node.NetworkConfig
import com.elranix.iot_commission.data.model.node.ThresholdsConfig
import com.st.st25sdk.STException
import com.st.st25sdk.STException.STExceptionCode
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Properties

class SensorNode(val uid: ByteArray, var bootloader: Boolean = false, val product: String = "ST25DV04K_I") {
    var inField = true
    /** Board version reported by board info, "major.minor.patch". */
    var version = "1.0.0"
    val records = HashMap<NfcFtmEntry, ByteArray>()
    /** Commands received through the command record, oldest first. */
    val commands = mutableListOf<Int>()
    /** The last firmware received by the bootloader. */
    var firmware: ByteArray? = null
    /** Records whose writes the node refuses, answering the ACK with a non-zero status. */
    val refused = HashSet<NfcFtmEntry>()
    private val answers = ArrayDeque<ByteArray>()

    @Synchronized
    fun command(command: Byte, data: ByteArray, progress: ((Int, Int) -> Unit)?): ByteArray =
        when (command.toInt()) {
            0x07 -> if (data.contentEquals(PASSWORD)) byteArrayOf() else throw STException(STExceptionCode.WRONG_PASSWORD)
            0x00 -> boardInfo()
            0x0B -> { frame(data); byteArrayOf() }
            0x0A -> answers.removeFirstOrNull() ?: message()
            0x04 -> upload(data, progress)
            else -> throw STException(STExceptionCode.BAD_PARAMETER)
        }

    private fun boardInfo(): ByteArray {
        val v = version.split('.').map { it.toIntOrNull() ?: 0 } + listOf(0, 0, 0)
        return byteArrayOf(BOARD_TYPE, (v[0] or if (bootloader) 0x80 else 0).toByte(), v[1].toByte(), v[2].toByte())
    }

    /** [GET, entry] queues the record; [SET, entry, data…] stores it (or takes the command) and queues the ACK. */
    private fun frame(data: ByteArray) {
        if (data.size < 2) return
        val entry = NfcFtmEntry.values().find { it.value == data[1].toUByte() } ?: return
        when (data[0]) {
            GET -> records[entry]?.let { answers.add(byteArrayOf(OK) + it) }
            SET -> if (entry in refused) answers.add(byteArrayOf(OK, ACK, 1)) else {
                val record = data.copyOfRange(2, data.size)
                if (entry == NfcFtmEntry.COMMAND) commands.add(ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN).short.toInt())
                else records[entry] = record
                answers.add(byteArrayOf(OK, ACK, 0))
            }
        }
    }

    /** With nothing to answer, the bootloader reports its network info; the application says "nothing yet". */
    private fun message(): ByteArray =
        records[NfcFtmEntry.NETWORK_INFO]?.takeIf { bootloader }?.let { byteArrayOf(OK) + it } ?: byteArrayOf(AGAIN)

    private fun upload(data: ByteArray, progress: ((Int, Int) -> Unit)?): ByteArray {
        val received = ByteArrayOutputStream()
        for (start in data.indices step SEGMENT_SIZE) {
            val end = minOf(data.size, start + SEGMENT_SIZE)
            received.write(data, start, end - start)
            progress?.invoke(end, data.size)
        }
        firmware = received.toByteArray()
        return byteArrayOf(OK)
    }

    companion object {
        private val PASSWORD = byteArrayOf(0x12, 0x34, 0x56, 0x78)
        private const val BOARD_TYPE: Byte = 1
        private const val GET: Byte = 0
        private const val SET: Byte = 1
        private const val ACK: Byte = 2
        private const val OK: Byte = 0
        private const val AGAIN: Byte = 1
        private const val SEGMENT_SIZE = 256

        private val nodes = HashMap<String, SensorNode>()

        private fun ByteArray.hex() = joinToString("") { "%02X".format(it) }

        fun at(uid: ByteArray): SensorNode? = synchronized(nodes) { nodes[uid.hex()] }

        /** Puts the node's tag in reach of the phone. */
        fun place(node: SensorNode) = synchronized(nodes) { nodes[node.uid.hex()] = node }

        /** A record with its CRC, stored xor 0xFFFF little-endian after the data. */
        fun withCrc(data: ByteArray): ByteArray {
            val crc = Crc.crc16(data, data.size) xor 0xFFFFu
            return data + byteArrayOf((crc and 0xFFu).toByte(), (crc shr 8).toByte())
        }

        /** A node seeded from a properties file such as stubs/node.properties. */
        fun load(file: File): SensorNode {
            val p = Properties().apply { file.reader().use { load(it) } }
            fun s(key: String) = p.getProperty(key, "")
            fun f(key: String, i: Int) = s(key).split(',')[i].trim().toFloat()
            val uid = s("uid").chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            val node = SensorNode(uid, s("mode") == "bootloader", p.getProperty("product", "ST25DV04K_I"))
            node.version = s(if (node.bootloader) "info.bootloaderVersion" else "info.version")
            node.records[NfcFtmEntry.INFO] = Info(s("info.pcb"), s("info.family"), s("info.imei"), s("info.sim"),
                s("info.version"), s("info.bootloaderVersion"), s("info.sensors").toUByte()).toBytes(true)
            node.records[NfcFtmEntry.BOX_NO] = withCrc(s("boxNo").toByteArray().copyOf(8))
            node.records[NfcFtmEntry.NETWORK] = NetworkConfig(s("network.pin"), s("network.apn"), s("network.mqttHost"),
                s("network.mqttUsername"), s("network.mqttPassword"), s("network.mqttPort").toUInt(),
                s("network.otaPort").toUInt()).toBytes(true)
            node.records[NfcFtmEntry.DEVICE] = DeviceConfig(s("device.commissioned").toUByte(), s("device.reportRate").toUInt(),
                s("device.trendRate").toUInt(), List(16) { 0 }).toBytes(true)
            node.records[NfcFtmEntry.THRESHOLDS] = ThresholdsConfig(f("thresholds.temperature", 1), f("thresholds.temperature", 0),
                f("thresholds.humidity", 1), f("thresholds.humidity", 0), f("thresholds.pt1000", 1), f("thresholds.pt1000", 0),
                s("thresholds.accelerometer").toUByte(), s("thresholds.pressure").toFloat()).toBytes(true)
            val state = s("networkInfo").split(',').map { it.trim().toInt() }
            node.records[NfcFtmEntry.NETWORK_INFO] = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                .put(state[0].toByte()).put(state[1].toByte()).put(state[2].toByte()).put(state[3].toByte()).putInt(state[4]).array()
            return node
        }
    }
}
