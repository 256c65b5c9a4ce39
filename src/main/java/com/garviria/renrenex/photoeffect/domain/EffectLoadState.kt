/*
 * Names the load states, with separate loading and error states for AlroVia.
 */
package com.garviria.renrenex.photoeffect.domain

enum class EffectLoadState {
    None,
    Loading,
    AlroViaLoading,
    AlroViaError,
}
