/*
 * Command tool that also carries the SessionMarker type.
 */
package com.garviria.renrenex.editor.protocol

abstract class EditorTool : CommandTool(), SessionMarker
