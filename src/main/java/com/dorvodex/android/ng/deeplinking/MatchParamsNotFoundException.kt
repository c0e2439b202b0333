/*
 * Unchecked exception reporting a match parameter absent from the context hierarchy.
 */
package com.dorvodex.android.ng.deeplinking

class MatchParamsNotFoundException(private val paramName: String) :
    RuntimeException("Match param $paramName cannot be found in current context hierarchy")
