/*
 * Fetches the role catalog for the user's site and turns it into industries and roles named in one
 * locale. Each build pass takes the first name whose locale matches a predicate, then drops
 * unnamed roles and any industry left unnamed or without roles. Passes run from exact locale to
 * same language to the country's fallback locale, and the first non-empty result is returned. Any
 * failure is logged and becomes null, except coroutine cancellation.
 */
package app.profile

import app.model.RoleItem
import app.jobs.UserRepository
import logging.ClipboardHelper
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException

class ProfileRolesFetcher @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val userRepository: UserRepository
) {
  suspend fun fetchRoles(locale: Locale, excludeOther: Boolean = false): FilteredIndustries? {
    return try {
      val siteId = userRepository.getSiteId()
      val roleItem: RoleItem = profileRepository.findRole(siteId)
      check(roleItem.siteIds.contains(siteId)) { "$siteId not found in ${roleItem.siteIds}" }

      fun buildIndustries(predicate: (Locale) -> Boolean): FilteredIndustries {
        var industries = roleItem.industries.filterNot { excludeOther && it.id == "other" }
        val filteredIndustries: MutableList<FilteredIndustry> = mutableListOf()
        for (industry in industries) {
          var roles = industry.roles.filterNot { excludeOther && it.id == "other" }
          val filteredRoles: MutableList<FilteredRole> = mutableListOf()
          for (role in roles) {
            // A role with no name matching the predicate gets an empty name and is filtered out
            // below.
            val roleName = role.names.firstOrNull { predicate(it.locale) }?.name ?: ""
            filteredRoles.add(FilteredRole(role.id, roleName, role.deprecated))
          }
          filteredIndustries.add(
            FilteredIndustry(
              industry.id, industry.names.firstOrNull { predicate(it.locale) }?.name ?: "",
              filteredRoles.filter { it.displayName.isNotEmpty() })
          )
        }
        return FilteredIndustries(
          filteredIndustries.filter { it.displayName.isNotEmpty() && it.roles.isNotEmpty() })
      }

      // exact locale
      var result = buildIndustries { matchesLocale(locale, it) }
      if (result.industries.isNotEmpty()) return result
      // same language
      result = buildIndustries { matchesLanguage(locale, it) }
      // For example, a requested en_GB with only en_US names fails the exact pass but matches here
      // on language "en".
      if (result.industries.isNotEmpty()) return result
      val fallbackLocale = userRepository.getCountry().locale
      // A null fallback locale throws IllegalArgumentException, which the generic catch turns into
      // null.
      requireNotNull(
        fallbackLocale
      ) {
        "Fallback locale is null for " + userRepository.getCountry().code
      }
      result = buildIndustries { matchesFallbackLocale(fallbackLocale, it) }
      check(result.industries.isNotEmpty()) { "Filtered roles is empty for ${siteId}" }
      result
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      ClipboardHelper.logger.error("Unable to get roles for profile", e)
      null
    }
  }

  private fun matchesLocale(locale: Locale, currentLocale: Locale): Boolean {
    return currentLocale == locale
  }

  private fun matchesLanguage(locale: Locale, currentLocale: Locale): Boolean {
    return currentLocale.language == locale.language
  }

  private fun matchesFallbackLocale(fallbackLocale: Locale, currentLocale: Locale): Boolean {
    return currentLocale == fallbackLocale
  }
}
