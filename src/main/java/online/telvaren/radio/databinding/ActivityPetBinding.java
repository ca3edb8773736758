/*
 * Binds the views of the activity_pet layout to typed fields, so callers can reach every view
 * without doing their own lookups. A caller gets an instance from one of the two inflate methods,
 * which build the view tree, or from bind when the tree already exists; both paths end in bind.
 * bind looks up each required view by id in a fixed order. It then either passes them all to the
 * private constructor or throws NullPointerException naming the first id it could not find. An
 * instance does not change after construction, and its fields point into the tree returned by
 * getRoot.
 */
package online.telvaren.radio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import online.telvaren.radio.R;
import online.telvaren.radio.VoropayView;

public final class ActivityPetBinding implements ViewBinding {
  /**
   * Kept private and typed as ScrollView because bind casts the top of the tree to that type;
   * callers reach it through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Like every public view field here, this is set once by the constructor and is never null. The
   * constructor is private, and bind calls it only after all 37 lookups have returned a view.
   */
  @NonNull
  public final Button petAccount;

  @NonNull
  public final TextView petAge;

  @NonNull
  public final LinearLayout petCard;

  @NonNull
  public final Button petClean;

  @NonNull
  public final Button petDrink;

  @NonNull
  public final ProgressBar petEnergy;

  @NonNull
  public final TextView petEnergyValue;

  @NonNull
  public final TextView petError;

  @NonNull
  public final VoropayView petFace;

  @NonNull
  public final Button petFeed;

  @NonNull
  public final FrameLayout petGameArena;

  @NonNull
  public final TextView petGameHint;

  @NonNull
  public final Button petGameStart;

  @NonNull
  public final ProgressBar petHealth;

  @NonNull
  public final TextView petHealthValue;

  @NonNull
  public final ProgressBar petHome;

  @NonNull
  public final TextView petHomeValue;

  @NonNull
  public final ProgressBar petHunger;

  @NonNull
  public final TextView petHungerValue;

  @NonNull
  public final ProgressBar petHygiene;

  @NonNull
  public final TextView petHygieneValue;

  @NonNull
  public final TextView petLeaders;

  @NonNull
  public final TextView petMessage;

  @NonNull
  public final ProgressBar petMood;

  @NonNull
  public final TextView petMoodValue;

  @NonNull
  public final TextView petName;

  @NonNull
  public final Button petNewLife;

  @NonNull
  public final Button petNote;

  @NonNull
  public final Button petNote2;

  @NonNull
  public final Button petNote3;

  @NonNull
  public final Button petPlay;

  @NonNull
  public final Button petSleep;

  @NonNull
  public final ProgressBar petThirst;

  @NonNull
  public final TextView petThirstValue;

  @NonNull
  public final Button petTreat;

  @NonNull
  public final Button petWake;

  @NonNull
  public final Button petWash;

  /**
   * Stores the views exactly as bind found them, with no checks of its own. The argument order
   * matches the order in which bind looks them up, so a new view has to be added to the fields, to
   * this parameter list and to bind's call together.
   */
  private ActivityPetBinding(@NonNull ScrollView rootView, @NonNull Button petAccount,
      @NonNull TextView petAge, @NonNull LinearLayout petCard, @NonNull Button petClean,
      @NonNull Button petDrink, @NonNull ProgressBar petEnergy, @NonNull TextView petEnergyValue,
      @NonNull TextView petError, @NonNull VoropayView petFace, @NonNull Button petFeed,
      @NonNull FrameLayout petGameArena, @NonNull TextView petGameHint, @NonNull Button petGameStart,
      @NonNull ProgressBar petHealth, @NonNull TextView petHealthValue, @NonNull ProgressBar petHome,
      @NonNull TextView petHomeValue, @NonNull ProgressBar petHunger,
      @NonNull TextView petHungerValue, @NonNull ProgressBar petHygiene,
      @NonNull TextView petHygieneValue, @NonNull TextView petLeaders, @NonNull TextView petMessage,
      @NonNull ProgressBar petMood, @NonNull TextView petMoodValue, @NonNull TextView petName,
      @NonNull Button petNewLife, @NonNull Button petNote, @NonNull Button petNote2,
      @NonNull Button petNote3, @NonNull Button petPlay, @NonNull Button petSleep,
      @NonNull ProgressBar petThirst, @NonNull TextView petThirstValue, @NonNull Button petTreat,
      @NonNull Button petWake, @NonNull Button petWash) {
    this.rootView = rootView;
    this.petAccount = petAccount;
    this.petAge = petAge;
    this.petCard = petCard;
    this.petClean = petClean;
    this.petDrink = petDrink;
    this.petEnergy = petEnergy;
    this.petEnergyValue = petEnergyValue;
    this.petError = petError;
    this.petFace = petFace;
    this.petFeed = petFeed;
    this.petGameArena = petGameArena;
    this.petGameHint = petGameHint;
    this.petGameStart = petGameStart;
    this.petHealth = petHealth;
    this.petHealthValue = petHealthValue;
    this.petHome = petHome;
    this.petHomeValue = petHomeValue;
    this.petHunger = petHunger;
    this.petHungerValue = petHungerValue;
    this.petHygiene = petHygiene;
    this.petHygieneValue = petHygieneValue;
    this.petLeaders = petLeaders;
    this.petMessage = petMessage;
    this.petMood = petMood;
    this.petMoodValue = petMoodValue;
    this.petName = petName;
    this.petNewLife = petNewLife;
    this.petNote = petNote;
    this.petNote2 = petNote2;
    this.petNote3 = petNote3;
    this.petPlay = petPlay;
    this.petSleep = petSleep;
    this.petThirst = petThirst;
    this.petThirstValue = petThirstValue;
    this.petTreat = petTreat;
    this.petWake = petWake;
    this.petWash = petWash;
  }

  /**
   * Returns the ScrollView that bind received; every public field is a view inside this tree.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and the caller has
   * to attach it itself.
   */
  @NonNull
  public static ActivityPetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. parent is passed only so the inflater can build
    // layout params for the root that fit that parent, and the attach step is done by hand below.
    View root = inflater.inflate(R.layout.activity_pet, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws NullPointerException
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound after it is attached, so a missing view still throws even though the root
    // has already been added to parent.
    return bind(root);
  }

  /**
   * Does not inflate anything, so it works on a tree inflated elsewhere, as long as the top is a
   * ScrollView holding views with every required id.
   */
  @NonNull
  public static ActivityPetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets each failed lookup jump straight to the exception code below with
    // break, skipping the constructor call. Normal flow never falls out of the block, because the
    // block ends in a return.
    missingId: {
      // id is written before each lookup so that after a break it still holds the id of the view
      // that was not found. Lookups run in alphabetical order of id name, so if both petAge and
      // petWash are missing, the message names petAge.
      id = R.id.petAccount;
      // The generic lookup result is cast to the local's declared type at this assignment. A view
      // of a different class under this id therefore throws ClassCastException here instead of
      // reaching the null check.
      Button petAccount = ViewBindings.findChildViewById(rootView, id);
      if (petAccount == null) {
        break missingId;
      }

      id = R.id.petAge;
      TextView petAge = ViewBindings.findChildViewById(rootView, id);
      if (petAge == null) {
        break missingId;
      }

      id = R.id.petCard;
      LinearLayout petCard = ViewBindings.findChildViewById(rootView, id);
      if (petCard == null) {
        break missingId;
      }

      id = R.id.petClean;
      Button petClean = ViewBindings.findChildViewById(rootView, id);
      if (petClean == null) {
        break missingId;
      }

      id = R.id.petDrink;
      Button petDrink = ViewBindings.findChildViewById(rootView, id);
      if (petDrink == null) {
        break missingId;
      }

      id = R.id.petEnergy;
      ProgressBar petEnergy = ViewBindings.findChildViewById(rootView, id);
      if (petEnergy == null) {
        break missingId;
      }

      id = R.id.petEnergyValue;
      TextView petEnergyValue = ViewBindings.findChildViewById(rootView, id);
      if (petEnergyValue == null) {
        break missingId;
      }

      id = R.id.petError;
      TextView petError = ViewBindings.findChildViewById(rootView, id);
      if (petError == null) {
        break missingId;
      }

      id = R.id.petFace;
      // The same lookup for the app's VoropayView type; the tree must hold that class, or a
      // subclass of it, under petFace.
      VoropayView petFace = ViewBindings.findChildViewById(rootView, id);
      if (petFace == null) {
        break missingId;
      }

      id = R.id.petFeed;
      Button petFeed = ViewBindings.findChildViewById(rootView, id);
      if (petFeed == null) {
        break missingId;
      }

      id = R.id.petGameArena;
      FrameLayout petGameArena = ViewBindings.findChildViewById(rootView, id);
      if (petGameArena == null) {
        break missingId;
      }

      id = R.id.petGameHint;
      TextView petGameHint = ViewBindings.findChildViewById(rootView, id);
      if (petGameHint == null) {
        break missingId;
      }

      id = R.id.petGameStart;
      Button petGameStart = ViewBindings.findChildViewById(rootView, id);
      if (petGameStart == null) {
        break missingId;
      }

      id = R.id.petHealth;
      ProgressBar petHealth = ViewBindings.findChildViewById(rootView, id);
      if (petHealth == null) {
        break missingId;
      }

      id = R.id.petHealthValue;
      TextView petHealthValue = ViewBindings.findChildViewById(rootView, id);
      if (petHealthValue == null) {
        break missingId;
      }

      id = R.id.petHome;
      ProgressBar petHome = ViewBindings.findChildViewById(rootView, id);
      if (petHome == null) {
        break missingId;
      }

      id = R.id.petHomeValue;
      TextView petHomeValue = ViewBindings.findChildViewById(rootView, id);
      if (petHomeValue == null) {
        break missingId;
      }

      id = R.id.petHunger;
      ProgressBar petHunger = ViewBindings.findChildViewById(rootView, id);
      if (petHunger == null) {
        break missingId;
      }

      id = R.id.petHungerValue;
      TextView petHungerValue = ViewBindings.findChildViewById(rootView, id);
      if (petHungerValue == null) {
        break missingId;
      }

      id = R.id.petHygiene;
      ProgressBar petHygiene = ViewBindings.findChildViewById(rootView, id);
      if (petHygiene == null) {
        break missingId;
      }

      id = R.id.petHygieneValue;
      TextView petHygieneValue = ViewBindings.findChildViewById(rootView, id);
      if (petHygieneValue == null) {
        break missingId;
      }

      id = R.id.petLeaders;
      TextView petLeaders = ViewBindings.findChildViewById(rootView, id);
      if (petLeaders == null) {
        break missingId;
      }

      id = R.id.petMessage;
      TextView petMessage = ViewBindings.findChildViewById(rootView, id);
      if (petMessage == null) {
        break missingId;
      }

      id = R.id.petMood;
      ProgressBar petMood = ViewBindings.findChildViewById(rootView, id);
      if (petMood == null) {
        break missingId;
      }

      id = R.id.petMoodValue;
      TextView petMoodValue = ViewBindings.findChildViewById(rootView, id);
      if (petMoodValue == null) {
        break missingId;
      }

      id = R.id.petName;
      TextView petName = ViewBindings.findChildViewById(rootView, id);
      if (petName == null) {
        break missingId;
      }

      id = R.id.petNewLife;
      Button petNewLife = ViewBindings.findChildViewById(rootView, id);
      if (petNewLife == null) {
        break missingId;
      }

      id = R.id.petNote;
      Button petNote = ViewBindings.findChildViewById(rootView, id);
      if (petNote == null) {
        break missingId;
      }

      id = R.id.petNote2;
      Button petNote2 = ViewBindings.findChildViewById(rootView, id);
      if (petNote2 == null) {
        break missingId;
      }

      id = R.id.petNote3;
      Button petNote3 = ViewBindings.findChildViewById(rootView, id);
      if (petNote3 == null) {
        break missingId;
      }

      id = R.id.petPlay;
      Button petPlay = ViewBindings.findChildViewById(rootView, id);
      if (petPlay == null) {
        break missingId;
      }

      id = R.id.petSleep;
      Button petSleep = ViewBindings.findChildViewById(rootView, id);
      if (petSleep == null) {
        break missingId;
      }

      id = R.id.petThirst;
      ProgressBar petThirst = ViewBindings.findChildViewById(rootView, id);
      if (petThirst == null) {
        break missingId;
      }

      id = R.id.petThirstValue;
      TextView petThirstValue = ViewBindings.findChildViewById(rootView, id);
      if (petThirstValue == null) {
        break missingId;
      }

      id = R.id.petTreat;
      Button petTreat = ViewBindings.findChildViewById(rootView, id);
      if (petTreat == null) {
        break missingId;
      }

      id = R.id.petWake;
      Button petWake = ViewBindings.findChildViewById(rootView, id);
      if (petWake == null) {
        break missingId;
      }

      id = R.id.petWash;
      Button petWash = ViewBindings.findChildViewById(rootView, id);
      if (petWash == null) {
        break missingId;
      }

      // The cast succeeds only when the view passed to bind is a ScrollView. Any other root type
      // throws ClassCastException here, after all the lookups have already succeeded.
      return new ActivityPetBinding((ScrollView) rootView, petAccount, petAge, petCard, petClean,
          petDrink, petEnergy, petEnergyValue, petError, petFace, petFeed, petGameArena,
          petGameHint, petGameStart, petHealth, petHealthValue, petHome, petHomeValue, petHunger,
          petHungerValue, petHygiene, petHygieneValue, petLeaders, petMessage, petMood,
          petMoodValue, petName, petNewLife, petNote, petNote2, petNote3, petPlay, petSleep,
          petThirst, petThirstValue, petTreat, petWake, petWash);
    }
    // The name comes back as package:type/entry, for example online.telvaren.radio:id/petWash, so
    // the message names the exact view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so the message always names a view the tree was required to
    // have but lacked, and no binding object is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
