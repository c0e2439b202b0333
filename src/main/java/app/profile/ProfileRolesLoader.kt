/*
 * Emits a single RoleSelection of countries with lowercased codes, sorted by name, with the user's
 * country pinned at the head. For "sg" users both "sg" and "my" are pinned, in that order. Pinned
 * countries also stay in their sorted place further down.
 */
package app.profile

import app.model.Country
import app.jobs.UserRepository
import kotlinx.coroutines.flow.flow
import javax.inject.Inject

class ProfileRolesLoader @Inject constructor(
    private val userRepository: UserRepository,
    private val profileRepository: ProfileRepository
) {
  suspend fun loadCountries() = flow {
    val allCountries = profileRepository.getCountries().map {
      it.copy(code = it.code.lowercase())
    }
    var countries = allCountries.sortedWith(ProfileNameComparator())

    val filteredCountries = when (userRepository.getCountry().code) {
      // "sg" users get both "sg" and "my" ahead of the full list
      "sg" -> {
        // Each comparator key is false for the wanted code, and false sorts before true, so "sg"
        // comes first, then "my".
        val list = allCountries.filter { it.code == "sg" || it.code == "my" }.sortedWith(
          Comparator<Country> { o1, o2 -> compareValues(o1.code != "sg", o2.code != "sg") }
            .thenComparator { o1, o2 -> compareValues(o1.code != "my", o2.code != "my") }
        )
        RoleSelection(
          position = 2, countries = list + countries
        )
      }

      else -> {
        val list = allCountries.filter { it.code == userRepository.getCountry().code }
        RoleSelection(
          position = 1, countries = list + countries
        )
      }
    }
    emit(filteredCountries)
  }
}
