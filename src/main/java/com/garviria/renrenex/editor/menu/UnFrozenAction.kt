/*
 * Singleton adder menu item labelled "UnFrozen"; it adds no members of its own.
 */
package com.garviria.renrenex.editor.menu

object UnFrozenAction : AdderMenuItem("UnFrozen")
