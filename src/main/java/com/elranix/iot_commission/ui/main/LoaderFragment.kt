/*
 * Lets the user pick a firmware image, either from a file chosen through a system picker or by
 * downloading a preferred image, and then starts an update with it. Each source ends in
 * takeFirmware, which reads a 128-byte JSON header, shows the header details and keeps the stream
 * in mFirmwareInputStream. The Start button hands that stored stream to
 * MainActivity.startFirmwareUpdate and shows send and write progress. The screen also shows SIM,
 * network, OTA and RSSI state parsed from NFC node messages. UI work from callbacks and coroutines
 * is posted through MainScope.
 */
package com.elranix.iot_commission.ui.main

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.elranix.iot_commission.R
import com.elranix.iot_commission.data.Result
import com.elranix.iot_commission.data.Utils.Companion.decodeBase64ToByteArray
import com.elranix.iot_commission.data.Utils.Companion.toEditable
import com.elranix.iot_commission.data.api.endpoints.FirmwareEndpoints
import com.elranix.iot_commission.data.model.node.FirmwareHeader
import com.elranix.iot_commission.data.model.node.NetworkInfo
import com.elranix.iot_commission.data.model.node.state.NetworkState
import com.elranix.iot_commission.data.model.node.state.OtaState
import com.elranix.iot_commission.data.model.node.state.SimState
import com.elranix.iot_commission.databinding.FragmentLoaderBinding
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class LoaderFragment : Fragment() {
    private var _binding: FragmentLoaderBinding? = null

    /**
     * Non-null accessor that is valid only between onCreateView, which sets _binding, and
     * onDestroyView, which clears it.
     */
    private val binding get() = _binding!!

    private lateinit var mainActivity: MainActivity

    /**
     * Set only by takeFirmware after a header parses, so the header bytes have already been read
     * from this stream when Start passes it on.
     */
    private var mFirmwareInputStream: InputStream? = null


    companion object {
        const val TAG = "Commission"

        /**
         * Returns the display name of a content URI, or the last path segment otherwise.
         */
        private fun getFileName(context: Context, uri: Uri): String? {
            var result: String? = null
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                val cursor: Cursor? =
                    context.contentResolver.query(uri, null, null, null, null)
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        // Reads the MediaStore DISPLAY_NAME column; if that column is absent, the
                        // method returns null instead of falling back to the path.
                        val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                        if (columnIndex < 0) {
                            return null
                        }
                        result = cursor.getString(columnIndex)
                    }
                } finally {
                    cursor?.close()
                }
            }
            if (result == null) {
                // Fallback keeps the last path segment, so a path of "/document/fw.bin" gives
                // "fw.bin". A path with no slash is kept whole.
                result = uri.path!!
                val cut = result.lastIndexOf('/')
                if (cut != -1) {
                    result = result.substring(cut + 1)
                }
            }
            return result
        }
    }

    /**
     * Launches on MainScope so view updates run on the main thread even when called from a
     * background callback.
     */
    private fun showFirmwareInfo(header: FirmwareHeader, fileSize: Int) = MainScope().launch {
        with(binding) {
            textviewFirmwareVersion.text = header.ver.toEditable()
            textviewFirmwareFamily.text = header.family.toEditable()
            textviewFirmwarePCB.text = header.pcb.toEditable()
            textviewFirmwareSize.text = getString(R.string.source_file_size, fileSize).toEditable()
            layoutFirmwareInfo.visibility = View.VISIBLE
        }
    }

    private fun showSnack(msg: String) = MainScope().launch {
        Snackbar.make(binding.root.context, binding.root, msg, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Takes the stream as the image to upload once its header is read; the stream it replaces is
     * closed then. A stream that fails the checks is closed, and the previous stream stays.
     */
    private fun takeFirmware(stream: InputStream, size: Int): Boolean {
        // The header occupies a fixed 128 bytes, so a smaller source cannot hold one.
        if (size < 128) {
            showSnack("File too small")
            stream.close()
            return false
        }
        try {
            val headerBytes = ByteArray(128)
            stream.read(headerBytes, 0, 128)
            // The header is JSON padded with zero bytes. Only bytes before the first zero are
            // decoded, so '{"ver":"1.2"}' followed by zeros yields just that text. With no zero
            // byte, all 128 bytes are used.
            val jsonBytes = arrayListOf<Byte>()
            for (byte in headerBytes) {
                if (byte == 0x00.toByte()) {
                    break
                }
                jsonBytes.add(byte)
            }
            // Malformed JSON throws here, is caught below and falls through to closing the stream
            // and showing the failure message.
            val hdr: FirmwareHeader? = Json.decodeFromString(jsonBytes.toByteArray().decodeToString())
            if (hdr != null) {
                // The old stream is closed only after the new header is valid, so a rejected file
                // leaves the earlier selection usable.
                mFirmwareInputStream?.close()
                mFirmwareInputStream = stream
                showFirmwareInfo(hdr, size)
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        stream.close()
        showSnack("Failed to read file")
        return false
    }

    /**
     * Opens a user-chosen content URI and passes it to takeFirmware. The size used for the checks
     * is the stream's available() count.
     */
    private fun handleFile(fileUri: Uri) {
        val stream = try {
            binding.root.context.contentResolver.openInputStream(fileUri)
        } catch (e: FileNotFoundException) {
            showSnack("Failed to open file")
            e.printStackTrace()
            return
        }
        // The name is resolved before any bytes are read. It is shown only if takeFirmware accepts
        // the stream.
        val fname = getFileName(binding.root.context, fileUri)
        val size = try {
            stream!!.available()
        } catch (e: IOException) {
            showSnack("Failed to read file")
            e.printStackTrace()
            stream?.close()
            return
        }
        if (takeFirmware(stream, size)) {
            binding.editTextFirmwareImage.text = fname?.toEditable()
        }
    }

    /**
     * The downloaded image arrives as Base64 text and is decoded whole into memory. For a
     * ByteArrayInputStream, available() equals the decoded length, so 4096 decoded bytes give a
     * size of 4096. The file name field is not changed on this path.
     */
    private fun handleFirmware(firmwareImage: FirmwareEndpoints.Companion.FirmwareImage) {
        val source = firmwareImage.image
        val bytes = source.decodeBase64ToByteArray()
        val stream = ByteArrayInputStream(bytes)
        val size = try {
            stream.available()
        } catch (e: IOException) {
            showSnack("Failed to read file")
            e.printStackTrace()
            return
        }
        takeFirmware(stream, size)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches the one passed to startActivityForResult in chooseFirmware. A
        // cancelled pick or missing data URI is ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            data?.data?.also { uri ->
                handleFile(uri)
            }
        }
    }

    private fun chooseFirmware() {
        val selFw = getString(R.string.select_firmware)

        // MIME type filter applied to the generic ACTION_GET_CONTENT request.
        val type = "application/x-troff-man"
        val intent = Intent()
            .setType(type)
            .setAction(Intent.ACTION_GET_CONTENT)

        val pickDataIntent = Intent("com.sec.android.app.myfiles.PICK_DATA").apply {
            addCategory(Intent.CATEGORY_DEFAULT)
        }

        val chooser: Intent
        // If some activity resolves the PICK_DATA action, it becomes the chooser's main target,
        // and the generic GET_CONTENT intent is offered as an extra initial choice. Otherwise only
        // the generic intent is shown.
        if (binding.root.context.packageManager.resolveActivity(pickDataIntent, 0) != null) {
            chooser = Intent.createChooser(pickDataIntent, selFw)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(intent))
        } else {
            chooser = Intent.createChooser(intent, selFw)
        }

        startActivityForResult(chooser, 0)
    }

    /**
     * Requires mainActivity.apiSource to be set. On success, the image is cached on the activity
     * so that onCreateView reloads it when the view is recreated. On failure, only a log line is
     * written.
     */
    private fun fetchPreferredFirmware() = MainScope().launch {
        val api = FirmwareEndpoints(mainActivity.apiSource!!)
        val result = api.downloadPreferred("nbiot", "NB_IOT_SENSOR_REV1")
        if (result is Result.Success) {
            mainActivity.firmwareImage = result.data
            Log.e("Firmware", "downloaded")
            handleFirmware(result.data)
        } else {
            Log.e("Firmware", "failed to download")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentLoaderBinding.inflate(inflater, container, false)

        // The host activity must be a MainActivity, otherwise this cast throws.
        mainActivity = activity as MainActivity

        // The activity's busy flag drives the pull-to-refresh spinner and is observed only while
        // the view exists.
        mainActivity.busyState.observe(viewLifecycleOwner) {
            binding.swipeRefresh.isRefreshing = it
        }

        mainActivity.nfcNode?.onMessageReceived {
            // Messages that fromBytes cannot parse return null and are skipped. Parsed values are
            // written to the fields on the main thread.
            val networkInfo = NetworkInfo.fromBytes(it)
            if (networkInfo == null) {
                return@onMessageReceived
            } else {
                MainScope().launch {
                    with (binding) {
                        editTextSimState.text =
                            SimState.getText(networkInfo.simState).toEditable()

                        editTextNetworkState.text =
                            NetworkState.getText(networkInfo.networkState).toEditable()

                        editTextOtaState.text =
                            OtaState.getText(networkInfo.otaState).toEditable()

                        editTextLastRSSI.text =
                            "${networkInfo.rssidBm} dBm".toEditable()
                    }
                }
            }
        }

        // Restores a previously downloaded image, so returning to this screen re-reads its header
        // without downloading again.
        mainActivity.firmwareImage?.also {
            handleFirmware(it)
        }

        // EVENT HANDLERS

        binding.buttonSelectFirmware.setOnClickListener {
            chooseFirmware()
        }

        binding.buttonDownloadFirmware.setOnClickListener {
            fetchPreferredFirmware()
        }

        binding.buttonStart.setOnClickListener {
            Log.e("FIRMWARE", mFirmwareInputStream.toString())
            // Does nothing until some image has been accepted by takeFirmware.
            mFirmwareInputStream?.also { fw ->
                MainScope().launch {
                    binding.progressBar.visibility = View.VISIBLE
                    // Posting defers the scroll until after layout, so the newly visible progress
                    // bar is in view.
                    binding.scrollView.post {
                        binding.scrollView.fullScroll(ScrollView.FOCUS_DOWN)
                    }

                    mainActivity.startFirmwareUpdate(fw,
                        { success ->
                            if (success) {
                                // Only a successful update reloads the activity. On failure, the
                                // screen stays as it is.
                                mainActivity.reloadActivity()
                            }
                        },
                        { bytesSent, bytesWritten, bytesTotal ->
                            val pSent = bytesSent * 100 / bytesTotal
                            // Integer percentages; multiplying before dividing keeps precision, so
                            // 512 of 2048 bytes gives 25. Written bytes drive the primary bar and
                            // sent bytes drive the secondary bar.
                            val pWritten = bytesWritten * 100 / bytesTotal
                            MainScope().launch {
                                binding.progressBar.progress = pWritten
                                binding.progressBar.secondaryProgress = pSent
                            }
                        })
                }
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy. binding must not be read after this
        // point.
        _binding = null
    }
}
