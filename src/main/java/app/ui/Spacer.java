/*
 * Declares a Widget subclass that adds no fields or methods of its own.
 */
package app.ui;

import widget.Widget;

public class Spacer extends Widget {
}
