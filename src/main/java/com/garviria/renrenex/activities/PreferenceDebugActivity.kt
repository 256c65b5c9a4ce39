/*
 * Declares an activity with no behaviour of its own.
 */
package com.garviria.renrenex.activities

import androidx.appcompat.app.AppCompatActivity

internal class PreferenceDebugActivity : AppCompatActivity()
