/*
 * Holds one option provider for text colors and one for background colors, and passes through each
 * provider's option list as a Single.
 */
package app.colorpicker

import io.reactivex.Single
import option.Option
import option.OptionProvider

class ColorOptionSources(private val textColorOptionSource:OptionProvider,private val backgroundColorOptionSource:OptionProvider) {

    fun backgroundColorOptions(): Single<List<Option>> {
    return backgroundColorOptionSource.loadOptions()
  }

  fun textColorOptions(): Single<List<Option>> {
    return textColorOptionSource.loadOptions()
  }

}
