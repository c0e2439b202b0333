/*
 * Wraps the batch-count query list in a typed data envelope for Gson serialization.
 */
package com.dorvodex.android.features.recentsearches.data.network

import com.dorvodex.android.ng.network.models.DatumNoId

import com.google.gson.annotations.SerializedName

data class BatchJobCountRequestBody(
    @SerializedName("data")
    val data: DatumNoId<BatchJobCountRequestAttributes>
) {
    /**
     * Fixes the envelope type to BatchNewCountRequest, so callers supply only the queries.
     */
    constructor(attributes: BatchJobCountRequestAttributes) : this(
        DatumNoId(
            type = "BatchNewCountRequest",
            attributes = attributes,
        )
    )
}
