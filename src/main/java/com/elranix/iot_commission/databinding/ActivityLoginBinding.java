/*
 * Inflates or wraps the activity_login layout and holds typed, non-null references to its views: a
 * ConstraintLayout root, the username and password text fields with their wrapping layouts, two
 * switches, a login button, a progress bar, an image, a logo row and a version label. Both inflate
 * overloads end in bind, which is the one place that looks each view up by id, so an instance
 * exists only when every required view was found. A caller can inflate a fresh layout here or hand
 * an already inflated root to bind.
 */
package com.elranix.iot_commission.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elranix.iot_commission.R;

/**
 * Immutable after construction: every field is final and set once by the private constructor,
 * which only bind calls.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot, so the ViewBinding contract hands back the layout root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind casts the root itself rather than looking up a child for
   * it.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final Button login;

  @NonNull
  public final LinearLayout loginLinearLayoutLogo;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final SwitchMaterial switchAutoLogin;

  @NonNull
  public final SwitchMaterial switchRememberMe;

  @NonNull
  public final LinearLayout userLayout;

  @NonNull
  public final TextInputEditText username;

  @NonNull
  public final TextInputLayout usernameLayout;

  @NonNull
  public final TextView versionTextView;

  /**
   * Stores references without checking them; bind has already rejected any null before calling.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ImageView imageView,
      @NonNull ProgressBar loading, @NonNull Button login,
      @NonNull LinearLayout loginLinearLayoutLogo, @NonNull TextInputEditText password,
      @NonNull TextInputLayout passwordLayout, @NonNull SwitchMaterial switchAutoLogin,
      @NonNull SwitchMaterial switchRememberMe, @NonNull LinearLayout userLayout,
      @NonNull TextInputEditText username, @NonNull TextInputLayout usernameLayout,
      @NonNull TextView versionTextView) {
    this.rootView = rootView;
    this.container = container;
    this.imageView = imageView;
    this.loading = loading;
    this.login = login;
    this.loginLinearLayoutLogo = loginLinearLayoutLogo;
    this.password = password;
    this.passwordLayout = passwordLayout;
    this.switchAutoLogin = switchAutoLogin;
    this.switchRememberMe = switchRememberMe;
    this.userLayout = userLayout;
    this.username = username;
    this.usernameLayout = usernameLayout;
    this.versionTextView = versionTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent, so the inflated root is detached and gets no layout params from a
   * parent.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so that, after a break, the failure message can name the
    // missing view.
    int id;
    // A null from any lookup breaks out of this labeled block, which skips the constructor and
    // falls through to the throw below.
    missingId: {
      // The cast happens before any lookup, so a wrong root type fails before a missing child is
      // reported.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Lookups run in a fixed order; if both loading and login were missing, id would still hold
      // R.id.loading at the break and only that name would be reported.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.login_linearLayout_logo;
      LinearLayout loginLinearLayoutLogo = ViewBindings.findChildViewById(rootView, id);
      if (loginLinearLayoutLogo == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.switch_auto_login;
      SwitchMaterial switchAutoLogin = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoLogin == null) {
        break missingId;
      }

      id = R.id.switch_remember_me;
      SwitchMaterial switchRememberMe = ViewBindings.findChildViewById(rootView, id);
      if (switchRememberMe == null) {
        break missingId;
      }

      id = R.id.userLayout;
      LinearLayout userLayout = ViewBindings.findChildViewById(rootView, id);
      if (userLayout == null) {
        break missingId;
      }

      id = R.id.username;
      TextInputEditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.usernameLayout;
      TextInputLayout usernameLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameLayout == null) {
        break missingId;
      }

      id = R.id.version_textView;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      // Reached only when all twelve child lookups returned non-null.
      return new ActivityLoginBinding((ConstraintLayout) rootView, container, imageView, loading,
          login, loginLinearLayoutLogo, password, passwordLayout, switchAutoLogin, switchRememberMe,
          userLayout, username, usernameLayout, versionTextView);
    }
    // getResourceName turns the int id into its package-qualified name of the form
    // package:id/entry, which is more useful in the message than the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
