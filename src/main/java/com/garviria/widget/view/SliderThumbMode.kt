/*
 * Lists the two modes a slider thumb can be set to.
 */
package com.garviria.widget.view

enum class SliderThumbMode {
    SQUEEZE,

    OCCUPY
}
