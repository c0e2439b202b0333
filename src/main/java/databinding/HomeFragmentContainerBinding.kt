/*
 * Binds the home container layout, whose root view is itself the FrameLayout it exposes.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.dorvodex.android.R

/** View binding of layout/home_fragment_container: the frame the home tab's screens go in. */
class HomeFragmentContainerBinding private constructor(val rootHomeFragment: FrameLayout) : ViewBinding {

    override fun getRoot(): View = rootHomeFragment

    companion object {
        /**
         * The cast needs the returned view to be a FrameLayout; with attachToParent true, inflate
         * returns the parent, which must then be a FrameLayout too.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HomeFragmentContainerBinding =
            HomeFragmentContainerBinding(inflater.inflate(R.layout.home_fragment_container, parent, attachToParent) as FrameLayout)
    }
}
