/*
 * Marker for collage scraps kept in a StateProvider's observable state.
 */
package com.garviria.renrenex.editor.protocol

import collage.CollageScrap

interface EditorMessage : CollageScrap
