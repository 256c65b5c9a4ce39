/*
 * Declares an empty final class with no fields or methods.
 */
package com.garviria.renrenex.doodle.data;

public final class DoodleStrokeUtils {
}
