/*
 * Binds the navigation activity's layout: inflate creates the view tree with no parent and looks
 * up the content frame and the bottom navigation by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.dorvodex.android.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/** View binding of layout/activity_navigation: the tab content frame and the bottom navigation. */
class ActivityNavigationBinding private constructor(
    private val rootView: View,
    val mainFragmentContainer: FrameLayout,
    val navigation: BottomNavigationView,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityNavigationBinding {
            val root = inflater.inflate(R.layout.activity_navigation, null, false)
            // A layout lacking either id makes findViewById return null into a non-null parameter,
            // which fails here with an exception.
            return ActivityNavigationBinding(root, root.findViewById(R.id.main_fragment_container), root.findViewById(R.id.navigation))
        }
    }
}
