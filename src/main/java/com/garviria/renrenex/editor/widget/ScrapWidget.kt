package com.garviria.renrenex.editor.widget

/**
 * The editor's widget of one scrap: [ParentScrap] holds it (the scrap model, its positioning,
 * size and bounds, selection and index state).
 */
typealias ScrapWidget = ParentScrap
