/*
 * Supplies the bundle that BundleProperty delegates read, write and lock on.
 */
package app.extras

import android.os.Bundle

interface BundleProvider {
    val bundle: Bundle
}
