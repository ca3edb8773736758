// Stand-in for androidx.viewbinding, which no registry reachable here serves: only what the
// generated binding classes call.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A binding class: one typed field per view with an id in its layout. */
public interface ViewBinding {
  /** The root view of the bound layout. */
  @NonNull
  View getRoot();
}
