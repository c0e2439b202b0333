/*
 * Extension helpers that add prefixed property pairs to a SalesforceEvent through put, each
 * returning the same event so they can be chained. Keys take the event's own prefix, so with
 * "joraApp" the site key becomes "joraAppSite". Because put overwrites, a later helper replaces
 * any key an earlier one set. The site comes from AppPreferences in the site and job helpers, but
 * from the search parameters in both search helpers.
 */
@file:JvmName("SalesforceEventKt")

package com.dorvodex.android.analytics.behaviour

import job.JobContent
import app.salary.Salary
import com.dorvodex.android.features.common.domain.model.SearchParams
import app.session.AppPreferences
import com.dorvodex.android.ng.domain.JobSearch
import com.dorvodex.android.ng.domain.Screen

fun SalesforceEvent.putSalesForceAppScreen(
    screen: Screen
): SalesforceEvent = put("${prefix}Screen" to screen.value)

fun SalesforceEvent.putSalesForceSiteId(): SalesforceEvent =
    put("${prefix}Site" to AppPreferences.siteId())

fun SalesforceEvent.putSalesforceJob(
    job: JobContent
): SalesforceEvent {
    // A range repeats the currency code on both ends, for example currency AUD, minimum 50,
    // maximum 60 gives "AUD 50 - AUD 60 " followed by the period. A fixed salary uses its text,
    // and any other case gives an empty string.
    val jobSalary: String =
        when (val salary = job.salary) {
            is Salary.Range ->
                "${salary.currencyCode} ${salary.minimum} - ${salary.currencyCode} ${salary.maximum} ${salary.period}"

            is Salary.Fixed -> salary.text
            else -> ""
        }

    return put(
        "${prefix}Site" to AppPreferences.siteId(),
        "${prefix}JobTitle" to job.title,
        "${prefix}JobLocation" to job.location,
        "${prefix}JobWorkTypes" to job.workTypes,
        "${prefix}JobSalary" to jobSalary,
    )
}

fun SalesforceEvent.putSalesforceJobLinkout(
    isLinkout: Boolean,
): SalesforceEvent = put("${prefix}JobLinkout" to isLinkout.toString())

fun SalesforceEvent.putSalesforceSearch(
    jobSearch: JobSearch
): SalesforceEvent {
    val searchParams = jobSearch.searchParams
    val trackingParams = jobSearch.trackingParams

    return put(
        "${prefix}Site" to searchParams.siteId,
        "${prefix}Keywords" to trackingParams.keywords,
        "${prefix}Location" to trackingParams.location,
        "${prefix}WorkTypeFilter" to (searchParams.workType ?: ""),
        "${prefix}SalaryMinFilter" to (searchParams.salary?.toString() ?: ""),
    )
}

/**
 * This writes the same keys as putSalesforceSearch. Here keywords and location come straight from
 * SearchParams instead of the search's tracking parameters.
 */
fun SalesforceEvent.putSalesforceSearchParams(
    searchParams: SearchParams
): SalesforceEvent = put(
    "${prefix}Site" to searchParams.siteId,
    "${prefix}Keywords" to searchParams.keywords,
    "${prefix}Location" to searchParams.location,
    "${prefix}WorkTypeFilter" to (searchParams.workType ?: ""),
    "${prefix}SalaryMinFilter" to (
            searchParams.salary?.toString() ?: ""
            ),
)
