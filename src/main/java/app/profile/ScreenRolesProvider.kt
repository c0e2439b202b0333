package app.profile

import com.dorvodex.android.ng.domain.Screen
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList

class ScreenRolesProvider(private val profileRepository: ProfileRepository) {
  suspend fun loadRolesForScreen(screen: Screen) = flow {
    if (screen == Screen.CreateProfile) {
      profileRepository.awaitProfileCreation()
      emit(emptyList())
    } else {
      // toList waits for the flow to complete, so loadScreenRoles runs only after it ends.
      val screenRoles = profileRepository.roleFlow(screen).toList()
      profileRepository.loadScreenRoles(screen)
      emit(screenRoles)
    }
  }
}
