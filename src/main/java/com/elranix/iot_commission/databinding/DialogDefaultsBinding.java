/*
 * Binds the dialog_defaults layout, a LinearLayout root holding a ListView, to typed fields; the
 * inflate overloads build the view tree and pass it to bind, which throws if the list is missing.
 */
package com.elranix.iot_commission.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elranix.iot_commission.R;

public final class DialogDefaultsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, taken by casting the root.
   */
  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final ListView listview;

  private DialogDefaultsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layout,
      @NonNull ListView listview) {
    this.rootView = rootView;
    this.layout = layout;
    this.listview = listview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDefaultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDefaultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_defaults, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDefaultsBinding bind(@NonNull View rootView) {
    // The cast precedes the labeled block, so a non-LinearLayout root fails with
    // ClassCastException before the list is searched.
    LinearLayout layout = (LinearLayout) rootView;

    int id;
    missingId: {
      // The id is assigned inside the call so it is set even when the lookup returns null and the
      // block is left.
      ListView listview = ViewBindings.findChildViewById(rootView, id = R.id.listview);
      if (listview == null) {
        break missingId;
      }

      return new DialogDefaultsBinding((LinearLayout) rootView, layout, listview);
    }
    // Names the missing id, which can only be R.id.listview here, in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
