/*
 * Builds a SubscriptionList by running the given descriptor on it.
 */
package interactor

object Interactors {
    @JvmStatic
    fun create(descriptor: SubscriptionList.(SubscriptionList) -> Unit) = SubscriptionList(descriptor)
}
