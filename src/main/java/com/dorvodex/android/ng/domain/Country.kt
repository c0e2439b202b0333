package com.dorvodex.android.ng.domain

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import java.util.Locale

enum class Country(
    private val aggregatedMarketBaseUrl: String,
    private val directMarketBaseUrl: String,
    @StringRes val nameRes: Int,
    @DrawableRes val iconRes: Int = 2131230981,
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
    AE("ae.jobsearch.example", "ae.directjobs.example", 2131951827, 2131230902, "+971", isOperating = false),
    AR("ar.jobsearch.example", "ar.directjobs.example", 2131951796, 2131230903, "+54", locale = Locale("es", "AR")),
    AU("au.jobsearch.example", "au.directjobs.example", 2131951797, 2131230904, "+61", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("en", "AU")),
    BD("bd.jobsearch.example", "bd.directjobs.example", 2131951798, 2131230905, "+880", usesSmarterSearch = true, locale = Locale("en", "BD")),
    BR("br.jobsearch.example", "br.directjobs.example", 2131951799, 2131230906, "+55", locale = Locale("pt", "BR")),
    CA("ca.jobsearch.example", "ca.directjobs.example", 2131951801, 2131230907, "+1", usesSmarterSearch = true, locale = Locale("en", "CA")),
    CL("cl.jobsearch.example", "cl.directjobs.example", 2131951803, 2131230908, "+56", locale = Locale("es", "CL")),
    CO("co.jobsearch.example", "co.directjobs.example", 2131951804, 2131230909, "+57", locale = Locale("es", "CO")),
    DZ("dz.jobsearch.example", "dz.directjobs.example", 2131951795, 2131230910, "+213", isOperating = false),
    EC("ec.jobsearch.example", "ec.directjobs.example", 2131951805, 2131230911, "+593", locale = Locale("es", "EC")),
    ES("es.jobsearch.example", "es.directjobs.example", 2131951824, 2131230912, "+34", locale = Locale("es", "ES")),
    FR("fr.jobsearch.example", "fr.directjobs.example", 2131951806, 2131230913, "+33", locale = Locale("fr", "FR")),
    GB("uk.jobsearch.example", "uk.directjobs.example", 2131951828, 2131230933, "+44", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("en", "GB")),
    HK("hk.jobsearch.example", "hk.directjobs.example", 2131951807, 2131230914, "+852", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("en", "HK")),
    ID("id.jobsearch.example", "id.directjobs.example", 2131951809, 2131230915, "+62", hasQuickApply = true, jseCrossPromotingURL = "https://www.jobportal-id.example/", usesSmarterSearch = true, locale = Locale("id", "ID")),
    IE("ie.jobsearch.example", "ie.directjobs.example", 2131951810, 2131230916, "+353", usesSmarterSearch = true, locale = Locale("en", "IE")),
    IN("in.jobsearch.example", "in.directjobs.example", 2131951808, 2131230917, "+91", usesSmarterSearch = true, locale = Locale("en", "IN")),
    KH("kh.jobsearch.example", "kh.directjobs.example", 2131951800, 2131230918, "+855", isOperating = false),
    LA("la.jobsearch.example", "la.directjobs.example", 2131951811, 2131230919, "+856", isOperating = false),
    MA("ma.jobsearch.example", "ma.directjobs.example", 2131951814, 2131230920, "+212", isOperating = false),
    MM("mm.jobsearch.example", "mm.directjobs.example", 2131951815, 2131230921, "+95", isOperating = false),
    MX("mx.jobsearch.example", "mx.directjobs.example", 2131951813, 2131230922, "+52", locale = Locale("es", "MX")),
    MY("my.jobsearch.example", "my.directjobs.example", 2131951812, 2131230923, "+60", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("en", "MY")),
    NZ("nz.jobsearch.example", "nz.directjobs.example", 2131951816, 2131230924, "+64", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("en", "NZ")),
    PE("pe.jobsearch.example", "pe.directjobs.example", 2131951818, 2131230925, "+51", locale = Locale("es", "PE")),
    PH("ph.jobsearch.example", "ph.directjobs.example", 2131951819, 2131230926, "+63", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("en", "PH")),
    PK("pk.jobsearch.example", "pk.directjobs.example", 2131951817, 2131230927, "+92", isOperating = false),
    PT("pt.jobsearch.example", "pt.directjobs.example", 2131951820, 2131230928, "+351", locale = Locale("pt", "PT")),
    QA("qa.jobsearch.example", "qa.directjobs.example", 2131951821, 2131230929, "+974", isOperating = false),
    SG("sg.jobsearch.example", "sg.jobsboard.example", 2131951822, 2131230930, "+65", hasQuickApply = true, jseCrossPromotingURL = "https://www.jobportal-sg.example/", usesSmarterSearch = true, locale = Locale("en", "SG")),
    TH("th.jobsearch.example", "th.directjobs.example", 2131951825, 2131230931, "+66", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("th", "TH")),
    TN("tn.jobsearch.example", "tn.directjobs.example", 2131951826, 2131230932, "+216", isOperating = false),
    US("us.jobsearch.example", "us.directjobs.example", 2131951829, 2131230934, "+1", locale = Locale("en", "US")),
    VE("ve.jobsearch.example", "ve.directjobs.example", 2131951830, 2131230935, "+58", isOperating = false),
    /**
     * VN omits iconRes and so takes the default drawable; its locale's language is Vietnamese,
     * "vi", while its domains use "vn".
     */
    VN("vn.jobsearch.example", "www.jobportal.example", 2131951831, dialingCode = "+84", hasQuickApply = true, usesSmarterSearch = true, locale = Locale("vi", "VN")),
    ZA("za.jobsearch.example", "za.directjobs.example", 2131951823, 2131230936, "+27", isOperating = false);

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
