/*
 * Dispatcher that takes a collage capture request and yields a File.
 */
package com.garviria.renrenex.editor.protocol

import java.io.File

interface CaptureTaskScheduler : PayloadDispatcher<CaptureCollageRequest, File>
