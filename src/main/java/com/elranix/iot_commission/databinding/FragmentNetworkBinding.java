/*
 * Gathers the views of the fragment_network layout into one object with a typed, non-null field
 * per view. Callers use inflate to build the tree from R.layout.fragment_network, or bind when the
 * tree already exists; inflate ends by calling bind. bind searches the root for sixteen children
 * in a fixed order and builds the binding only if all are found, otherwise it throws naming the
 * first absent id. The root must be a SwipeRefreshLayout and is held both as rootView and as
 * swipeRefresh.
 */
package com.elranix.iot_commission.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.elranix.iot_commission.R;

/**
 * All fields are final and public so fragment code can read views straight off the binding;
 * getRoot is what ViewBinding consumers use to reach the tree.
 */
public final class FragmentNetworkBinding implements ViewBinding {
  /**
   * Same object as swipeRefresh; getRoot returns it with the SwipeRefreshLayout type so no cast is
   * needed by callers.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final Button buttonResetModem;

  @NonNull
  public final Button buttonSendTestMessage;

  @NonNull
  public final TextInputEditText editTextApn;

  /**
   * R.id values are shared app-wide, so this id also serves other layouts; the lookup in bind
   * searches only under this root, so it finds this layout's view.
   */
  @NonNull
  public final TextInputEditText editTextLastRSSI;

  @NonNull
  public final TextInputEditText editTextMqttHost;

  @NonNull
  public final TextInputEditText editTextMqttPassword;

  @NonNull
  public final TextInputEditText editTextMqttPort;

  @NonNull
  public final TextInputEditText editTextMqttState;

  @NonNull
  public final TextInputEditText editTextMqttUsername;

  @NonNull
  public final TextInputEditText editTextNetworkState;

  @NonNull
  public final TextInputEditText editTextOtaPort;

  @NonNull
  public final TextInputEditText editTextPinCode;

  @NonNull
  public final TextInputEditText editTextSimState;

  @NonNull
  public final ImageButton imageButtonReloadNetworkInfo;

  @NonNull
  public final LinearLayoutCompat layoutMqttCredentials;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView temperatureHeading;

  /**
   * Only bind calls this, and only after each lookup has produced a view.
   */
  private FragmentNetworkBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull Button buttonResetModem, @NonNull Button buttonSendTestMessage,
      @NonNull TextInputEditText editTextApn, @NonNull TextInputEditText editTextLastRSSI,
      @NonNull TextInputEditText editTextMqttHost, @NonNull TextInputEditText editTextMqttPassword,
      @NonNull TextInputEditText editTextMqttPort, @NonNull TextInputEditText editTextMqttState,
      @NonNull TextInputEditText editTextMqttUsername, @NonNull TextInputEditText editTextNetworkState,
      @NonNull TextInputEditText editTextOtaPort, @NonNull TextInputEditText editTextPinCode,
      @NonNull TextInputEditText editTextSimState, @NonNull ImageButton imageButtonReloadNetworkInfo,
      @NonNull LinearLayoutCompat layoutMqttCredentials, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView temperatureHeading) {
    this.rootView = rootView;
    this.buttonResetModem = buttonResetModem;
    this.buttonSendTestMessage = buttonSendTestMessage;
    this.editTextApn = editTextApn;
    this.editTextLastRSSI = editTextLastRSSI;
    this.editTextMqttHost = editTextMqttHost;
    this.editTextMqttPassword = editTextMqttPassword;
    this.editTextMqttPort = editTextMqttPort;
    this.editTextMqttState = editTextMqttState;
    this.editTextMqttUsername = editTextMqttUsername;
    this.editTextNetworkState = editTextNetworkState;
    this.editTextOtaPort = editTextOtaPort;
    this.editTextPinCode = editTextPinCode;
    this.editTextSimState = editTextSimState;
    this.imageButtonReloadNetworkInfo = imageButtonReloadNetworkInfo;
    this.layoutMqttCredentials = layoutMqttCredentials;
    this.swipeRefresh = swipeRefresh;
    this.temperatureHeading = temperatureHeading;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout parameters from a container and nothing to attach to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here so the optional add below is done explicitly; the parent
    // still lets the inflater create layout parameters for the root.
    View root = inflater.inflate(R.layout.fragment_network, parent, false);
    // When the flag is true the parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the root whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static FragmentNetworkBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing breaks out with its id.
    int id;
    // A failed lookup breaks out of this block to the throw after it, carrying the id last
    // assigned; only the return inside the block avoids the throw.
    missingId: {
      id = R.id.button_resetModem;
      Button buttonResetModem = ViewBindings.findChildViewById(rootView, id);
      if (buttonResetModem == null) {
        break missingId;
      }

      id = R.id.button_sendTestMessage;
      Button buttonSendTestMessage = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendTestMessage == null) {
        break missingId;
      }

      id = R.id.editText_apn;
      TextInputEditText editTextApn = ViewBindings.findChildViewById(rootView, id);
      if (editTextApn == null) {
        break missingId;
      }

      id = R.id.editText_lastRSSI;
      TextInputEditText editTextLastRSSI = ViewBindings.findChildViewById(rootView, id);
      if (editTextLastRSSI == null) {
        break missingId;
      }

      id = R.id.editText_mqttHost;
      TextInputEditText editTextMqttHost = ViewBindings.findChildViewById(rootView, id);
      if (editTextMqttHost == null) {
        break missingId;
      }

      id = R.id.editText_mqttPassword;
      TextInputEditText editTextMqttPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextMqttPassword == null) {
        break missingId;
      }

      id = R.id.editText_mqttPort;
      TextInputEditText editTextMqttPort = ViewBindings.findChildViewById(rootView, id);
      if (editTextMqttPort == null) {
        break missingId;
      }

      id = R.id.editText_mqttState;
      TextInputEditText editTextMqttState = ViewBindings.findChildViewById(rootView, id);
      if (editTextMqttState == null) {
        break missingId;
      }

      id = R.id.editText_mqttUsername;
      TextInputEditText editTextMqttUsername = ViewBindings.findChildViewById(rootView, id);
      if (editTextMqttUsername == null) {
        break missingId;
      }

      id = R.id.editText_networkState;
      TextInputEditText editTextNetworkState = ViewBindings.findChildViewById(rootView, id);
      if (editTextNetworkState == null) {
        break missingId;
      }

      id = R.id.editText_otaPort;
      TextInputEditText editTextOtaPort = ViewBindings.findChildViewById(rootView, id);
      if (editTextOtaPort == null) {
        break missingId;
      }

      id = R.id.editText_pinCode;
      TextInputEditText editTextPinCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextPinCode == null) {
        break missingId;
      }

      id = R.id.editText_simState;
      TextInputEditText editTextSimState = ViewBindings.findChildViewById(rootView, id);
      if (editTextSimState == null) {
        break missingId;
      }

      id = R.id.imageButton_reloadNetworkInfo;
      // The assigned type sets the cast made by the generic lookup; a view under this id that is
      // not an ImageButton throws ClassCastException here.
      ImageButton imageButtonReloadNetworkInfo = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonReloadNetworkInfo == null) {
        break missingId;
      }

      id = R.id.layout_mqttCredentials;
      LinearLayoutCompat layoutMqttCredentials = ViewBindings.findChildViewById(rootView, id);
      if (layoutMqttCredentials == null) {
        break missingId;
      }

      // Taken from the root by cast, not by id. A non-SwipeRefreshLayout root fails here with
      // ClassCastException, provided the fifteen lookups above all succeeded; otherwise the
      // missing-view error comes first.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      // Checked last, so if both this and an earlier view are absent, the message names the
      // earlier one.
      id = R.id.temperature_heading;
      TextView temperatureHeading = ViewBindings.findChildViewById(rootView, id);
      if (temperatureHeading == null) {
        break missingId;
      }

      return new FragmentNetworkBinding((SwipeRefreshLayout) rootView, buttonResetModem,
          buttonSendTestMessage, editTextApn, editTextLastRSSI, editTextMqttHost,
          editTextMqttPassword, editTextMqttPort, editTextMqttState, editTextMqttUsername,
          editTextNetworkState, editTextOtaPort, editTextPinCode, editTextSimState,
          imageButtonReloadNetworkInfo, layoutMqttCredentials, swipeRefresh, temperatureHeading);
    }
    // getResourceName expands the int into package:id/name, e.g. a missing editText_apn produces a
    // message ending in id/editText_apn.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by throwing instead of returning null, so a caller never gets a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
