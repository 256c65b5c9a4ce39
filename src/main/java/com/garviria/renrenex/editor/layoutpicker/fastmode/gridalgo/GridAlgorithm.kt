/*
 * Declares an interface with no members for grid algorithms.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo

interface GridAlgorithm
