package com.dorvodex.android.features.versioncheck.data.network.mapper

import com.dorvodex.android.features.versioncheck.data.network.model.VersionCheckResponse
import com.dorvodex.android.features.versioncheck.domain.ApiConfig

/** Reads the version check's answer: only an "unsupported" version is refused. */
class ApiConfigMapper {

    fun map(response: VersionCheckResponse): ApiConfig = response.data.attributes.let {
        // Any status other than "unsupported", including an unknown or null one, counts as
        // supported.
        ApiConfig(isVersionSupported = it.status != STATUS_UNSUPPORTED, minimumVersion = it.minimumVersion)
    }

    private companion object {
        const val STATUS_UNSUPPORTED = "unsupported"
    }
}
