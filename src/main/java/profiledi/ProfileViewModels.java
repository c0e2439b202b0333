/*
 * Registers seven view models with Hilt's view-model map, split into two modules. Bindings puts
 * each concrete class into the ViewModel map keyed by its class, and Keys contributes the same
 * class to Hilt's key set. Hilt's factory consults the key set to decide whether it builds a
 * class, and the binding map to build it, so a view model added to one module needs a matching
 * entry in the other. Two of the classes share the simple name ProfileApplyViewModel; they are
 * told apart by package.
 */
package profiledi;

import androidx.lifecycle.ViewModel;
import com.dorvodex.android.features.deleteaccount.presentation.DeleteAccountViewModel;
import com.dorvodex.android.features.myprofile.presentation.CreateEditProfileViewModel;
import com.dorvodex.android.features.myprofile.presentation.MyProfileViewModel;
import com.dorvodex.android.features.myprofile.presentation.RoleSelectionViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import profile.ViewProfileViewModel;
import profile.apply.ProfileApplyViewModel;

/** The profile's view models (applying with it included) in Hilt's map: the view-model component takes the bindings, the
 * activity-retained component the keys. */
public final class ProfileViewModels {
    /**
     * Only holds the nested modules and is never instantiated.
     */
    private ProfileViewModels() {
    }

    @Module
    public abstract static class Bindings {
        @Binds @IntoMap @ClassKey(CreateEditProfileViewModel.class) @HiltViewModelMap
        abstract ViewModel createEditProfileViewModel(CreateEditProfileViewModel viewModel);

        @Binds @IntoMap @ClassKey(RoleSelectionViewModel.class) @HiltViewModelMap
        abstract ViewModel roleSelectionViewModel(RoleSelectionViewModel viewModel);

        @Binds @IntoMap @ClassKey(ViewProfileViewModel.class) @HiltViewModelMap
        abstract ViewModel viewProfileViewModel(ViewProfileViewModel viewModel);

        @Binds @IntoMap @ClassKey(DeleteAccountViewModel.class) @HiltViewModelMap
        abstract ViewModel deleteAccountViewModel(DeleteAccountViewModel viewModel);

        @Binds @IntoMap @ClassKey(MyProfileViewModel.class) @HiltViewModelMap
        abstract ViewModel myProfileViewModel(MyProfileViewModel viewModel);

        @Binds @IntoMap @ClassKey(ProfileApplyViewModel.class) @HiltViewModelMap
        abstract ViewModel profileApplyViewModel(ProfileApplyViewModel viewModel);

        /**
         * Spelled out in full because the imported ProfileApplyViewModel is the one in
         * profile.apply; the class key keeps the two entries apart.
         */
        @Binds @IntoMap @ClassKey(com.dorvodex.android.features.profileapply.presentation.ProfileApplyViewModel.class)
        @HiltViewModelMap
        abstract ViewModel relatedJobsViewModel(
                com.dorvodex.android.features.profileapply.presentation.ProfileApplyViewModel viewModel);
    }

    /**
     * Each provider returns true as a placeholder; only its class key enters the set.
     */
    @Module
    public abstract static class Keys {
        @Provides @IntoMap @ClassKey(CreateEditProfileViewModel.class) @HiltViewModelMap.KeySet
        static boolean createEditProfileViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(RoleSelectionViewModel.class) @HiltViewModelMap.KeySet
        static boolean roleSelectionViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(ViewProfileViewModel.class) @HiltViewModelMap.KeySet
        static boolean viewProfileViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(DeleteAccountViewModel.class) @HiltViewModelMap.KeySet
        static boolean deleteAccountViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(MyProfileViewModel.class) @HiltViewModelMap.KeySet
        static boolean myProfileViewModelKey() {
            return true;
        }

        @Provides @IntoMap @ClassKey(ProfileApplyViewModel.class) @HiltViewModelMap.KeySet
        static boolean profileApplyViewModelKey() {
            return true;
        }

        /**
         * Matches the fully qualified binding above, so this second ProfileApplyViewModel is also
         * in Hilt's key set.
         */
        @Provides @IntoMap
        @ClassKey(com.dorvodex.android.features.profileapply.presentation.ProfileApplyViewModel.class)
        @HiltViewModelMap.KeySet
        static boolean relatedJobsViewModelKey() {
            return true;
        }
    }
}
