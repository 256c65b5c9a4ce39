/*
 * Inflates the IconLabelCardBinding layout into this ConstraintLayout at construction and keeps
 * the binding; the view adds no state or behavior beyond that.
 */
package com.garviria.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import binding.IconLabelCardBinding

class NoInternetView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    // region ATTRIBUTE
    private var binding = IconLabelCardBinding.inflate(LayoutInflater.from(context), this, true)
    // endregion
}
