/*
 * Open subclass of LegacyBase that adds no members of its own.
 */
package app.compat

import legacy.LegacyBase

open class CompatBase : LegacyBase()
