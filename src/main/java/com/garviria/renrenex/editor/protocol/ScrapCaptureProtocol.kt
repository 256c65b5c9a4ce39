package com.garviria.renrenex.editor.protocol

/**
 * Protocol of scrap capture
 */
interface ScrapCaptureProtocol : PayloadDispatcher<CaptureCollageRequest, Unit>
