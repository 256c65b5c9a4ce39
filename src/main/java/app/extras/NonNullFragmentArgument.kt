/*
 * Marker base shared by the String and enum fragment argument delegates.
 */
package app.extras

abstract class NonNullFragmentArgument<T>(key: String, defaultValue: T) : FragmentArgument<T>(key, defaultValue) {
}
