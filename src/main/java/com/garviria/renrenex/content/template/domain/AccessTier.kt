/*
 * Maps each access tier to the string sent as an event parameter.
 */
package com.garviria.renrenex.content.template.domain

/**
 *    free | vip only
 */
enum class AccessTier(val eventParam: String) {
    FREE("free"),
    VIP("vip only")
}
