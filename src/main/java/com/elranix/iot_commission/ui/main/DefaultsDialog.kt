/*
 * Shows the server defaults as a list dialog that the back button or outside touches cannot
 * cancel, and hands the tapped entry to a callback. onCreateDialog runs first and builds the
 * binding, the adapter and the AlertDialog. onCreateView only puts the rounded background on the
 * window and returns that same binding. onStart then wires the list and the button. Tapping a row
 * calls the callback before dismissing, while the Dismiss button closes without calling it.
 */
package com.elranix.iot_commission.ui.main

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.elranix.iot_commission.R
import com.elranix.iot_commission.data.model.api.defaults.DefaultsResult
import com.elranix.iot_commission.databinding.DialogDefaultsBinding

class DefaultsDialog(private val defaults: List<DefaultsResult> = emptyList(), private val onClick: (selectedItem: DefaultsResult) -> Unit = {}) : DialogFragment() {
    private lateinit var _defaultsAdapter: DefaultsAdapter
    private lateinit var _builder: AlertDialog.Builder
    private lateinit var _dialog: AlertDialog

    private var _binding: DialogDefaultsBinding? = null
    // Only valid between onCreateDialog and onDestroyView; reading it at any other time throws.
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system without its defaults and callback, the dialog closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.window?.setBackgroundDrawableResource(R.drawable.round_corner)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        binding.listview.adapter = _defaultsAdapter
        binding.listview.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            onClick(_defaultsAdapter.getItem(position))
            _dialog.dismiss()
        }

        // getButton only returns the button once the dialog has been shown, which is why this
        // wiring sits in onStart and not in onCreateDialog.
        val okButton: Button = _dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        okButton.setOnClickListener {
            _dialog.dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogDefaultsBinding.inflate(layoutInflater)
        _builder = AlertDialog.Builder(context)
        context?.let { _defaultsAdapter = DefaultsAdapter(it, defaults) }
        _builder.setCancelable(false)
        _builder.setTitle("Server Defaults")
        _builder.setMessage("Select a default profile")
        _builder.setView(_binding?.root)
        // The listener is left null here and set in onStart, where it dismisses explicitly.
        _builder.setPositiveButton("Dismiss", null)
        _dialog = _builder.create()
        return _dialog
    }
}
