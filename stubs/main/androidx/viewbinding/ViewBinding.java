// Stand-in for androidx.viewbinding.ViewBinding, which no registry reachable here serves: only the
// member that ActivityMainBinding implements.
package androidx.viewbinding;

import android.view.View;

/** A class that holds the views of one layout. */
public interface ViewBinding {
    /** The layout's top view. */
    View getRoot();
}
