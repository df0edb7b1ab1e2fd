/*
 * Collects the views of the fragment_thresholds layout, groups of low and high text inputs with
 * their headings and containers plus a button, into one object with a typed, non-null field each.
 * inflate builds the tree from R.layout.fragment_thresholds and passes its root to bind; bind
 * alone calls the private constructor, and only after eighteen lookups by id have each found a
 * view. The root is not searched for but cast, so it must be a SwipeRefreshLayout, and it is kept
 * as both rootView and swipeRefresh. When a child is absent, bind throws with that child's
 * resource name and no binding is made.
 */
package com.elranix.iot_commission.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elranix.iot_commission.R;

/**
 * Every field is final and assigned once in the constructor, so the binding keeps pointing at the
 * same views for its lifetime.
 */
public final class FragmentThresholdsBinding implements ViewBinding {
  /**
   * getRoot returns this; it is the same instance as swipeRefresh.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextInputEditText accelerometer;

  @NonNull
  public final Button buttonFetchServerDefaults;

  @NonNull
  public final TextView humidityHeading;

  @NonNull
  public final TextInputEditText humidityHigh;

  @NonNull
  public final LinearLayoutCompat humidityLayout;

  @NonNull
  public final TextInputEditText humidityLow;

  /**
   * Field types come from how bind declares each local: this one is a TextInputLayout while
   * accelerometer is a TextInputEditText, and each lookup is cast to its local's type.
   */
  @NonNull
  public final TextInputLayout layoutAccelero;

  @NonNull
  public final TextInputLayout layoutPressure;

  @NonNull
  public final LinearLayoutCompat layoutShtc3;

  @NonNull
  public final TextInputEditText pressure;

  @NonNull
  public final TextView pt1000Heading;

  @NonNull
  public final TextInputEditText pt1000High;

  @NonNull
  public final LinearLayoutCompat pt1000Layout;

  @NonNull
  public final TextInputEditText pt1000Low;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * This id constant is shared with other layouts, since R.id is one app-wide set, but bind
   * resolves it only under this layout's root.
   */
  @NonNull
  public final TextView temperatureHeading;

  @NonNull
  public final TextInputEditText temperatureHigh;

  @NonNull
  public final LinearLayoutCompat temperatureLayout;

  @NonNull
  public final TextInputEditText temperatureLow;

  /**
   * Reached only from bind, after each of the non-root views has been found; the root is passed
   * twice, as rootView and swipeRefresh.
   */
  private FragmentThresholdsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextInputEditText accelerometer, @NonNull Button buttonFetchServerDefaults,
      @NonNull TextView humidityHeading, @NonNull TextInputEditText humidityHigh,
      @NonNull LinearLayoutCompat humidityLayout, @NonNull TextInputEditText humidityLow,
      @NonNull TextInputLayout layoutAccelero, @NonNull TextInputLayout layoutPressure,
      @NonNull LinearLayoutCompat layoutShtc3, @NonNull TextInputEditText pressure,
      @NonNull TextView pt1000Heading, @NonNull TextInputEditText pt1000High,
      @NonNull LinearLayoutCompat pt1000Layout, @NonNull TextInputEditText pt1000Low,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView temperatureHeading,
      @NonNull TextInputEditText temperatureHigh, @NonNull LinearLayoutCompat temperatureLayout,
      @NonNull TextInputEditText temperatureLow) {
    this.rootView = rootView;
    this.accelerometer = accelerometer;
    this.buttonFetchServerDefaults = buttonFetchServerDefaults;
    this.humidityHeading = humidityHeading;
    this.humidityHigh = humidityHigh;
    this.humidityLayout = humidityLayout;
    this.humidityLow = humidityLow;
    this.layoutAccelero = layoutAccelero;
    this.layoutPressure = layoutPressure;
    this.layoutShtc3 = layoutShtc3;
    this.pressure = pressure;
    this.pt1000Heading = pt1000Heading;
    this.pt1000High = pt1000High;
    this.pt1000Layout = pt1000Layout;
    this.pt1000Low = pt1000Low;
    this.swipeRefresh = swipeRefresh;
    this.temperatureHeading = temperatureHeading;
    this.temperatureHigh = temperatureHigh;
    this.temperatureLayout = temperatureLayout;
    this.temperatureLow = temperatureLow;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThresholdsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container: the root gets no layout parameters from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThresholdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attaching off; the parent, if any, is still used to create the root's
    // layout parameters, and adding happens below.
    View root = inflater.inflate(R.layout.fragment_thresholds, parent, false);
    // Passing true with a null parent fails at addView, so true needs a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // The same bind path is used for freshly inflated trees and for existing ones passed in by
    // callers.
    return bind(root);
  }

  @NonNull
  public static FragmentThresholdsBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing breaks out with its id.
    int id;
    // The label turns each failed lookup into a jump to the throw below, with id left at the value
    // being looked up; the return inside the block is the only normal exit.
    missingId: {
      id = R.id.accelerometer;
      TextInputEditText accelerometer = ViewBindings.findChildViewById(rootView, id);
      if (accelerometer == null) {
        break missingId;
      }

      id = R.id.button_fetchServerDefaults;
      Button buttonFetchServerDefaults = ViewBindings.findChildViewById(rootView, id);
      if (buttonFetchServerDefaults == null) {
        break missingId;
      }

      id = R.id.humidity_heading;
      TextView humidityHeading = ViewBindings.findChildViewById(rootView, id);
      if (humidityHeading == null) {
        break missingId;
      }

      id = R.id.humidity_high;
      TextInputEditText humidityHigh = ViewBindings.findChildViewById(rootView, id);
      if (humidityHigh == null) {
        break missingId;
      }

      id = R.id.humidity_layout;
      LinearLayoutCompat humidityLayout = ViewBindings.findChildViewById(rootView, id);
      if (humidityLayout == null) {
        break missingId;
      }

      id = R.id.humidity_low;
      TextInputEditText humidityLow = ViewBindings.findChildViewById(rootView, id);
      if (humidityLow == null) {
        break missingId;
      }

      id = R.id.layout_accelero;
      // The generic lookup casts to TextInputLayout here; if the view under this id is of another
      // class, ClassCastException is thrown on assignment.
      TextInputLayout layoutAccelero = ViewBindings.findChildViewById(rootView, id);
      if (layoutAccelero == null) {
        break missingId;
      }

      id = R.id.layout_pressure;
      TextInputLayout layoutPressure = ViewBindings.findChildViewById(rootView, id);
      if (layoutPressure == null) {
        break missingId;
      }

      id = R.id.layout_shtc3;
      LinearLayoutCompat layoutShtc3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutShtc3 == null) {
        break missingId;
      }

      id = R.id.pressure;
      TextInputEditText pressure = ViewBindings.findChildViewById(rootView, id);
      if (pressure == null) {
        break missingId;
      }

      id = R.id.pt1000_heading;
      TextView pt1000Heading = ViewBindings.findChildViewById(rootView, id);
      if (pt1000Heading == null) {
        break missingId;
      }

      id = R.id.pt1000_high;
      TextInputEditText pt1000High = ViewBindings.findChildViewById(rootView, id);
      if (pt1000High == null) {
        break missingId;
      }

      id = R.id.pt1000_layout;
      LinearLayoutCompat pt1000Layout = ViewBindings.findChildViewById(rootView, id);
      if (pt1000Layout == null) {
        break missingId;
      }

      id = R.id.pt1000_low;
      TextInputEditText pt1000Low = ViewBindings.findChildViewById(rootView, id);
      if (pt1000Low == null) {
        break missingId;
      }

      // The root is cast instead of searched for. A root of another type throws ClassCastException
      // here, but only after the fourteen lookups above have succeeded; a missing view among them
      // is reported first.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.temperature_heading;
      TextView temperatureHeading = ViewBindings.findChildViewById(rootView, id);
      if (temperatureHeading == null) {
        break missingId;
      }

      id = R.id.temperature_high;
      TextInputEditText temperatureHigh = ViewBindings.findChildViewById(rootView, id);
      if (temperatureHigh == null) {
        break missingId;
      }

      id = R.id.temperature_layout;
      LinearLayoutCompat temperatureLayout = ViewBindings.findChildViewById(rootView, id);
      if (temperatureLayout == null) {
        break missingId;
      }

      // Last lookup; only when it succeeds is a binding built, so lookup order decides which of
      // several missing views the message names.
      id = R.id.temperature_low;
      TextInputEditText temperatureLow = ViewBindings.findChildViewById(rootView, id);
      if (temperatureLow == null) {
        break missingId;
      }

      return new FragmentThresholdsBinding((SwipeRefreshLayout) rootView, accelerometer,
          buttonFetchServerDefaults, humidityHeading, humidityHigh, humidityLayout, humidityLow,
          layoutAccelero, layoutPressure, layoutShtc3, pressure, pt1000Heading, pt1000High,
          pt1000Layout, pt1000Low, swipeRefresh, temperatureHeading, temperatureHigh,
          temperatureLayout, temperatureLow);
    }
    // getResourceName turns the int back into package:id/name, so a missing pt1000_low gives a
    // message ending in id/pt1000_low.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so the caller either gets a binding with every field set
    // or none at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
