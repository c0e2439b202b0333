package com.dorvodex.android.features.myprofile.presentation

import com.dorvodex.android.features.common.presentation.BaseFragment
import profiledi.ProfileComponent
import tracking.ScreenAware

/** The base Hilt gives [MyProfileFragment]: it injects the fragment's fields once, on attach. */
abstract class Hilt_MyProfileFragment : BaseFragment(), ScreenAware {
    private var injected = false

    override fun inject() {
        // The flag makes later calls do nothing, so the fields are injected only once.
        if (!injected) {
            injected = true
            (generatedComponent() as ProfileComponent).injectMyProfileFragment(this as MyProfileFragment)
        }
    }
}
