/*
 * Single-method contract for objects that hold resources freed by release.
 */
package media.frames

interface Releasable { fun release() }
