/*
 * Common supertype of filters; each exposes a string id.
 */
package s6

interface Filter {
    val id: String
}
