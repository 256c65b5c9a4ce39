/*
 * Contract for objects that report an integer size through size().
 */
package model

interface Sized {
    fun size(): Int
}
