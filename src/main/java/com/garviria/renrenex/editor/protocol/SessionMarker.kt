/*
 * Empty marker interface; implementing it adds no members or behaviour.
 */
package com.garviria.renrenex.editor.protocol

interface SessionMarker
