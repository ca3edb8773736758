/*
 * Binds the account screen layout to typed view fields. `inflate` builds the layout and hands its
 * root to `bind`, which looks up ten child views by id. `bind` then passes them, with the root, to
 * the private constructor. The result gives callers direct, final references to the form's
 * buttons, text fields, message, progress bar and field container, so they need no further
 * `findViewById` calls.
 */
package online.telvaren.radio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import online.telvaren.radio.R;

public final class ActivityAccountBinding implements ViewBinding {
  /**
   * Returned by `getRoot`; `bind` casts the inflated root to `ScrollView`, so the layout's
   * top-level view must be a `ScrollView` or that cast throws `ClassCastException`.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button accountAction;

  @NonNull
  public final EditText accountEmail;

  @NonNull
  public final LinearLayout accountFields;

  @NonNull
  public final TextView accountMessage;

  @NonNull
  public final Button accountMode;

  @NonNull
  public final EditText accountName;

  @NonNull
  public final EditText accountPassword;

  @NonNull
  public final EditText accountPasswordRepeat;

  @NonNull
  public final ProgressBar accountProgress;

  @NonNull
  public final Button accountResend;

  private ActivityAccountBinding(@NonNull ScrollView rootView, @NonNull Button accountAction,
      @NonNull EditText accountEmail, @NonNull LinearLayout accountFields,
      @NonNull TextView accountMessage, @NonNull Button accountMode, @NonNull EditText accountName,
      @NonNull EditText accountPassword, @NonNull EditText accountPasswordRepeat,
      @NonNull ProgressBar accountProgress, @NonNull Button accountResend) {
    this.rootView = rootView;
    this.accountAction = accountAction;
    this.accountEmail = accountEmail;
    this.accountFields = accountFields;
    this.accountMessage = accountMessage;
    this.accountMode = accountMode;
    this.accountName = accountName;
    this.accountPassword = accountPassword;
    this.accountPasswordRepeat = accountPasswordRepeat;
    this.accountProgress = accountProgress;
    this.accountResend = accountResend;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and `false`, so the layout is built without parent layout params and is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to `false` because an attaching inflate returns the parent
    // instead of the layout root, and `bind` would then search the wrong view. Attaching is done
    // by hand below, so `parent` must be non-null whenever `attachToParent` is `true`.
    View root = inflater.inflate(R.layout.activity_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the error.
    int id;
    // Any failed lookup leaves this block early and falls through to the error path. A full pass
    // returns from inside it, so the code after the block runs only on a missing view.
    missingId: {
      id = R.id.accountAction;
      // Checks run in field order, so when several views are absent the earliest is reported. For
      // example, if both `accountAction` and `accountResend` are missing, the error names
      // `accountAction`.
      Button accountAction = ViewBindings.findChildViewById(rootView, id);
      if (accountAction == null) {
        break missingId;
      }

      id = R.id.accountEmail;
      EditText accountEmail = ViewBindings.findChildViewById(rootView, id);
      if (accountEmail == null) {
        break missingId;
      }

      id = R.id.accountFields;
      LinearLayout accountFields = ViewBindings.findChildViewById(rootView, id);
      if (accountFields == null) {
        break missingId;
      }

      id = R.id.accountMessage;
      TextView accountMessage = ViewBindings.findChildViewById(rootView, id);
      if (accountMessage == null) {
        break missingId;
      }

      id = R.id.accountMode;
      Button accountMode = ViewBindings.findChildViewById(rootView, id);
      if (accountMode == null) {
        break missingId;
      }

      id = R.id.accountName;
      EditText accountName = ViewBindings.findChildViewById(rootView, id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.accountPassword;
      EditText accountPassword = ViewBindings.findChildViewById(rootView, id);
      if (accountPassword == null) {
        break missingId;
      }

      id = R.id.accountPasswordRepeat;
      EditText accountPasswordRepeat = ViewBindings.findChildViewById(rootView, id);
      if (accountPasswordRepeat == null) {
        break missingId;
      }

      id = R.id.accountProgress;
      ProgressBar accountProgress = ViewBindings.findChildViewById(rootView, id);
      if (accountProgress == null) {
        break missingId;
      }

      id = R.id.accountResend;
      Button accountResend = ViewBindings.findChildViewById(rootView, id);
      if (accountResend == null) {
        break missingId;
      }

      return new ActivityAccountBinding((ScrollView) rootView, accountAction, accountEmail,
          accountFields, accountMessage, accountMode, accountName, accountPassword,
          accountPasswordRepeat, accountProgress, accountResend);
    }
    // Turns the numeric id into its full resource name so the exception message says which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
