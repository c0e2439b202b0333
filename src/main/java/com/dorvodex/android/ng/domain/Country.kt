package com.dorvodex.android.ng.domain

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorvodex.android.R
import java.util.Locale

enum class Country(
    private val aggregatedMarketBaseUrl: String,
    private val directMarketBaseUrl: String,
    @StringRes val nameRes: Int,
    @DrawableRes val iconRes: Int = R.drawable.flag_default,
    /** E.164 format. */
    val dialingCode: String,
    val isOperating: Boolean = true,
    val hasQuickApply: Boolean = false,
    val jseCrossPromotingURL: String? = null,
    val usesSmarterSearch: Boolean = false,
    val locale: Locale? = null
) {
    /**
     * Entries marked isOperating = false still resolve through the lookups; callers must check the
     * flag themselves.
     */
    AE("ae.jobsearch.example", "ae.directjobs.example", R.string.country_ae, R.drawable.flag_ae, "+971", isOperating = false),
    AR("ar.jobsearch.example", "ar.directjobs.example", R.string.country_ar, R.drawable.flag_ar, "+54", locale = Locale("es", "AR")),
    AU("au.jobsearch.example", "au.directjobs.example", R.string.country_au, R.drawable.flag_au, "+61", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("en", "AU")),
    BD("bd.jobsearch.example", "bd.directjobs.example", R.string.country_bd, R.drawable.flag_bd, "+880", usesSmarterSearch = true, locale = Locale("en", "BD")),
    BR("br.jobsearch.example", "br.directjobs.example", R.string.country_br, R.drawable.flag_br, "+55", locale = Locale("pt", "BR")),
    CA("ca.jobsearch.example", "ca.directjobs.example", R.string.country_ca, R.drawable.flag_ca, "+1", usesSmarterSearch = true, locale = Locale("en", "CA")),
    CL("cl.jobsearch.example", "cl.directjobs.example", R.string.country_cl, R.drawable.flag_cl, "+56", locale = Locale("es", "CL")),
    CO("co.jobsearch.example", "co.directjobs.example", R.string.country_co, R.drawable.flag_co, "+57", locale = Locale("es", "CO")),
    DZ("dz.jobsearch.example", "dz.directjobs.example", R.string.country_dz, R.drawable.flag_dz, "+213", isOperating = false),
    EC("ec.jobsearch.example", "ec.directjobs.example", R.string.country_ec, R.drawable.flag_ec, "+593", locale = Locale("es", "EC")),
    ES("es.jobsearch.example", "es.directjobs.example", R.string.country_es, R.drawable.flag_es, "+34", locale = Locale("es", "ES")),
    FR("fr.jobsearch.example", "fr.directjobs.example", R.string.country_fr, R.drawable.flag_fr, "+33", locale = Locale("fr", "FR")),
    GB("uk.jobsearch.example", "uk.directjobs.example", R.string.country_gb, R.drawable.flag_gb, "+44", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("en", "GB")),
    HK("hk.jobsearch.example", "hk.directjobs.example", R.string.country_hk, R.drawable.flag_hk, "+852", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("en", "HK")),
    ID("id.jobsearch.example", "id.directjobs.example", R.string.country_id, R.drawable.flag_id, "+62", hasQuickApply = true, jseCrossPromotingURL = "https://www.jobportal-id.example/", usesSmarterSearch = true, locale = Locale("id", "ID")),
    IE("ie.jobsearch.example", "ie.directjobs.example", R.string.country_ie, R.drawable.flag_ie, "+353", usesSmarterSearch = true, locale = Locale("en", "IE")),
    IN("in.jobsearch.example", "in.directjobs.example", R.string.country_in, R.drawable.flag_in, "+91", usesSmarterSearch = true, locale = Locale("en", "IN")),
    KH("kh.jobsearch.example", "kh.directjobs.example", R.string.country_kh, R.drawable.flag_kh, "+855", isOperating = false),
    LA("la.jobsearch.example", "la.directjobs.example", R.string.country_la, R.drawable.flag_la, "+856", isOperating = false),
    MA("ma.jobsearch.example", "ma.directjobs.example", R.string.country_ma, R.drawable.flag_ma, "+212", isOperating = false),
    MM("mm.jobsearch.example", "mm.directjobs.example", R.string.country_mm, R.drawable.flag_mm, "+95", isOperating = false),
    MX("mx.jobsearch.example", "mx.directjobs.example", R.string.country_mx, R.drawable.flag_mx, "+52", locale = Locale("es", "MX")),
    MY("my.jobsearch.example", "my.directjobs.example", R.string.country_my, R.drawable.flag_my, "+60", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("en", "MY")),
    NZ("nz.jobsearch.example", "nz.directjobs.example", R.string.country_nz, R.drawable.flag_nz, "+64", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("en", "NZ")),
    PE("pe.jobsearch.example", "pe.directjobs.example", R.string.country_pe, R.drawable.flag_pe, "+51", locale = Locale("es", "PE")),
    PH("ph.jobsearch.example", "ph.directjobs.example", R.string.country_ph, R.drawable.flag_ph, "+63", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("en", "PH")),
    PK("pk.jobsearch.example", "pk.directjobs.example", R.string.country_pk, R.drawable.flag_pk, "+92", isOperating = false),
    PT("pt.jobsearch.example", "pt.directjobs.example", R.string.country_pt, R.drawable.flag_pt, "+351", locale = Locale("pt", "PT")),
    QA("qa.jobsearch.example", "qa.directjobs.example", R.string.country_qa, R.drawable.flag_qa, "+974", isOperating = false),
    SG("sg.jobsearch.example", "sg.jobsboard.example", R.string.country_sg, R.drawable.flag_sg, "+65", hasQuickApply = true, jseCrossPromotingURL = "https://www.jobportal-sg.example/", usesSmarterSearch = true, locale = Locale("en", "SG")),
    TH("th.jobsearch.example", "th.directjobs.example", R.string.country_th, R.drawable.flag_th, "+66", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("th", "TH")),
    TN("tn.jobsearch.example", "tn.directjobs.example", R.string.country_tn, R.drawable.flag_tn, "+216", isOperating = false),
    US("us.jobsearch.example", "us.directjobs.example", R.string.country_us, R.drawable.flag_us, "+1", locale = Locale("en", "US")),
    VE("ve.jobsearch.example", "ve.directjobs.example", R.string.country_ve, R.drawable.flag_ve, "+58", isOperating = false),
    /**
     * VN omits iconRes and so takes the default drawable; its locale's language is Vietnamese,
     * "vi", while its domains use "vn".
     */
    VN("vn.jobsearch.example", "www.jobportal.example", R.string.country_vn, dialingCode = "+84", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("vi", "VN")),
    ZA("za.jobsearch.example", "za.directjobs.example", R.string.country_za, R.drawable.flag_za, "+27", isOperating = false);

    /**
     * Lowercase code according to ISO 3166 standards.
     */
    val code = name.lowercase()

    /**
     * The internal main site ID: the country code, prefixed with `jse-` when only the direct
     * market is served.
     *
     * `es` for the aggregated es market
     * `jse-es` for the direct es market
     */
    val siteId: String
        get() = if (Manager.directMarketOnly) Manager.directMarketPrefix + code else code

    /**
     * Privacy policy url for the market, based on the custom domain.
     * https://<customdomain>/privacy
     */
    val privacyPolicyUrl: String
        get() = baseUrl + "/privacy"

    /**
     * Terms of service url for the market, based on the custom domain.
     * https://<customdomain>/terms-of-service
     */
    val termOfServiceUrl: String
        get() = baseUrl + "/terms-of-service"

    /**
     * Report job url for the market, based on the custom domain.
     * https://<customdomain>/support/job_ad_reports/new
     */
    val reportAdUrl: String
        get() = baseUrl + "/support/job_ad_reports/new"

    /**
     * Beta feature url for the market, based on the custom domain.
     * https://<customdomain>/support/enquiries/new
     */
    val betaFeatureUrl: String
        get() = baseUrl + "/support/enquiries/new"

    /**
     * Profile url for the market, based on the custom domain.
     * https://<customdomain>/account
     */
    val profileUrl: String
        get() = baseUrl + "/account"

    /**
     * Base url for the market: the direct market domain when only the direct market is served,
     * otherwise the aggregated market domain.
     */
    private val baseUrl: String
        get() = "https://" + (if (Manager.directMarketOnly) directMarketBaseUrl else aggregatedMarketBaseUrl)

    /**
     * Manager holds process-wide state that changes what every constant reports: siteId and
     * baseUrl read directMarketOnly on each access, so values computed before init(...) are not
     * updated afterwards.
     */
    companion object Manager {
        private const val directMarketPrefix = "jse-"
        private var directMarketOnly: Boolean = false

        // Settable only through init(...).
        lateinit var defaultCountry: Country
            private set

        // Runs the default setup when the companion is first touched, so defaultCountry is set
        // before any read and the lateinit never throws as uninitialised.
        init {
            init()
        }

        /**
         * Finds the country for the given code, treating `uk` as `gb`.
         * Returns null if nothing is found.
         */
        fun forCountryCode(code: String): Country? {
            // Lowercasing before the "uk" check means "UK" and "Uk" also resolve to GB, whose code
            // is "gb" even though its domains use "uk".
            val countryCode = (if (code.lowercase() == "uk") "gb" else code).lowercase()

            // Case-insensitive match on the ISO code; an unknown or empty code yields null rather
            // than throwing.
            return values().firstOrNull { it.code.compareTo(countryCode, ignoreCase = true) == 0 }
        }

        /**
         * Finds the country whose site ID matches, ignoring case.
         * Returns null if nothing is found.
         */
        fun forSiteId(siteId: String): Country? =
            values().firstOrNull { it.siteId.compareTo(siteId, ignoreCase = true) == 0 }

        // Defaults to VN with both markets served, i.e. aggregated domains and plain codes as site
        // IDs.
        fun init() {
            init("vn", false)
        }

        fun init(defaultCountry: String, directOnly: Boolean) {
            directMarketOnly = directOnly
            // valueOf throws IllegalArgumentException for a code with no constant; Locale.ROOT
            // keeps uppercasing independent of the device locale.
            this.defaultCountry = valueOf(defaultCountry.uppercase(Locale.ROOT))
        }

        // Uses the device's default locale region; an empty region or one with no constant gives
        // null.
        fun inferCountryFromLocale(): Country? {
            val countryCode = Locale.getDefault().country
            return forCountryCode(countryCode)
        }
    }
}
