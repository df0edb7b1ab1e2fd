/*
 * Binds the dialog_server_settings layout, a LinearLayout root, to typed fields for an address
 * field, a port field, their wrapping input layouts and a dark-mode switch. The inflate overloads
 * produce the view tree and hand it to bind, which resolves every child by id and either returns a
 * complete instance or throws naming the first missing view.
 */
package com.elranix.iot_commission.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elranix.iot_commission.R;

public final class DialogServerSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText address;

  /**
   * Same object as rootView, obtained by casting the root.
   */
  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextInputEditText port;

  @NonNull
  public final TextInputLayout portLayout;

  @NonNull
  public final TextInputLayout serverLayout;

  @NonNull
  public final SwitchMaterial switchDarkMode;

  /**
   * Called only from bind once every child is known to be non-null.
   */
  private DialogServerSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText address, @NonNull LinearLayout layout,
      @NonNull TextInputEditText port, @NonNull TextInputLayout portLayout,
      @NonNull TextInputLayout serverLayout, @NonNull SwitchMaterial switchDarkMode) {
    this.rootView = rootView;
    this.address = address;
    this.layout = layout;
    this.port = port;
    this.portLayout = portLayout;
    this.serverLayout = serverLayout;
    this.switchDarkMode = switchDarkMode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogServerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogServerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_server_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogServerSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The address lookup runs before the root cast, so a missing address is reported even when
      // the root type is also wrong.
      id = R.id.address;
      TextInputEditText address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      // Sits between lookups, so a wrong root type surfaces here only after address was found.
      LinearLayout layout = (LinearLayout) rootView;

      id = R.id.port;
      TextInputEditText port = ViewBindings.findChildViewById(rootView, id);
      if (port == null) {
        break missingId;
      }

      id = R.id.portLayout;
      TextInputLayout portLayout = ViewBindings.findChildViewById(rootView, id);
      if (portLayout == null) {
        break missingId;
      }

      id = R.id.serverLayout;
      TextInputLayout serverLayout = ViewBindings.findChildViewById(rootView, id);
      if (serverLayout == null) {
        break missingId;
      }

      id = R.id.switch_dark_mode;
      SwitchMaterial switchDarkMode = ViewBindings.findChildViewById(rootView, id);
      if (switchDarkMode == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null.
      return new DialogServerSettingsBinding((LinearLayout) rootView, address, layout, port,
          portLayout, serverLayout, switchDarkMode);
    }
    // id still holds the lookup that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
