/*
 * Holds typed references to the views of the activity_main layout so callers can reach them
 * without repeated lookups. An instance comes from inflate, which inflates the layout and hands
 * the tree to bind, or from bind directly on a tree that is already inflated. bind looks up each
 * required child by its id and builds the binding through the private constructor only when every
 * lookup succeeds. Otherwise it throws a NullPointerException naming the first id it could not
 * find. The root of the tree must be a FrameLayout, because bind casts it to one.
 */
package online.telvaren.radio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import online.telvaren.radio.FireworksView;
import online.telvaren.radio.R;

/**
 * Instances are only created inside bind, since the constructor is private, so a binding always
 * describes one fully resolved view tree.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The outermost view passed to bind, returned by getRoot; it is the same object as the public
   * root field.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field except root is found by bind under the R.id entry of the same name, is
   * final, and cannot be null once constructed.
   */
  @NonNull
  public final TextView appVersion;

  @NonNull
  public final LinearLayout badgeRow;

  @NonNull
  public final TextView brandTitle;

  @NonNull
  public final TextView checkUpdates;

  @NonNull
  public final LinearLayout contentCluster;

  @NonNull
  public final LinearLayout deck;

  /**
   * Declared with the app's own view class, so the element carrying this id in the layout must be
   * that class or a subclass, or bind fails with a ClassCastException.
   */
  @NonNull
  public final FireworksView fireworksView;

  @NonNull
  public final LinearLayout footerCluster;

  /**
   * Typed as plain View, so any view class may carry this id without bind failing on a cast.
   */
  @NonNull
  public final View glow;

  @NonNull
  public final ImageButton heartBtn;

  @NonNull
  public final LinearLayout heartCluster;

  @NonNull
  public final TextView heartCount;

  @NonNull
  public final FrameLayout heartsLayer;

  @NonNull
  public final ImageView listenersIcon;

  @NonNull
  public final LinearLayout listenersPill;

  @NonNull
  public final TextView listenersText;

  @NonNull
  public final ImageButton muteBtn;

  @NonNull
  public final TextView nowTitle;

  @NonNull
  public final TextView openAccount;

  @NonNull
  public final TextView openPet;

  @NonNull
  public final TextView openSite;

  @NonNull
  public final TextView openWeather;

  @NonNull
  public final ConstraintLayout page;

  @NonNull
  public final ImageButton playBtn;

  @NonNull
  public final LinearLayout reactCard;

  /**
   * Not looked up by id: bind fills it with the cast rootView, so it and getRoot return the same
   * FrameLayout.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FrameLayout stage;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout themeDots;

  @NonNull
  public final TextView themeLabel;

  @NonNull
  public final LinearLayout themeRow;

  @NonNull
  public final SeekBar volumeBar;

  @NonNull
  public final ImageButton waveBtn;

  @NonNull
  public final LinearLayout waveCluster;

  @NonNull
  public final FrameLayout wavesLayer;

  /**
   * Performs no checks of its own; non-null arguments are guaranteed only because bind breaks out
   * before reaching the constructor whenever a lookup returns null.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull TextView appVersion,
      @NonNull LinearLayout badgeRow, @NonNull TextView brandTitle,
      @NonNull TextView checkUpdates, @NonNull LinearLayout contentCluster,
      @NonNull LinearLayout deck, @NonNull FireworksView fireworksView,
      @NonNull LinearLayout footerCluster, @NonNull View glow, @NonNull ImageButton heartBtn,
      @NonNull LinearLayout heartCluster, @NonNull TextView heartCount,
      @NonNull FrameLayout heartsLayer, @NonNull ImageView listenersIcon,
      @NonNull LinearLayout listenersPill, @NonNull TextView listenersText,
      @NonNull ImageButton muteBtn, @NonNull TextView nowTitle, @NonNull TextView openAccount,
      @NonNull TextView openPet, @NonNull TextView openSite, @NonNull TextView openWeather,
      @NonNull ConstraintLayout page, @NonNull ImageButton playBtn,
      @NonNull LinearLayout reactCard, @NonNull FrameLayout root, @NonNull FrameLayout stage,
      @NonNull TextView statusText, @NonNull LinearLayout themeDots, @NonNull TextView themeLabel,
      @NonNull LinearLayout themeRow, @NonNull SeekBar volumeBar, @NonNull ImageButton waveBtn,
      @NonNull LinearLayout waveCluster, @NonNull FrameLayout wavesLayer) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.badgeRow = badgeRow;
    this.brandTitle = brandTitle;
    this.checkUpdates = checkUpdates;
    this.contentCluster = contentCluster;
    this.deck = deck;
    this.fireworksView = fireworksView;
    this.footerCluster = footerCluster;
    this.glow = glow;
    this.heartBtn = heartBtn;
    this.heartCluster = heartCluster;
    this.heartCount = heartCount;
    this.heartsLayer = heartsLayer;
    this.listenersIcon = listenersIcon;
    this.listenersPill = listenersPill;
    this.listenersText = listenersText;
    this.muteBtn = muteBtn;
    this.nowTitle = nowTitle;
    this.openAccount = openAccount;
    this.openPet = openPet;
    this.openSite = openSite;
    this.openWeather = openWeather;
    this.page = page;
    this.playBtn = playBtn;
    this.reactCard = reactCard;
    this.root = root;
    this.stage = stage;
    this.statusText = statusText;
    this.themeDots = themeDots;
    this.themeLabel = themeLabel;
    this.themeRow = themeRow;
    this.volumeBar = volumeBar;
    this.waveBtn = waveBtn;
    this.waveCluster = waveCluster;
    this.wavesLayer = wavesLayer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Satisfies the ViewBinding contract with the narrowed FrameLayout type, so callers get the
    // root without casting.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the layout root's layout_ attributes have no parent to be
    // resolved against, so they are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so layout params are built for it, but attachToRoot is false so inflate
    // returns the layout's own root rather than the parent, which is what bind needs; attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A caller passing true must also pass a non-null parent, otherwise addView is called on null
    // and throws.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a required view is missing the exception is thrown while
    // the inflated tree is already added to the parent.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a FrameLayout, since it is cast at two points below. A child
   * whose class does not match its field type fails with a ClassCastException rather than the
   * missing-view exception.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    // Lookups run in the fixed order written here, which is alphabetical by field name, so only
    // the first missing view is reported; for example, if both badgeRow and deck are absent, the
    // message names badgeRow and deck is never looked up.
    missingId: {
      // id is reassigned before every lookup so that, at the moment of a break, it holds exactly
      // the id whose lookup just returned null.
      id = R.id.appVersion;
      // The generic result is cast to the declared local type on assignment; a view of another
      // class under this id throws a ClassCastException here instead of breaking out.
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.badgeRow;
      LinearLayout badgeRow = ViewBindings.findChildViewById(rootView, id);
      if (badgeRow == null) {
        break missingId;
      }

      id = R.id.brandTitle;
      TextView brandTitle = ViewBindings.findChildViewById(rootView, id);
      if (brandTitle == null) {
        break missingId;
      }

      id = R.id.checkUpdates;
      TextView checkUpdates = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdates == null) {
        break missingId;
      }

      id = R.id.contentCluster;
      LinearLayout contentCluster = ViewBindings.findChildViewById(rootView, id);
      if (contentCluster == null) {
        break missingId;
      }

      id = R.id.deck;
      LinearLayout deck = ViewBindings.findChildViewById(rootView, id);
      if (deck == null) {
        break missingId;
      }

      id = R.id.fireworksView;
      FireworksView fireworksView = ViewBindings.findChildViewById(rootView, id);
      if (fireworksView == null) {
        break missingId;
      }

      id = R.id.footerCluster;
      LinearLayout footerCluster = ViewBindings.findChildViewById(rootView, id);
      if (footerCluster == null) {
        break missingId;
      }

      id = R.id.glow;
      View glow = ViewBindings.findChildViewById(rootView, id);
      if (glow == null) {
        break missingId;
      }

      id = R.id.heartBtn;
      ImageButton heartBtn = ViewBindings.findChildViewById(rootView, id);
      if (heartBtn == null) {
        break missingId;
      }

      id = R.id.heartCluster;
      LinearLayout heartCluster = ViewBindings.findChildViewById(rootView, id);
      if (heartCluster == null) {
        break missingId;
      }

      id = R.id.heartCount;
      TextView heartCount = ViewBindings.findChildViewById(rootView, id);
      if (heartCount == null) {
        break missingId;
      }

      id = R.id.heartsLayer;
      FrameLayout heartsLayer = ViewBindings.findChildViewById(rootView, id);
      if (heartsLayer == null) {
        break missingId;
      }

      id = R.id.listenersIcon;
      ImageView listenersIcon = ViewBindings.findChildViewById(rootView, id);
      if (listenersIcon == null) {
        break missingId;
      }

      id = R.id.listenersPill;
      LinearLayout listenersPill = ViewBindings.findChildViewById(rootView, id);
      if (listenersPill == null) {
        break missingId;
      }

      id = R.id.listenersText;
      TextView listenersText = ViewBindings.findChildViewById(rootView, id);
      if (listenersText == null) {
        break missingId;
      }

      id = R.id.muteBtn;
      ImageButton muteBtn = ViewBindings.findChildViewById(rootView, id);
      if (muteBtn == null) {
        break missingId;
      }

      id = R.id.nowTitle;
      TextView nowTitle = ViewBindings.findChildViewById(rootView, id);
      if (nowTitle == null) {
        break missingId;
      }

      id = R.id.openAccount;
      TextView openAccount = ViewBindings.findChildViewById(rootView, id);
      if (openAccount == null) {
        break missingId;
      }

      id = R.id.openPet;
      TextView openPet = ViewBindings.findChildViewById(rootView, id);
      if (openPet == null) {
        break missingId;
      }

      id = R.id.openSite;
      TextView openSite = ViewBindings.findChildViewById(rootView, id);
      if (openSite == null) {
        break missingId;
      }

      id = R.id.openWeather;
      TextView openWeather = ViewBindings.findChildViewById(rootView, id);
      if (openWeather == null) {
        break missingId;
      }

      id = R.id.page;
      ConstraintLayout page = ViewBindings.findChildViewById(rootView, id);
      if (page == null) {
        break missingId;
      }

      id = R.id.playBtn;
      ImageButton playBtn = ViewBindings.findChildViewById(rootView, id);
      if (playBtn == null) {
        break missingId;
      }

      id = R.id.reactCard;
      LinearLayout reactCard = ViewBindings.findChildViewById(rootView, id);
      if (reactCard == null) {
        break missingId;
      }

      // root is the tree itself rather than a child, so it needs no id and no null check and
      // cannot cause a break; it is placed here only to keep the alphabetical order of the fields.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.stage;
      FrameLayout stage = ViewBindings.findChildViewById(rootView, id);
      if (stage == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.themeDots;
      LinearLayout themeDots = ViewBindings.findChildViewById(rootView, id);
      if (themeDots == null) {
        break missingId;
      }

      id = R.id.themeLabel;
      TextView themeLabel = ViewBindings.findChildViewById(rootView, id);
      if (themeLabel == null) {
        break missingId;
      }

      id = R.id.themeRow;
      LinearLayout themeRow = ViewBindings.findChildViewById(rootView, id);
      if (themeRow == null) {
        break missingId;
      }

      id = R.id.volumeBar;
      SeekBar volumeBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeBar == null) {
        break missingId;
      }

      id = R.id.waveBtn;
      ImageButton waveBtn = ViewBindings.findChildViewById(rootView, id);
      if (waveBtn == null) {
        break missingId;
      }

      id = R.id.waveCluster;
      LinearLayout waveCluster = ViewBindings.findChildViewById(rootView, id);
      if (waveCluster == null) {
        break missingId;
      }

      id = R.id.wavesLayer;
      FrameLayout wavesLayer = ViewBindings.findChildViewById(rootView, id);
      if (wavesLayer == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view. Arguments follow the constructor's
      // parameter order, with the cast rootView first and again as root.
      return new ActivityMainBinding((FrameLayout) rootView, appVersion, badgeRow, brandTitle,
          checkUpdates, contentCluster, deck, fireworksView, footerCluster, glow, heartBtn,
          heartCluster, heartCount, heartsLayer, listenersIcon, listenersPill, listenersText,
          muteBtn, nowTitle, openAccount, openPet, openSite, openWeather, page, playBtn, reactCard,
          root, stage, statusText, themeDots, themeLabel, themeRow, volumeBar, waveBtn, waveCluster,
          wavesLayer);
    }
    // Reached only through a break. getResourceName turns the numeric id into its readable
    // package-qualified form, ending in something like id/badgeRow, so the message identifies the
    // view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning null keeps the NonNull promise on bind. Neither inflate
    // method nor bind can hand back a partially filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
