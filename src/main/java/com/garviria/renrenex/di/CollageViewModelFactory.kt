package com.garviria.renrenex.di

import viewmodel.CollageViewModel

/**
 * Creates CollageViewModel instances for Koin.
 */
val CollageViewModelFactory: cp.a_2.(zo.a_2) -> CollageViewModel = {
    CollageViewModel()
}
