package app.profile

import com.dorvodex.android.ng.domain.Screen
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import javax.inject.Inject

class ScreenRolesProvider @Inject constructor(private val profileRepository: ProfileRepository) {
  suspend fun loadRolesForScreen(screen: Screen) = flow<List<NewFieldInfo>> {
    if (screen == Screen.CreateProfile) {
      profileRepository.awaitProfileCreation()
      emit(emptyList())
    } else {
      // toList waits for the flow to complete, so loadScreenRoles runs only after it ends.
      val screenRoles = profileRepository.observeScreenFields(screen).toList().flatten()
      profileRepository.refreshScreenFieldFlags(screen)
      emit(screenRoles)
    }
  }
}
