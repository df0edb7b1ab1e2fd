/*
 * Runs fast-transfer-mode exchanges with an ST25DV tag's mailbox through the ST25 SDK's
 * FtmCommands: reading board info, getting and setting data, and uploading a firmware image. Every
 * public operation funnels into exec, which sets the busy flag, presents the password as command
 * 0x07, sends the action's own command and wraps the reply or the mapped error in an FtmResult.
 * setData, getData and startFirmwareUpdate return BUSY instead of running while busy is set. For
 * the firmware upload, exec reads the stored stream in full and passes this object as the SDK's
 * progress listener.
 */
package com.elranix.iot_commission.data.nfc

import android.util.Log
import com.elranix.iot_commission.data.Utils.Companion.toFormattedString
import com.elranix.iot_commission.data.model.nfc.FtmActionStatus
import com.elranix.iot_commission.data.model.nfc.FtmResult
import com.elranix.iot_commission.data.model.nfc.NfcBoardInfo
import com.st.st25sdk.NFCTag
import com.st.st25sdk.STException
import com.st.st25sdk.STException.STExceptionCode.CONFIG_PASSWORD_NEEDED
import com.st.st25sdk.STException.STExceptionCode.RFREADER_NO_RESPONSE
import com.st.st25sdk.STException.STExceptionCode.TAG_NOT_IN_THE_FIELD
import com.st.st25sdk.STException.STExceptionCode.WRONG_PASSWORD
import com.st.st25sdk.ftmprotocol.FtmCommands
import com.st.st25sdk.ftmprotocol.FtmProtocol
import com.st.st25sdk.type5.st25dv.ST25DVTag
import java.io.IOException
import java.io.InputStream

class StFtm(tag: NFCTag) : FtmProtocol.TransferProgressionListener{
    /**
     * The cast throws ClassCastException at construction when the tag is not an ST25DVTag.
     */
    private val _st25DVTag: ST25DVTag = tag as ST25DVTag
    private val _ftmCommands = FtmCommands(_st25DVTag).apply {
        minTimeInMsBetweenConsecutiveCmds = 80L
    }
    /**
     * Set at the start of exec and cleared once its try and catches finish; setData, getData and
     * startFirmwareUpdate check it before calling exec.
     */
    private var busy = false

    /**
     * Receives currentSize, currentCompletedSegment and totalSize from both progress callbacks;
     * only startFirmwareUpdate sets it, and the listener stays set afterwards.
     */
    private var mTransmissionListener: ((Int, Int, Int) -> Unit)? = null
    /**
     * Stored by startFirmwareUpdate and read to its end in the FIRMWARE_UPGRADE branch of exec.
     */
    private var mFirmwareInputStream: InputStream? = null


    enum class Action {
        GET_BOARD_INFO,
        GET_DATA,
        SET_DATA,
        FIRMWARE_UPGRADE
    }
    companion object {
        private val TAG = "ST_FTM"
        /**
         * Passed as the error-recovery flag for the main command of each action.
         */
        private const val ERROR_RECOVERY_ENABLED = true
        private val FTM_PASSWORD = byteArrayOf(0x12, 0x34, 0x56, 0x78)
        private const val FTM_ADD_CMD_SET_DATA: Byte = 0x0B
        private const val FTM_ADD_CMD_GET_DATA: Byte = 0x0A
        private const val FTM_CMD_FW_UPGRADE: Byte = 0x04
        /**
         * Used for the board-info and get-data commands; set-data and the firmware steps wait up
         * to 10000 ms instead.
         */
        private const val FTM_TIME_OUT_IN_MS = 5000
    }

    fun close(){
        // Cancels any transfer FtmCommands is running; it does not touch busy, which only exec
        // resets.
        _ftmCommands.cancelCurrentTransfer()
    }

    override fun transmissionProgress(
        currentSize: Int,
        currentCompletedSegment: Int,
        totalSize: Int
    ) {
        Log.d(TAG, "transmissionProgress currentSize: $currentCompletedSegment  totalSize: $totalSize")
        // Forwards the three SDK counters unchanged; nothing is called until startFirmwareUpdate
        // has set a listener.
        mTransmissionListener?.invoke(currentSize, currentCompletedSegment, totalSize)
    }

    override fun receptionProgress(
        currentSize: Int,
        currentCompletedSegment: Int,
        totalSize: Int
    ) {
        Log.d(TAG, "receptionProgress currentSize: $currentCompletedSegment  totalSize: $totalSize")
        // Reception goes to the same listener, so the callback alone cannot tell sending from
        // receiving.
        mTransmissionListener?.invoke(currentSize, currentCompletedSegment, totalSize)
    }

    /**
     * Returns null when exec reports any status other than success, because exec turns SDK errors
     * into statuses; throws BAD_PARAMETER when a successful reply is missing or is not exactly
     * four bytes, such as a 3-byte reply.
     */
    @Throws(STException::class)
    suspend fun getBoardInfo(): NfcBoardInfo? {

        val result = exec(Action.GET_BOARD_INFO, null)
        if(result.actionStatus == FtmActionStatus.ACTION_SUCCESSFUL){
            val data = result.data ?: throw STException(STException.STExceptionCode.BAD_PARAMETER)
            if(data.size == 4){
            // The four bytes become the fields in order, each as an unsigned value, so a byte of
            // -1 becomes 255.
            return    NfcBoardInfo(
                    data[0].toUByte(),
                    data[1].toUByte(),
                    data[2].toUByte(),
                    data[3].toUByte()
                )
            } else throw STException(STException.STExceptionCode.BAD_PARAMETER)
        }
        return null

    }

    @Throws(IOException::class, STException::class)
    fun readInputStream(inputStream: InputStream?): ByteArray {

            // A null or empty stream throws BAD_PARAMETER. The stream is read to its end, as
            // available() may count only the bytes that are buffered.
            if(inputStream == null) throw STException(STException.STExceptionCode.BAD_PARAMETER)
            // readBytes leaves the stream at its end, so a second call on the same stream finds no
            // bytes and throws BAD_PARAMETER.
            var result = inputStream.readBytes().also {
                Log.w("AVA", "wtf: ${it.size}")
            }
            if(result.isEmpty()) throw STException(STException.STExceptionCode.BAD_PARAMETER)

        return result
    }

    /**
     * Only the status is returned; any bytes the node sends back are dropped.
     */
    suspend fun setData(data: ByteArray): FtmActionStatus {
        if(busy) {
            Log.e(TAG, "NFC Currently Busy")
            return FtmActionStatus.BUSY
        }
        val result = exec(Action.SET_DATA, data)

        return result.actionStatus

    }

    /**
     * With the default null, command 0x0A goes out with no payload; the reply bytes come back in
     * the FtmResult.
     */
    suspend fun getData(data: ByteArray? = null): FtmResult {
        if(busy) {
            Log.e(TAG, "NFC Currently Busy")
            return FtmResult(FtmActionStatus.BUSY)
        }
        return exec(Action.GET_DATA, data)
    }

    /**
     * The stream and listener are stored before exec so the FIRMWARE_UPGRADE branch and the
     * progress callbacks can reach them; the stream is not closed here.
     */
    suspend fun startFirmwareUpdate(firmwareInputStream: InputStream, transmissionListener: (Int, Int, Int) -> Unit): FtmResult{

        if(this.busy) {
            Log.e(TAG, "NFC Currently Busy")
            return FtmResult(FtmActionStatus.BUSY)
        }
        mTransmissionListener = transmissionListener
        mFirmwareInputStream = firmwareInputStream
        return exec(Action.FIRMWARE_UPGRADE, null)
    }






    /**
     * Has no suspension point of its own, so the blocking SDK calls hold the calling thread until
     * they complete or time out.
     */
    private suspend fun exec(action: Action, txData: ByteArray?): FtmResult{
        var actionResult: FtmResult
        busy = true
        try{
            actionResult = when(action){
                Action.GET_BOARD_INFO ->{
                    // The mailbox is enabled only here and in FIRMWARE_UPGRADE; GET_DATA and
                    // SET_DATA do not enable it themselves.
                    _st25DVTag.enableMailbox()
                    // present the FTM password
                    _ftmCommands.sendCmdAndWaitForCompletion(
                        0x07,
                        FTM_PASSWORD,
                        true,
                        true,
                        null,
                        FTM_TIME_OUT_IN_MS
                    )
                    // request the board info
                    val rxBuf = _ftmCommands.sendCmdAndWaitForCompletion(
                        0x00,
                        byteArrayOf(0x00,0x00),
                        false,
                        ERROR_RECOVERY_ENABLED,
                        null,
                        FTM_TIME_OUT_IN_MS
                    )
                    // The reply is passed on as is; getBoardInfo checks that it holds four bytes.
                    FtmResult(FtmActionStatus.ACTION_SUCCESSFUL, rxBuf)
                }
                Action.GET_DATA -> {
                   // The password step is not wrapped in its own try, so a failure ends the action
                   // through the mapping below; WRONG_PASSWORD, for example, becomes
                   // ERROR_DURING_PWD_PRESENTATION.
                   _ftmCommands.sendCmdAndWaitForCompletion(
                       0x07,
                       FTM_PASSWORD,
                       true,
                       true,
                       null,
                       FTM_TIME_OUT_IN_MS
                   )
                    val rxBuf: ByteArray? = _ftmCommands.sendCmdAndWaitForCompletion(
                        FTM_ADD_CMD_GET_DATA,
                        txData,
                        true,
                        ERROR_RECOVERY_ENABLED,
                        null,
                        FTM_TIME_OUT_IN_MS
                    )
                    FtmResult(FtmActionStatus.ACTION_SUCCESSFUL, rxBuf)
                }

                Action.SET_DATA -> {
                   _ftmCommands.sendCmdAndWaitForCompletion(
                       0x07,
                       FTM_PASSWORD,
                       true,
                       true,
                       null,
                       FTM_TIME_OUT_IN_MS
                   )
                    val rxBuf = _ftmCommands.sendCmdAndWaitForCompletion(
                        FTM_ADD_CMD_SET_DATA,
                        txData,
                        true,
                        ERROR_RECOVERY_ENABLED,
                        null,
                        10000
                    )
                    FtmResult(FtmActionStatus.ACTION_SUCCESSFUL, rxBuf)
                }

                Action.FIRMWARE_UPGRADE -> {

                    _st25DVTag.enableMailbox()

                    // Unlike the other branches, a failed password presentation is only logged
                    // here and the upload goes ahead.
                    try{
                        val rxPwd : ByteArray? = _ftmCommands.sendCmdAndWaitForCompletion(
                            0x07,
                            FTM_PASSWORD,
                            true,
                            true,
                            null,
                            10000
                        )
                        Log.e(TAG, "PW: ${rxPwd?.toFormattedString()}")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // A null or empty stream throws BAD_PARAMETER, which the STException catch
                    // turns into ACTION_FAILED.
                    val txBuf = readInputStream(mFirmwareInputStream)
                    // Passing this as the listener sends the SDK's progress through
                    // transmissionProgress and receptionProgress to the caller's callback.
                    val rxBuf =  _ftmCommands.sendCmdAndWaitForCompletion(
                        FTM_CMD_FW_UPGRADE,
                        txBuf,
                        true,
                        true,
                        this,
                        10000
                    )
                    FtmResult(FtmActionStatus.ACTION_SUCCESSFUL, rxBuf)
                }
            }
        } catch (e: STException){
            // Only four SDK error codes get their own status; any other STException, BAD_PARAMETER
            // included, becomes ACTION_FAILED after its stack trace is printed.
            val status = when (e.error) {
                CONFIG_PASSWORD_NEEDED          -> {
                    FtmActionStatus.CONFIG_PASSWORD_NEEDED
                }
                TAG_NOT_IN_THE_FIELD            -> {
                    FtmActionStatus.TAG_NOT_IN_THE_FIELD
                }
                RFREADER_NO_RESPONSE            -> {
                    FtmActionStatus.NO_RESPONSE
                }
                WRONG_PASSWORD -> {
                    FtmActionStatus.ERROR_DURING_PWD_PRESENTATION
                }
                else -> {
                    e.printStackTrace()
                    FtmActionStatus.ACTION_FAILED
                }
            }
            actionResult = FtmResult(status)
        }
        catch (e: Exception) {
            // Any other exception, such as an IOException while reading the firmware stream, also
            // becomes ACTION_FAILED instead of reaching the caller.
            e.printStackTrace()
            actionResult = FtmResult(FtmActionStatus.ACTION_FAILED)
        }
        // Reached after success and after either catch, so busy is cleared whichever status is
        // returned.
        busy = false
        return actionResult
    }
}
