package com.garviria.renrenex.editor.protocol

/**
 * Reads back what a [Scribable] wrote (see [PropertyReader]).
 */
typealias IScribeReader = PropertyReader

/**
 * Something that writes itself through a [PropertyWriter] (see [Scribable]).
 */
typealias IScribeable = Scribable
