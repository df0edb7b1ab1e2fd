/*
 * Wraps the views of the fragment_loader layout in one object that holds a typed, non-null field
 * for each view, so callers reach each button, text field and label without casting. Control
 * enters through inflate or bind. inflate builds the tree from R.layout.fragment_loader and hands
 * its root to bind, which looks up fifteen children by id and only then calls the private
 * constructor. The root itself must be a SwipeRefreshLayout; it is stored twice, as rootView for
 * getRoot and as the public swipeRefresh field. If a required child is absent, no binding is
 * produced.
 */
package com.elranix.iot_commission.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
 * Implementing ViewBinding lets generic fragment code reach the root through getRoot; every field
 * is final and set once, so a binding never changes which views it points to.
 */
public final class FragmentLoaderBinding implements ViewBinding {
  /**
   * Private so callers go through getRoot; it is the same object as swipeRefresh because bind
   * casts the root instead of searching for it.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final Button buttonDownloadFirmware;

  @NonNull
  public final Button buttonSelectFirmware;

  @NonNull
  public final Button buttonStart;

  @NonNull
  public final TextInputEditText editTextFirmwareImage;

  @NonNull
  public final TextInputEditText editTextLastRSSI;

  @NonNull
  public final TextInputEditText editTextNetworkState;

  @NonNull
  public final TextInputEditText editTextOtaState;

  @NonNull
  public final TextInputEditText editTextSimState;

  @NonNull
  public final LinearLayoutCompat layoutFirmwareInfo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView textviewFirmwareFamily;

  @NonNull
  public final TextView textviewFirmwarePCB;

  @NonNull
  public final TextView textviewFirmwareSize;

  @NonNull
  public final TextView textviewFirmwareVersion;

  /**
   * Private, so bind is the only way to build one, and it calls this only after every lookup
   * returned a view, which keeps the NonNull fields honest.
   */
  private FragmentLoaderBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull Button buttonDownloadFirmware, @NonNull Button buttonSelectFirmware,
      @NonNull Button buttonStart, @NonNull TextInputEditText editTextFirmwareImage,
      @NonNull TextInputEditText editTextLastRSSI, @NonNull TextInputEditText editTextNetworkState,
      @NonNull TextInputEditText editTextOtaState, @NonNull TextInputEditText editTextSimState,
      @NonNull LinearLayoutCompat layoutFirmwareInfo, @NonNull ProgressBar progressBar,
      @NonNull ScrollView scrollView, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView textviewFirmwareFamily, @NonNull TextView textviewFirmwarePCB,
      @NonNull TextView textviewFirmwareSize, @NonNull TextView textviewFirmwareVersion) {
    this.rootView = rootView;
    this.buttonDownloadFirmware = buttonDownloadFirmware;
    this.buttonSelectFirmware = buttonSelectFirmware;
    this.buttonStart = buttonStart;
    this.editTextFirmwareImage = editTextFirmwareImage;
    this.editTextLastRSSI = editTextLastRSSI;
    this.editTextNetworkState = editTextNetworkState;
    this.editTextOtaState = editTextOtaState;
    this.editTextSimState = editTextSimState;
    this.layoutFirmwareInfo = layoutFirmwareInfo;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.swipeRefresh = swipeRefresh;
    this.textviewFirmwareFamily = textviewFirmwareFamily;
    this.textviewFirmwarePCB = textviewFirmwarePCB;
    this.textviewFirmwareSize = textviewFirmwareSize;
    this.textviewFirmwareVersion = textviewFirmwareVersion;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout parameters for the root from, and
    // the tree stays unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attaching is always false: the inflater can then use parent to
    // create the root's layout parameters, while the add happens separately below.
    View root = inflater.inflate(R.layout.fragment_loader, parent, false);
    // A true flag needs a non-null parent, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so the returned object's root is already in the parent when
    // requested.
    return bind(root);
  }

  @NonNull
  public static FragmentLoaderBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing breaks out with its id.
    int id;
    // Every failed lookup jumps here to the throw, with id still holding that view's id; reaching
    // the return skips the throw.
    missingId: {
      id = R.id.button_downloadFirmware;
      // findChildViewById is generic, so the declared type decides the cast; a view of another
      // class under this id throws ClassCastException on assignment.
      Button buttonDownloadFirmware = ViewBindings.findChildViewById(rootView, id);
      if (buttonDownloadFirmware == null) {
        break missingId;
      }

      id = R.id.button_selectFirmware;
      Button buttonSelectFirmware = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectFirmware == null) {
        break missingId;
      }

      id = R.id.button_start;
      Button buttonStart = ViewBindings.findChildViewById(rootView, id);
      if (buttonStart == null) {
        break missingId;
      }

      id = R.id.editText_firmwareImage;
      TextInputEditText editTextFirmwareImage = ViewBindings.findChildViewById(rootView, id);
      if (editTextFirmwareImage == null) {
        break missingId;
      }

      id = R.id.editText_lastRSSI;
      TextInputEditText editTextLastRSSI = ViewBindings.findChildViewById(rootView, id);
      if (editTextLastRSSI == null) {
        break missingId;
      }

      id = R.id.editText_networkState;
      TextInputEditText editTextNetworkState = ViewBindings.findChildViewById(rootView, id);
      if (editTextNetworkState == null) {
        break missingId;
      }

      id = R.id.editText_otaState;
      TextInputEditText editTextOtaState = ViewBindings.findChildViewById(rootView, id);
      if (editTextOtaState == null) {
        break missingId;
      }

      id = R.id.editText_simState;
      TextInputEditText editTextSimState = ViewBindings.findChildViewById(rootView, id);
      if (editTextSimState == null) {
        break missingId;
      }

      id = R.id.layout_firmwareInfo;
      LinearLayoutCompat layoutFirmwareInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutFirmwareInfo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root of another type throws ClassCastException here,
      // but only once the eleven lookups above have succeeded, since a missing one exits first.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.textview_firmwareFamily;
      TextView textviewFirmwareFamily = ViewBindings.findChildViewById(rootView, id);
      if (textviewFirmwareFamily == null) {
        break missingId;
      }

      id = R.id.textview_firmwarePCB;
      TextView textviewFirmwarePCB = ViewBindings.findChildViewById(rootView, id);
      if (textviewFirmwarePCB == null) {
        break missingId;
      }

      id = R.id.textview_firmwareSize;
      TextView textviewFirmwareSize = ViewBindings.findChildViewById(rootView, id);
      if (textviewFirmwareSize == null) {
        break missingId;
      }

      id = R.id.textview_firmwareVersion;
      TextView textviewFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (textviewFirmwareVersion == null) {
        break missingId;
      }

      return new FragmentLoaderBinding((SwipeRefreshLayout) rootView, buttonDownloadFirmware,
          buttonSelectFirmware, buttonStart, editTextFirmwareImage, editTextLastRSSI,
          editTextNetworkState, editTextOtaState, editTextSimState, layoutFirmwareInfo, progressBar,
          scrollView, swipeRefresh, textviewFirmwareFamily, textviewFirmwarePCB, textviewFirmwareSize,
          textviewFirmwareVersion);
    }
    // getResourceName gives the full package:id/name form, so a missing button_start yields a
    // message ending in id/button_start.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
