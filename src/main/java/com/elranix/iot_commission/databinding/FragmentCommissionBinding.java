/*
 * Binds the fragment_commission layout, whose root is a SwipeRefreshLayout, to typed fields for
 * two buttons and three text fields for report rate, trend rate and server info. Both inflate
 * overloads end in bind, which looks each child up by id, casts the root last and builds the
 * instance only when all five children are present. A missing view stops binding with a
 * NullPointerException that carries its resource name.
 */
package com.elranix.iot_commission.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.elranix.iot_commission.R;

public final class FragmentCommissionBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final Button buttonCommission;

  @NonNull
  public final Button buttonFetchServerDefaults;

  @NonNull
  public final TextInputEditText editTextReportRate;

  @NonNull
  public final TextInputEditText editTextServerInfo;

  @NonNull
  public final TextInputEditText editTextTrendRate;

  /**
   * Same object as rootView; bind takes it by casting the root.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Used only by bind after all null checks pass.
   */
  private FragmentCommissionBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull Button buttonCommission, @NonNull Button buttonFetchServerDefaults,
      @NonNull TextInputEditText editTextReportRate, @NonNull TextInputEditText editTextServerInfo,
      @NonNull TextInputEditText editTextTrendRate, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.buttonCommission = buttonCommission;
    this.buttonFetchServerDefaults = buttonFetchServerDefaults;
    this.editTextReportRate = editTextReportRate;
    this.editTextServerInfo = editTextServerInfo;
    this.editTextTrendRate = editTextTrendRate;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_commission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommissionBinding bind(@NonNull View rootView) {
    // Remembers which id is being searched, for the message built after a break.
    int id;
    missingId: {
      // Order matters for reporting: with both buttons missing, the message names
      // button_commission.
      id = R.id.button_commission;
      Button buttonCommission = ViewBindings.findChildViewById(rootView, id);
      if (buttonCommission == null) {
        break missingId;
      }

      id = R.id.button_fetchServerDefaults;
      Button buttonFetchServerDefaults = ViewBindings.findChildViewById(rootView, id);
      if (buttonFetchServerDefaults == null) {
        break missingId;
      }

      id = R.id.editText_reportRate;
      TextInputEditText editTextReportRate = ViewBindings.findChildViewById(rootView, id);
      if (editTextReportRate == null) {
        break missingId;
      }

      id = R.id.editText_serverInfo;
      TextInputEditText editTextServerInfo = ViewBindings.findChildViewById(rootView, id);
      if (editTextServerInfo == null) {
        break missingId;
      }

      id = R.id.editText_trendRate;
      TextInputEditText editTextTrendRate = ViewBindings.findChildViewById(rootView, id);
      if (editTextTrendRate == null) {
        break missingId;
      }

      // Runs only once all five children are found; a ClassCastException here means every child
      // existed but the root type differed.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new FragmentCommissionBinding((SwipeRefreshLayout) rootView, buttonCommission,
          buttonFetchServerDefaults, editTextReportRate, editTextServerInfo, editTextTrendRate,
          swipeRefresh);
    }
    // Converts the failing id to its package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
