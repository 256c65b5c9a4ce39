package com.garviria.renrenex.ui.photopicker.facebook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.binding.FragmentAdderFacebookAlbumsBinding
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.google_beta.R
import login.LoginHelper
import org.koin.android.ext.android.inject

/**
 * The picker's Facebook tab. Until the user has signed in to Facebook it shows the sign-in hint,
 * whose button starts the Facebook login; once signed in, it switches to its list view.
 */
class FacebookPhotoPickerFragment : Fragment() {

    private val analytics: AnalyticsEvents by inject()
    private val loginHelper = LoginHelper()

    private var _binding: FragmentAdderFacebookAlbumsBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAdderFacebookAlbumsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding.photoAdderHint) {
            hintAction.setText(R.string.grid_facebook_login)
            progressBar.isVisible = false
            hintAction.setOnClickListener {
                analytics.facebookLoginPhotoPicker()
                loginHelper.login(requireActivity(), REQUEST_FACEBOOK_LOGIN, "photo picker")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The sign-in may have changed while the tab was away (the login screen is an activity).
        updateLoginState()
    }

    private fun updateLoginState() {
        val connected = loginHelper.connected
        binding.photoAdderHint.root.isVisible = !connected
        binding.list.isVisible = connected
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private companion object {
        const val REQUEST_FACEBOOK_LOGIN = 64206
    }
}
