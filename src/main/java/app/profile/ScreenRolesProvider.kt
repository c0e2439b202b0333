package app.profile

import com.dorvodex.android.ng.domain.Screen
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import javax.inject.Inject

class ScreenRolesProvider @Inject constructor(private val profileRepository: ProfileRepository) {
  suspend fun loadNewFields(screen: Screen) = flow<List<NewFieldInfo>> {
    if (screen == Screen.CreateProfile) {
      profileRepository.awaitProfileCreation()
      emit(emptyList())
    } else {
      // toList waits for the flow to complete, so refreshScreenFieldFlags runs only after it ends.
      val newFields = profileRepository.observeScreenFields(screen).toList().flatten()
      profileRepository.refreshScreenFieldFlags(screen)
      emit(newFields)
    }
  }
}
