/*
 * Feeds a list widget with one row per DefaultsResult, showing only its name; the list is used as
 * given, and each row id is simply its position.
 */
package com.elranix.iot_commission.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.elranix.iot_commission.data.model.api.defaults.DefaultsResult
import com.elranix.iot_commission.databinding.RowDefaultsBinding

class DefaultsAdapter(private val context: Context, private val messages: List<DefaultsResult>) : BaseAdapter() {

    override fun getCount(): Int {
        return messages.size
    }

    override fun getItem(position: Int): DefaultsResult {
        return messages[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    /**
     * A recycled row is rebound instead of inflated again, so scrolling reuses existing views;
     * inflating with attachToRoot false leaves attaching the row to the list widget itself.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = if (convertView != null)
        {
            RowDefaultsBinding.bind(convertView)
        } else
        {
            RowDefaultsBinding.inflate(LayoutInflater.from(context), parent, false)
        }

        val defaults = getItem(position)
        view.textview.text = defaults.name
        return view.root
    }
}
