/*
 * Declares an ElementBase subclass that adds no fields or methods of its own.
 */
package app.ui;

import widget.ElementBase;

public class Element extends ElementBase {
}
