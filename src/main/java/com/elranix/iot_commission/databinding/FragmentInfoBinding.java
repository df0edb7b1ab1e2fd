/*
 * Binds the fragment_info layout, a SwipeRefreshLayout root, to eight typed text fields for
 * version, bootloader version, IMEI, SIM number, box number, node family, node PCB and sensors.
 * The inflate overloads build the view tree and pass it to bind, which looks up each field by id
 * in a fixed order, casts the root last and either returns a fully populated instance or throws
 * naming the first missing field.
 */
package com.elranix.iot_commission.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.elranix.iot_commission.R;

public final class FragmentInfoBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextInputEditText editTextBootloaderVersion;

  @NonNull
  public final TextInputEditText editTextBoxNo;

  @NonNull
  public final TextInputEditText editTextImei;

  @NonNull
  public final TextInputEditText editTextNodeFamily;

  @NonNull
  public final TextInputEditText editTextNodePcb;

  @NonNull
  public final TextInputEditText editTextSensors;

  @NonNull
  public final TextInputEditText editTextSimNumber;

  @NonNull
  public final TextInputEditText editTextVersion;

  /**
   * Same object as rootView, set by casting the root rather than by a lookup.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Only bind calls this, after every lookup has returned non-null.
   */
  private FragmentInfoBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextInputEditText editTextBootloaderVersion,
      @NonNull TextInputEditText editTextBoxNo, @NonNull TextInputEditText editTextImei,
      @NonNull TextInputEditText editTextNodeFamily, @NonNull TextInputEditText editTextNodePcb,
      @NonNull TextInputEditText editTextSensors, @NonNull TextInputEditText editTextSimNumber,
      @NonNull TextInputEditText editTextVersion, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.editTextBootloaderVersion = editTextBootloaderVersion;
    this.editTextBoxNo = editTextBoxNo;
    this.editTextImei = editTextImei;
    this.editTextNodeFamily = editTextNodeFamily;
    this.editTextNodePcb = editTextNodePcb;
    this.editTextSensors = editTextSensors;
    this.editTextSimNumber = editTextSimNumber;
    this.editTextVersion = editTextVersion;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInfoBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it identifies the view that was not found.
    int id;
    // Any failed lookup breaks out of this block and skips the constructor.
    missingId: {
      // With editText_imei and editText_version both missing, id holds R.id.editText_imei at the
      // break, so only that name appears in the message.
      id = R.id.editText_bootloaderVersion;
      TextInputEditText editTextBootloaderVersion = ViewBindings.findChildViewById(rootView, id);
      if (editTextBootloaderVersion == null) {
        break missingId;
      }

      id = R.id.editText_boxNo;
      TextInputEditText editTextBoxNo = ViewBindings.findChildViewById(rootView, id);
      if (editTextBoxNo == null) {
        break missingId;
      }

      id = R.id.editText_imei;
      TextInputEditText editTextImei = ViewBindings.findChildViewById(rootView, id);
      if (editTextImei == null) {
        break missingId;
      }

      id = R.id.editText_nodeFamily;
      TextInputEditText editTextNodeFamily = ViewBindings.findChildViewById(rootView, id);
      if (editTextNodeFamily == null) {
        break missingId;
      }

      id = R.id.editText_nodePcb;
      TextInputEditText editTextNodePcb = ViewBindings.findChildViewById(rootView, id);
      if (editTextNodePcb == null) {
        break missingId;
      }

      id = R.id.editText_sensors;
      TextInputEditText editTextSensors = ViewBindings.findChildViewById(rootView, id);
      if (editTextSensors == null) {
        break missingId;
      }

      id = R.id.editText_simNumber;
      TextInputEditText editTextSimNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextSimNumber == null) {
        break missingId;
      }

      id = R.id.editText_version;
      TextInputEditText editTextVersion = ViewBindings.findChildViewById(rootView, id);
      if (editTextVersion == null) {
        break missingId;
      }

      // Cast only after all eight lookups succeed, so a wrong root type is reported last.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new FragmentInfoBinding((SwipeRefreshLayout) rootView, editTextBootloaderVersion,
          editTextBoxNo, editTextImei, editTextNodeFamily, editTextNodePcb, editTextSensors,
          editTextSimNumber, editTextVersion, swipeRefresh);
    }
    // Turns the int id into its package-qualified resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
