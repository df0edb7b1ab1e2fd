/*
 * Links the app to a node through the fast-transfer-mode channel of an ST25DV04K NFC tag. It finds
 * the tag, opens a session and runs one background loop that sends queued frames, reads replies
 * and tracks the connection state. Each request is a frame of [command, entry, payload…] that send
 * puts on the _txData queue. Within this class only the loop calls ftm.setData and ftm.getData. It
 * stores stripped replies in _rxData, which execNfcGet and execNfcSet poll every 100 ms. open must
 * succeed before send accepts frames, and close stops the loop; a firmware update is handed to the
 * loop through three fields.
 */
package com.elranix.iot_commission.data.nfc

import android.nfc.Tag
import android.util.Log

import com.elranix.iot_commission.data.Result
import com.elranix.iot_commission.data.Utils.Companion.toFormattedString
import com.elranix.iot_commission.data.model.nfc.FtmActionStatus
import com.elranix.iot_commission.data.model.nfc.NfcConnectionState
import com.elranix.iot_commission.data.model.nfc.NfcFtmCommand
import com.elranix.iot_commission.data.model.nfc.NfcFtmEntry
import com.elranix.iot_commission.data.model.node.BoxNo
import com.elranix.iot_commission.data.model.node.Command
import com.elranix.iot_commission.data.model.node.DeviceConfig
import com.elranix.iot_commission.data.model.node.Info
import com.elranix.iot_commission.data.model.node.NetworkConfig
import com.elranix.iot_commission.data.model.node.NetworkInfo
import com.elranix.iot_commission.data.model.node.ThresholdsConfig
import com.elranix.iot_commission.ui.UiUtils.Companion.cancelChildren
import com.st.st25sdk.TagHelper
import com.st.st25sdk.type5.st25dv.ST25DVTag

import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.Timer

import kotlin.concurrent.timer
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own CoroutineScope backed by ioScope, so every withContext(coroutineContext) below
 * runs on Dispatchers.IO.
 */
class NFCNode(private val ftm: StFtm): CoroutineScope {
    private val ioScope = CoroutineScope(Dispatchers.IO)

    override val coroutineContext: CoroutineContext
        get() = ioScope.coroutineContext

    /**
     * Set by open once board info is read and cleared by close; it gates send and ends the poll
     * loop.
     */
    private var _initialized = false
    private var _nfcConnectionState = NfcConnectionState.DISCONNECTED
    /**
     * Non-null while a tag-absence countdown is running; the next successful poll cancels it.
     */
    private var _disconnectTimer: Timer? = null

    private var _onMessageReceived: ((ByteArray) -> Unit)? = null
    private var _onNodeConnectionChange: ((NfcConnectionState) -> Unit)? = null

    /**
     * Holds the payload of the last multi-byte OK reply without its status byte; each exec call
     * sets it to null before sending.
     */
    private var _rxData: ByteArray? = null
    /**
     * True while an exec call is waiting, so the loop skips its POLL_RATE pause after a
     * single-byte reply and reads again sooner.
     */
    private var _rxDataWaiting = false
    /**
     * Synchronized because send appends from callers' coroutines while the poll loop removes from
     * the head.
     */
    private val _txData = Collections.synchronizedList(ArrayList<ByteArray>())

    /**
     * Written by startFirmwareUpdate on the caller's thread and read by the poll loop, hence
     * volatile.
     */
    @Volatile
    private var otaInputStream: InputStream? = null
    private var otaCompletionCallback: ((Boolean) -> Unit)? = null
    private var otaTransmissionListener: ((progress: Int, current: Int, total: Int) -> Unit)? = null

    private var _firmwareInputStream: InputStream? = null
    /**
     * Runs under a child Job of ioScope, so cancelling this scope's children stops only the poll
     * loop.
     */
    private val _connectionScope = CoroutineScope(coroutineContext + Job(coroutineContext[Job]))

    public fun onMessageReceived(callback: ((ByteArray) -> Unit)) {
        _onMessageReceived = callback
    }

    public fun onConnectionChange(callback: ((NfcConnectionState) -> Unit)) {
        _onNodeConnectionChange = callback
    }

    /**
     * Called from the poll loop and from the timer thread, hence synchronized; the callback fires
     * only on a real change, so repeated CONNECTED polls give one event.
     */
    @Synchronized
    private fun connectionChange(newState: NfcConnectionState) {
        if(newState != _nfcConnectionState) {
            _nfcConnectionState = newState;
            _onNodeConnectionChange?.let { it.invoke(newState) }
        }
    }

    enum class BoardInfoState {
        DEV_UNKNOWN,
        DEV_APP,
        DEV_BOOTLOADER
    }

    /**
     * Returns false without starting a loop when no board info is read; otherwise it reports the
     * board state (major 0x81 gives bootloader, 0x01 gives app), launches the loop and returns
     * without waiting for it.
     */
    suspend fun open(boardState: ((BoardInfoState) -> Unit)): Boolean = withContext(coroutineContext) {
        ftm.getBoardInfo()?.let {
            Log.e(TAG, "FTM Board info found")
            Log.e(TAG, it.toString())

            // The high bit of the major version marks the bootloader
            val state = if(it.major.toInt().and(0x80) == 0x80) BoardInfoState.DEV_BOOTLOADER else BoardInfoState.DEV_APP

            _initialized = true
            Log.e("WTF","WHERE WE GOIN?: $state")
            boardState.invoke(state)
            Log.e("WTF","HERE WE GOIN?")
            // Each pass runs a pending firmware update (bootloader only), sends at most one queued
            // frame, then does one read, so queued frames go out one per pass.
            _connectionScope.launch {
                while(true) {
                    // CLOSED goes straight to the callback, not through connectionChange, so
                    // _nfcConnectionState keeps its last value.
                    if (!_initialized) {
                        _onNodeConnectionChange?.invoke(NfcConnectionState.CLOSED)
                        break
                    }

                    if (state == BoardInfoState.DEV_BOOTLOADER) {
                        // The update runs inside the loop and blocks sends and reads until it
                        // returns; all three fields are cleared so it runs once, and a stream
                        // without a listener is dropped.
                        otaInputStream?.let { stream ->
                            otaTransmissionListener?.let { listener ->
                                val result = ftm.startFirmwareUpdate(stream, listener)
                                otaCompletionCallback?.let { callback ->
                                    callback(result.actionStatus == FtmActionStatus.ACTION_SUCCESSFUL)
                                    otaCompletionCallback = null
                                }
                                otaTransmissionListener = null
                                otaInputStream = null
                            } ?: run {
                                otaInputStream = null
                            }
                        }
                    }

                    if (_txData.isNotEmpty()) {
                        val data = _txData.removeAt(0)
                        Log.e("WDP", "tx: ${data.toFormattedString()}")
                        val result = ftm.setData(data)
                        // A failed send is only logged; the frame is not queued again.
                        if (result != FtmActionStatus.ACTION_SUCCESSFUL) {
                            Log.e(TAG, "send error $result")
                        }
                    }

                    val startResult = ftm.getData()

                    when (startResult.actionStatus) {
                        // NO_RESPONSE counts as connected, the same as success; statuses not
                        // listed fall to the else branch and the loop retries at once without a
                        // delay.
                        FtmActionStatus.ACTION_SUCCESSFUL, FtmActionStatus.NO_RESPONSE -> {
                            connectionChange(NfcConnectionState.CONNECTED)
                            _disconnectTimer?.let {
                                it.cancel()
                                _disconnectTimer = null
                            }

                            startResult.data?.let {
                                // A single AGAIN byte means nothing is ready. Any other single
                                // byte goes to the listener as-is. A longer reply counts only if
                                // it starts with OK, e.g. [0, 5, 7] yields [5, 7], and longer
                                // replies with another first byte are ignored.
                                if (it.size == 1 && it[0] == NFC_RESULT_AGAIN) {
                                    delay(POLL_RATE)
                                } else if (it.size == 1) {
                                    Log.e("WDP", "rx: ${it.toFormattedString()}")
                                    _onMessageReceived?.let { callback -> callback(it) }
                                    if (!_rxDataWaiting) {
                                        delay(POLL_RATE)
                                    }
                                } else if (it[0] == NFC_RESULT_OK) {
                                    val actualData = ByteArray(it.size - 1)
                                    it.copyInto(actualData, 0, 1)
                                    // This stripped copy is what the exec methods wait for; the
                                    // listener gets its own copy.
                                    _rxData = ByteArray(it.size - 1)
                                    it.copyInto(_rxData!!, 0, 1)
                                    Log.e("WTF","data: ${actualData.toFormattedString()}")
                                    _onMessageReceived?.let { callback -> callback(actualData) }
                                }
                            }
                        }
                        FtmActionStatus.TAG_NOT_IN_THE_FIELD -> {
                            // The null check starts one countdown per absence instead of one per
                            // poll.
                            if (_disconnectTimer == null) {
                                // TAG_NOT_IN_FIELD is reported as the countdown starts, so it never
                                // follows the timer's DISCONNECTED.
                                if(_initialized) {
                                    connectionChange(NfcConnectionState.TAG_NOT_IN_FIELD)
                                }
                                // If no successful poll cancels it within 5 s, the state becomes
                                // DISCONNECTED.
                                _disconnectTimer = timer(initialDelay = 5000L, period = 1000L) {
                                    connectionChange(NfcConnectionState.DISCONNECTED)
                                    _disconnectTimer?.let { timer ->
                                        timer.cancel()
                                    }
                                }
                            }
                            delay(POLL_RATE)
                        }
                        else -> {}
                    }
                }
            }
            // True unless close cleared the flag in the meantime.
            return@withContext _initialized
        }

        Log.e(TAG, "FTM Board info not found")
        return@withContext false
    }

    /**
     * Clearing the flag makes the loop report CLOSED on its next pass; the cancels also stop it at
     * its next suspension point, such as a delay.
     */
    fun close() {
        _initialized = false
        _connectionScope.cancelChildren()
        coroutineContext.cancelChildren()
    }

    /**
     * Only enqueues, so true means queued, not delivered; it returns false before open or after
     * close.
     */
    suspend fun send(txData: ByteArray): Boolean  = withContext(coroutineContext) {
        Log.e("NFC", "initialized: $_initialized")
        if(!_initialized) {
            return@withContext false
        }

        Log.e("NFC", "tx: ${txData.decodeToString()}")
        _txData.add(txData)

        return@withContext true
    }

    companion object {
        suspend fun discover(nfcTag: Tag): Result<NFCNode> = withContext(Dispatchers.IO) {
            val output = StTagDiscovery.discover(nfcTag)
            if(output.exception != null) {
                Log.e(TAG, "discover error: ${output.exception}")
                return@withContext Result.Error(IOException(output.exception.toString()))
            }

            output.nfcTag?.let { sdkNfcTag ->
                when (output.productId) {
                    TagHelper.ProductID.PRODUCT_ST_ST25DV04K_I,
                    TagHelper.ProductID.PRODUCT_ST_ST25DV04K_J -> {
                        return@withContext Result.Success(NFCNode(StFtm(sdkNfcTag as ST25DVTag)))
                    }
                    else -> return@withContext Result.Error(IOException("incorrect tag"))
                }
            }

            return@withContext Result.Error(IOException("unknown error"))
        }

        const val TAG = "NFC_NODE"
        const val POLL_RATE = 500L

        /**
         * Status byte at the head of replies read in the poll loop.
         */
        const val NFC_RESULT_OK: Byte = 0
        const val NFC_RESULT_AGAIN: Byte = 1
    }

    /**
     * Sends [GET, entry] and waits up to 30 × 100 ms, about 3 s, for a reply longer than 2 bytes.
     * On timeout it returns whatever _rxData holds, which is null if nothing arrived or can be a
     * shorter reply.
     */
    private suspend fun execNfcGet(entry: NfcFtmEntry): ByteArray? {
        return withContext(coroutineContext) {
            val buffer = byteArrayOf(
                NfcFtmCommand.GET.value,
                entry.value.toByte(),
            )
            _rxData = null

            send(buffer)

            repeat(30) {
                _rxDataWaiting = true
                if(_rxData != null && _rxData!!.size > 2) {
                    _rxDataWaiting = false
                    return@withContext _rxData
                }
                delay(100L)
            }
            _rxDataWaiting = false
            return@withContext _rxData
        }
    }

    /**
     * Builds [SET, entry, data…], so a 3-byte payload makes a 5-byte frame, then waits up to 52 ×
     * 100 ms, about 5.2 s. The first reply decides: only exactly [ACK, 0] gives true, any other
     * reply gives false at once, and a timeout gives false.
     */
    private suspend fun execNfcSet(entry: NfcFtmEntry, data: ByteArray): Boolean {
        return withContext(coroutineContext) {
            val buffer = ByteArray(data.size + 2)
            buffer[0] = NfcFtmCommand.SET.value
            buffer[1] = entry.value.toByte()

            // Copies the payload after the two header bytes.
            var i = 2;
            for (byte in data) {
                buffer[i] = byte
                i++
            }

            _rxData = null
            send(buffer)

            repeat(52) {
                if(_rxData != null) {
                    _rxDataWaiting = false
                    _rxData?.let {
                        if(it.size == 2) {
                            if(it[0] == NfcFtmCommand.ACK.value && it[1] == 0.toByte()) {
                                return@withContext true
                            }
                        }
                    }
                    return@withContext false
                }
                _rxDataWaiting = true
                delay(100L)
            }
            _rxDataWaiting = false

            return@withContext false
        }
    }

    /**
     * Only stores the three values and returns; the poll loop runs the update only if open saw the
     * bootloader state, and the outcome comes through completeCallback.
     */
    fun startFirmwareUpdate(firmwareInputStream: InputStream, completeCallback: ((Boolean) -> Unit), transmissionListener: ((progress: Int, current: Int, total: Int) -> Unit)) {
        // The stream is set last, so the loop never finds it without its listener.
        otaCompletionCallback = completeCallback
        otaTransmissionListener = transmissionListener
        otaInputStream = firmwareInputStream
    }

    /**
     * A null from execNfcGet is logged as a timeout, while a reply that fails to parse returns
     * null with only a stack trace; the other fetch methods follow the same pattern.
     */
    suspend fun fetchInfo(): Info? {
        execNfcGet(NfcFtmEntry.INFO)?.let {
            return try {
                Info.fromBytes(it)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        Log.e(TAG, "Fetch Info Timeout")
        return null
    }

    suspend fun fetchDevice(): DeviceConfig? {
        execNfcGet(NfcFtmEntry.DEVICE)?.let {
            return try {
                DeviceConfig.fromBytes(it)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        Log.e(TAG, "Fetch Device Timeout")
        return null
    }

    /**
     * The result is true only when the node acknowledges with [ACK, 0].
     */
    suspend fun setDevice(deviceConfig: DeviceConfig): Boolean {
        return execNfcSet(NfcFtmEntry.DEVICE, deviceConfig.toBytes(true))
    }

    suspend fun fetchNetwork(): NetworkConfig? {
        execNfcGet(NfcFtmEntry.NETWORK)?.let {
            return try {
                NetworkConfig.fromBytes(it)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        Log.e(TAG, "Fetch Network Timeout")
        return null
    }

    suspend fun setNetwork(networkConfig: NetworkConfig): Boolean {
        return execNfcSet(NfcFtmEntry.NETWORK, networkConfig.toBytes(true))
    }

    /**
     * Unlike the other fetches, a timeout here returns null without logging.
     */
    suspend fun fetchThresholds(): ThresholdsConfig? {
        execNfcGet(NfcFtmEntry.THRESHOLDS)?.let {
            return try {
                ThresholdsConfig.fromBytes(it)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        return null
    }

    suspend fun setThresholds(thresholdsConfig: ThresholdsConfig): Boolean {
        return execNfcSet(NfcFtmEntry.THRESHOLDS, thresholdsConfig.toBytes(true))
    }

    suspend fun fetchNetworkInfo(): NetworkInfo? {
        execNfcGet(NfcFtmEntry.NETWORK_INFO)?.let {
            return try {
                NetworkInfo.fromBytes(it)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        Log.e(TAG, "Fetch Network Info Timeout")
        return null
    }

    suspend fun fetchBoxNo(): BoxNo? {
        execNfcGet(NfcFtmEntry.BOX_NO)?.let {
            return try {
                BoxNo.fromBytes(it)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        Log.e(TAG, "Fetch Box Number Timeout")
        return null
    }

    /**
     * Sends command.toBytes() with no argument, unlike the config setters, and uses the same ACK
     * check.
     */
    suspend fun setCommand(command: Command): Boolean {
        return execNfcSet(NfcFtmEntry.COMMAND, command.toBytes())
    }
}
