/*
 * Pairs a name with a value; ExploreActivity passes these to accountPageUrl.
 */
package com.garviria.common

data class CBNameValuePair(val name: String, val value: String)
