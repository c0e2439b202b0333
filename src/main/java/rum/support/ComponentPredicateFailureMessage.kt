/*
 * Supplies one fixed error text, used by calling the object as a function.
 */
package rum.support

object ComponentPredicateFailureMessage : (() -> String) {

    override fun invoke(): String {
        return "Internal operation failed on ComponentPredicate"
    }
}
