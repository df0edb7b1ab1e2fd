/*
 * Binds the activity_main layout, whose root is a ConstraintLayout, to typed fields for a bottom
 * navigation view, a progress bar, a tap-device panel and a popup made of a text view with
 * positive and negative buttons. The inflate overloads create the view tree and pass it to bind,
 * which finds every child by id and builds the instance only if none is missing; otherwise it
 * throws. Callers that already have the root view can call bind directly.
 */
package com.elranix.iot_commission.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.elranix.iot_commission.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind fills it by casting the root, not by a child lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayoutCompat layoutTapDevice;

  @NonNull
  public final ProgressBar mainProgressBar;

  @NonNull
  public final BottomNavigationView navView;

  @NonNull
  public final Button popupButtonNeg;

  @NonNull
  public final Button popupButtonPos;

  @NonNull
  public final LinearLayoutCompat popupLayout;

  @NonNull
  public final TextView popupText;

  /**
   * Only bind calls this, after checking each child for null.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull LinearLayoutCompat layoutTapDevice,
      @NonNull ProgressBar mainProgressBar, @NonNull BottomNavigationView navView,
      @NonNull Button popupButtonNeg, @NonNull Button popupButtonPos,
      @NonNull LinearLayoutCompat popupLayout, @NonNull TextView popupText) {
    this.rootView = rootView;
    this.container = container;
    this.layoutTapDevice = layoutTapDevice;
    this.mainProgressBar = mainProgressBar;
    this.navView = navView;
    this.popupButtonNeg = popupButtonNeg;
    this.popupButtonPos = popupButtonPos;
    this.popupLayout = popupLayout;
    this.popupText = popupText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Tracks the id of the lookup in progress, read after a break to build the error message.
    int id;
    // A null from any lookup breaks out here, bypassing the constructor.
    missingId: {
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Checked in this order, so with both nav_view and popup_text missing the message names
      // nav_view.
      id = R.id.layout_tapDevice;
      LinearLayoutCompat layoutTapDevice = ViewBindings.findChildViewById(rootView, id);
      if (layoutTapDevice == null) {
        break missingId;
      }

      id = R.id.main_progressBar;
      ProgressBar mainProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (mainProgressBar == null) {
        break missingId;
      }

      id = R.id.nav_view;
      BottomNavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.popup_button_neg;
      Button popupButtonNeg = ViewBindings.findChildViewById(rootView, id);
      if (popupButtonNeg == null) {
        break missingId;
      }

      id = R.id.popup_button_pos;
      Button popupButtonPos = ViewBindings.findChildViewById(rootView, id);
      if (popupButtonPos == null) {
        break missingId;
      }

      id = R.id.popup_layout;
      LinearLayoutCompat popupLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupLayout == null) {
        break missingId;
      }

      id = R.id.popup_text;
      TextView popupText = ViewBindings.findChildViewById(rootView, id);
      if (popupText == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded.
      return new ActivityMainBinding((ConstraintLayout) rootView, container, layoutTapDevice,
          mainProgressBar, navView, popupButtonNeg, popupButtonPos, popupLayout, popupText);
    }
    // Resolves the int id to its qualified resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
