/*
 * Forwards each AccountSetupViewModel event to showDialogCallback while the activity is at least
 * STARTED.
 */
package com.garviria.renrenex.home

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun HomeActivity.observeAccountSetupViewModel(
    viewModel: AccountSetupViewModel,
    showDialogCallback: () -> Unit
) {
    lifecycleScope.launch(Dispatchers.Main) {
        // Collection stops below STARTED; events emitted then are not replayed later.
        viewModel.eventFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .collect {
                showDialogCallback()
            }
    }
}
