package com.dorvodex.android.features.myprofile.data.store

import android.content.Context
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import profile.repository.ProfileService

/** The profile fields each screen shows and whether each is new, as one list. */
data class ProfileScreenFieldData(val fields: List<FieldData>) {
    data class FieldData(val screenValue: String, val fieldType: String, val isNew: Boolean)
}

/**
 * Keeps the profile's new-field flags on the device. The first read takes them from the API; after
 * that the stored list is read, so a flag cleared here stays cleared.
 */
@Singleton
class ProfileFieldStore @Inject constructor(
    @ApplicationContext context: Context,
    private val profileService: ProfileService,
) {
    private val preferences = context.getSharedPreferences("profile_fields", Context.MODE_PRIVATE)
    private val gson = Gson()

    /** Emits the stored list once, then completes. */
    fun observeFields(): Flow<List<ProfileScreenFieldData.FieldData>> = flow {
        // A missing key, or stored JSON without a fields list, falls through to a fetch.
        val stored = preferences.getString(KEY, null)?.let { gson.fromJson(it, ProfileScreenFieldData::class.java) }
        emit(stored?.fields ?: fetchFields())
    }

    fun saveFields(fields: List<ProfileScreenFieldData.FieldData>) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // the next read sees it.
        preferences.edit().putString(KEY, gson.toJson(ProfileScreenFieldData(fields))).apply()
    }

    /** A failed fetch gives no fields and stores nothing, so the next read asks again. */
    private suspend fun fetchFields() = runCatching {
        profileService.getFields().map { ProfileScreenFieldData.FieldData(it.screen, it.fieldType, it.isNew) }
    }.map { it.also(::saveFields) }.getOrElse { emptyList() }

    private companion object {
        const val KEY = "fields"
    }
}
