package viewmodel

import androidx.lifecycle.ViewModel

/**
 * The view model that the collage DI definition builds; it holds no state of its own.
 */
class CollageViewModel : ViewModel()
