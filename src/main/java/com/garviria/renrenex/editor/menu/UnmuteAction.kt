/*
 * Singleton named action "unmute"; VideoScrapMenu passes false to ScrapMuteExecutor for it.
 */
package com.garviria.renrenex.editor.menu

object UnmuteAction : NamedMenuAction("unmute")
