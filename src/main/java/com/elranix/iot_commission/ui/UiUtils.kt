/*
 * Groups stateless UI helpers in a companion object: unwrapping an Intent binder payload, building
 * a progress dialog, hiding the soft keyboard and cancelling a scope's children. The hideKeyboard
 * extensions chain Fragment to Activity to Context, and only the Context one calls
 * InputMethodManager.
 */
package com.elranix.iot_commission.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.elranix.iot_commission.R
import com.elranix.iot_commission.data.ObjectWrapperForBinder

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren

class UiUtils {
    companion object {
        /**
         * Yields null for missing extras or key, and for any exception, whose trace is printed.
         * With T erased, the cast checks only the wrapper type, so a wrong T fails at the caller.
         */
        fun <T> getBinder(intent: Intent, key: String): T? {
            try {
                intent.extras?.let { bundle ->
                    bundle.getBinder(key)?.let { binder ->
                        return (binder as ObjectWrapperForBinder<T>).data
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Only builds the dialog; the caller must show it and keep the result to dismiss it,
         * because setCancelable(false) stops back presses from closing it.
         */
        fun showBusyDialog(context: Context, title: String, message: String): AlertDialog.Builder{
            val builder = AlertDialog.Builder(context)
            builder.setCancelable(false)
            builder.setTitle(title)
            builder.setMessage(message)
            val loading = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
            loading.isIndeterminate = true
            loading.indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(context,R.color.smartlock_red))
            loading.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            builder.setView(loading)
            return builder
        }

        fun Fragment.hideKeyboard() {
            // Does nothing when the fragment has no view or no activity.
            view?.let { v -> activity?.hideKeyboard(v) }
        }

        fun Activity.hideKeyboard() {
            hideKeyboard(currentFocus ?: View(this))
        }

        fun Context.hideKeyboard(view: View) {
            val inputMethodManager =
                getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        // Returns null when the scope has no Job
        fun CoroutineScope.cancelChildren(cause: CancellationException? = null): Unit? {
            // job is a Job, not a CoroutineScope, so this calls the library's Job.cancelChildren
            // rather than recursing into this extension.
            val job = this.coroutineContext[Job]
            return job?.cancelChildren(cause)
        }
    }
}
