package com.garviria.renrenex.analytics

import logging.EventLogger

/**
 * The home page's events on top of the shared analytics events: the start feed's cards and
 * widgets, and the create screen's buttons.
 */
class EventSender(
    private val logEvent: EventLogger
) : AnalyticsEvents(logEvent) {

    fun sendHomePageShown() {
        showCreateStartPage()
    }

    fun sendStartFeedCardClick(from: String, button: String, type: String, cardId: String, placement: String) {
        tapCard(from, button, type, cardId, placement)
    }

    fun sendStartFeedWidgetShown(from: String, type: String, cardId: String, placement: String) {
        showCard(from, type, cardId, placement)
    }

    fun sendHomeMenuTap() {
        tapCreateMoreOptions()
    }

    fun sendHomeBrowseTap() {
        logEvent.log("Create screen - tap browse templates button")
    }

    fun sendHomeSearchTap() {
        tapTemplateSearchBar("create screen")
    }

    fun sendHomeAddPhotosTap() {
        tapCreateAddPhotos()
    }

    fun sendHomeGridTap() {
        tapCreateGridIcon()
    }

    fun sendHomeFreestyleTap() {
        logEvent.log("Create screen - tap freestyle button")
    }
}
