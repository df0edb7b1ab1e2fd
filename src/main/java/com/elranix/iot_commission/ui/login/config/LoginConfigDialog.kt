/*
 * Shows a server settings form as an AlertDialog and reports the outcome through the listener:
 * Result.Error when cancelled, Result.Success with the composed LoginConfigData on update.
 * onCreateDialog inflates the binding and builds the dialog with listener-less buttons, and
 * onCreateView sizes the window. onStart, once, fills the fields from currentConfig, wires the
 * buttons and hooks text edits to LoginConfigViewModel, whose state enables or disables Update.
 * Both buttons dismiss the dialog themselves after calling the listener.
 */
package com.elranix.iot_commission.ui.login.config

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.elranix.iot_commission.R
import com.elranix.iot_commission.data.Result
import com.elranix.iot_commission.data.model.login.LoginConfigData
import com.elranix.iot_commission.databinding.DialogServerSettingsBinding
import com.elranix.iot_commission.ui.afterTextChanged

import java.io.IOException

class LoginConfigDialog (private val currentConfig: LoginConfigData? = null,
                         private val listener: (status: Result<LoginConfigData>) -> Unit = {}) : DialogFragment() {
    private var _binding: DialogServerSettingsBinding? = null
    // Valid only from onCreateDialog until onDestroyView; any use outside that span throws.
    private val binding get() = _binding!!

    private lateinit var _builder: AlertDialog.Builder
    private lateinit var _dialog: AlertDialog
    private lateinit var _viewModel: LoginConfigViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system without its config and listener, the dialog closes; the menu opens
        // it again.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 85% of the screen width, e.g. 1080 px gives 918 px.
        val width = (resources.displayMetrics.widthPixels * 0.85).toInt()
        dialog!!.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog!!.window?.setBackgroundDrawableResource(R.drawable.round_corner)

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Set up on the first start only, so a later start keeps the user's edits and listeners.
        if (::_viewModel.isInitialized) return
        currentConfig?.let {
            binding.address.text = Editable.Factory.getInstance().newEditable(it.address)
            binding.port.text = Editable.Factory.getInstance().newEditable(it.port.toString())
            binding.switchDarkMode.isChecked = it.darkModeEnabled
        }
        // Buttons exist only once the dialog is shown, which is why they are wired here rather
        // than in onCreateDialog.
        _dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
            listener.invoke(Result.Error(IOException("User cancelled request")))
            _dialog.dismiss()
        }
        val positiveButton = _dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply {
            setOnClickListener {
                val port = binding.port.text.toString().toIntOrNull() ?: 0
                val address = if (binding.address.text.toString().startsWith("http")) {
                    binding.address.text.toString()
                } else {
                    if (port == 443) {
                        "https://${binding.address.text.toString()}"
                    } else {
                        "http://${binding.address.text.toString()}"
                    }
                }
                val darkMode = binding.switchDarkMode.isChecked

                listener.invoke(Result.Success(LoginConfigData(address, port, darkMode)))

                _dialog.dismiss()
            }
        }
        // Created directly rather than through a ViewModelProvider, so it lives only as long as
        // this dialog object, and its initialisation is the first-start flag checked above.
        _viewModel = LoginConfigViewModel()
        _viewModel.configFormState.observe(this) { loginFormState ->
            if (loginFormState == null) {
                return@observe
            }

            loginFormState.addressError?.let {
                binding.address.error = getString(it)
            }

            loginFormState.portError?.let {
                binding.port.error = getString(it)
            }

            // Update is enabled only while the latest state is fully valid.
            positiveButton.isEnabled = loginFormState.isDataValid
        }

        // Editing either field revalidates both, through updateViewModel.
        binding.address.afterTextChanged {
            updateViewModel()
        }
        binding.port.afterTextChanged {
            updateViewModel()
        }
    }

    private fun updateViewModel() {
        // Unparsable port text becomes 0, which isPortValid rejects.
        val port = binding.port.text.toString().toIntOrNull() ?: 0
        _viewModel.configDataChanged(binding.address.text.toString(), port)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogServerSettingsBinding.inflate(layoutInflater)
        _builder = AlertDialog.Builder(context)
        _builder.setCancelable(false)
        _builder.setView(_binding?.root)
        // Null listeners create the buttons without actions; onStart gives them their own
        // handlers.
        _builder.setPositiveButton("Update", null)
        _builder.setNegativeButton("Cancel", null)
        _dialog = _builder.create()

        return _dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
