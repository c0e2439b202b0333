/*
 * Builds Salesforce analytics payloads for saved searches, saved jobs, apply starts and two screen
 * views. Each payload uses the device id from AppPreferences as its user. Every method creates a
 * new SalesforceEvent, either an Event with a fixed key or a PageView named after a Screen value.
 * It fills the payload through the put extension functions inside apply, so the filled object is
 * returned straight to the caller.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder

import job.JobContent
import com.dorvodex.android.features.common.domain.model.SearchParams
import app.session.AppPreferences
import com.dorvodex.android.analytics.behaviour.SalesforceEvent
import com.dorvodex.android.analytics.behaviour.putSalesForceAppScreen
import com.dorvodex.android.analytics.behaviour.putSalesforceJob
import com.dorvodex.android.analytics.behaviour.putSalesforceJobLinkout
import com.dorvodex.android.analytics.behaviour.putSalesforceSearch
import com.dorvodex.android.analytics.behaviour.putSalesforceSearchParams
import com.dorvodex.android.ng.domain.JobSearch
import com.dorvodex.android.ng.domain.Screen

class SalesforceEventBuilder(private val appPreferences: AppPreferences) {
    /**
     * Both saveSearchEvent overloads use the same event key; this one carries the search
     * parameters.
     */
    fun saveSearchEvent(searchParams: SearchParams, screen: Screen) = SalesforceEvent.Event("OHPMsQ17",appPreferences.getDeviceId()).apply {
        putSalesforceSearchParams(searchParams)
        putSalesForceAppScreen(screen)
    }

    /**
     * Same key as the search-params overload, but it fills in job fields, so one event type can
     * arrive with either payload.
     */
    fun saveSearchEvent(jobContent: JobContent, screen: Screen) = SalesforceEvent.Event("OHPMsQ17", appPreferences.getDeviceId()).apply {
        putSalesforceJob(jobContent)
        putSalesForceAppScreen(screen)
    }

    fun saveJobEvent(jobContent: JobContent, screen: Screen) = SalesforceEvent.Event("OHPMkGmJ", appPreferences.getDeviceId()).apply {
        putSalesforceJob(jobContent)
        putSalesForceAppScreen(screen)
    }

    fun startApplyEvent(jobContent: JobContent,screen: Screen) = SalesforceEvent.Event("OHPMAIb9", appPreferences.getDeviceId()).apply {
        putSalesforceJob(jobContent)
        putSalesForceAppScreen(screen)
        // Linkout is the inverse of isOnSite: an on-site job records false, and any other job
        // records true.
        putSalesforceJobLinkout(!jobContent.isOnSite())
    }

    /**
     * For the same input this produces the same key and fields as startApplyEvent.
     */
    fun viewOrApplyEvent(jobContent: JobContent,screen: Screen) = SalesforceEvent.Event("OHPMAIb9", appPreferences.getDeviceId()).apply {
        putSalesforceJob(jobContent)
        putSalesForceAppScreen(screen)
        putSalesforceJobLinkout(!jobContent.isOnSite())
    }

    /**
     * Page views carry the screen value as the page name and the default prefix,
     * with the job attached afterwards.
     */
    fun jobDetailScreenView(content: JobContent) : SalesforceEvent.PageView {
        return SalesforceEvent.PageView(
            Screen.JobDetail.value,
            userId = appPreferences.getDeviceId()).apply {
            putSalesforceJob(content)
        }
    }

    /**
     * The page name comes from Screen.SearchResults, and the search is attached after
     * construction, as the job is in the detail view.
     */
    fun searchResultsScreenView(search: JobSearch) : SalesforceEvent.PageView {
        return SalesforceEvent.PageView(
            Screen.SearchResults.value,
            userId = appPreferences.getDeviceId()).apply {
            putSalesforceSearch(search)
        }
    }

}
