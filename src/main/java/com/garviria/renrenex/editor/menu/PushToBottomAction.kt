/*
 * Declares one shared NamedMenuAction object whose constructor receives the label "push to
 * bottom".
 */
package com.garviria.renrenex.editor.menu

object PushToBottomAction : NamedMenuAction("push to bottom")
