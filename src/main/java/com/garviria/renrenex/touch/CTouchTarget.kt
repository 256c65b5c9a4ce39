/*
 * An interface with no members; CTouch keeps a list of these as its targets.
 */
package com.garviria.renrenex.touch

interface CTouchTarget
