/*
 * Lists the three screens the start page can show.
 */
package com.garviria.renrenex.home.startpage

enum class StartPageState {
    Loading, NoInternet, Grid
}
