package profiledi;

import com.dorvodex.android.features.myprofile.presentation.MyProfileFragment;
import com.dorvodex.android.features.myprofile.presentation.ViewProfileFragment;

/** Injects the profile tab's fragments; the fragment component extends it. */
public interface ProfileComponent {
    /**
     * Each fragment's injected fields stay unset until its method here is called.
     */
    void injectViewProfileFragment(ViewProfileFragment fragment);

    void injectMyProfileFragment(MyProfileFragment fragment);
}
