/*
 * Binds the activity_weather layout's five required views to typed fields, following the same path
 * as the other bindings here. inflate builds the tree, bind looks up each view by id, and the
 * private constructor stores them. bind either returns a complete binding with no null fields or
 * throws NullPointerException naming the first missing id.
 */
package online.telvaren.radio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import online.telvaren.radio.R;

public final class ActivityWeatherBinding implements ViewBinding {
  /**
   * The top view of the tree, cast to ScrollView in bind and handed out only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout weatherList;

  /**
   * Despite its name, this LinearLayout is found by id inside the tree like the other views, so it
   * is a different object from the ScrollView returned by getRoot.
   */
  @NonNull
  public final LinearLayout weatherRoot;

  @NonNull
  public final TextView weatherStatus;

  @NonNull
  public final TextView weatherSubtitle;

  @NonNull
  public final TextView weatherTitle;

  private ActivityWeatherBinding(@NonNull ScrollView rootView, @NonNull LinearLayout weatherList,
      @NonNull LinearLayout weatherRoot, @NonNull TextView weatherStatus,
      @NonNull TextView weatherSubtitle, @NonNull TextView weatherTitle) {
    this.rootView = rootView;
    this.weatherList = weatherList;
    this.weatherRoot = weatherRoot;
    this.weatherStatus = weatherStatus;
    this.weatherSubtitle = weatherSubtitle;
    this.weatherTitle = weatherTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWeatherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only shapes the root's layout params. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_weather, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWeatherBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup so that after a break it names the first missing view, for
    // example online.telvaren.radio:id/weatherStatus in the exception message.
    missingId: {
      // Lookups run in alphabetical order of id name, so when several views are missing, the
      // message names the first of them in that order.
      id = R.id.weatherList;
      LinearLayout weatherList = ViewBindings.findChildViewById(rootView, id);
      if (weatherList == null) {
        break missingId;
      }

      id = R.id.weatherRoot;
      LinearLayout weatherRoot = ViewBindings.findChildViewById(rootView, id);
      if (weatherRoot == null) {
        break missingId;
      }

      id = R.id.weatherStatus;
      TextView weatherStatus = ViewBindings.findChildViewById(rootView, id);
      if (weatherStatus == null) {
        break missingId;
      }

      id = R.id.weatherSubtitle;
      TextView weatherSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (weatherSubtitle == null) {
        break missingId;
      }

      id = R.id.weatherTitle;
      TextView weatherTitle = ViewBindings.findChildViewById(rootView, id);
      if (weatherTitle == null) {
        break missingId;
      }

      // Throws ClassCastException instead if the given root is not a ScrollView, even though every
      // child was found.
      return new ActivityWeatherBinding((ScrollView) rootView, weatherList, weatherRoot,
          weatherStatus, weatherSubtitle, weatherTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
