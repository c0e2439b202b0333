/*
 * Receives the result of Branch session setup and turns it into one call on the DeepLinkCallback.
 * It calls openDeepLink with the link's canonical URL, plus campaign parameters when a referrer is
 * present, or onNoDeepLink on error or when no canonical URL is given.
 */
package app.navigation

import io.branch.referral.Branch
import io.branch.referral.BranchError

import referral.ReferrerParser

import logging.ClipboardHelper

import android.net.Uri

import org.json.JSONObject

class BranchDeepLinkListener(private val delegate: DeepLinkCallback) : Branch.BranchReferralInitListener {

  interface DeepLinkCallback {
    fun openDeepLink(uri: Uri?)
    fun onNoDeepLink()
  }

  private fun logger() = ClipboardHelper.tag("BranchListener")

  override fun onInitFinished(json: JSONObject?, error: BranchError?) {
    if (error == null) {
      logger().debug("Branch deeplinking: $json")

      // Only a payload that carries the canonical URL key counts as a deep link; a null payload
      // goes to onNoDeepLink.
      if(json != null && json.has("\$canonical_url")) {
        val canonicalUrl = json.getString("\$canonical_url")
        logger().debug("canonical url: $canonicalUrl")
        val uri = Uri.parse(canonicalUrl)
        val amended = appendReferrerParams(uri, json)
        logger().debug("Amended uri: %s", amended)

        delegate.openDeepLink(amended)
      } else {
        delegate.onNoDeepLink()
      }
    }
    else {
      logger().error(error.message)
      delegate.onNoDeepLink()
    }
  }

  /**
   * Adds utm_source and utm_medium from the parsed referrer, so a referrer giving source A and
   * medium B yields the URI with ?utm_source=A&utm_medium=B; a missing referrer key or a null
   * parse result returns the URI unchanged.
   */
  private fun appendReferrerParams(uri: Uri, json: JSONObject): Uri =
      if(json.has("referrer")) {
        json.getString("referrer")?.let { referrer ->
          ReferrerParser.parse(referrer)?.let { referrerInfo ->
            val source = referrerInfo.source
            val medium = referrerInfo.medium
            uri.buildUpon().appendQueryParameter("utm_source", source)
                    .appendQueryParameter("utm_medium", medium).build() ?: uri

          } ?: uri
        } ?: uri
      } else {
        uri
      }
}
