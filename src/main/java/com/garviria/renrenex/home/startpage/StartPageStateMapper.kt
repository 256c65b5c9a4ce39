/*
 * Turns a template list paired with a connectivity flag into the screen state; the object is
 * itself a function, so it can be passed straight to LiveData.map.
 */
package com.garviria.renrenex.home.startpage

import app.templates.TemplateUiModel

internal object StartPageStateMapper : (
    (Pair<List<TemplateUiModel>, Boolean>)
) -> StartPageState {
    override fun invoke(pair: Pair<List<TemplateUiModel>, Boolean>): StartPageState {
        val (templates, isConnected) = pair
        return if (isConnected) {
            // While connected, an empty list means the templates are still loading
            if (templates.isNotEmpty()) {
                StartPageState.Grid
            } else {
                StartPageState.Loading
            }
        } else {
            // A lost connection wins even when templates exist, e.g. (three templates, false)
            // gives NoInternet, not Grid.
            StartPageState.NoInternet
        }
    }
}
