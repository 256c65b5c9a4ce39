package com.garviria.renrenex.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.garviria.renrenex.api.model.PicUser
import com.garviria.renrenex.google_beta.R

/**
 * The profile page that PicProfileActivity hosts: the user in its "user" argument (the session's
 * PicUser), with avatar, name and collage count; the name becomes the screen's title.
 */
class StickerBundleRepository : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.home_profile, container, false)
        val user = arguments?.getSerializable("user") as? PicUser ?: return view
        view.findViewById<TextView>(R.id.profile_name).text = user.name.orEmpty()
        view.findViewById<TextView>(R.id.profile_collage_count).text =
            getString(R.string.home_profile_collages, user.collageCount)
        Glide.with(this).load(user.avatarUrl).into(view.findViewById<ImageView>(R.id.profile_avatar))
        (activity as? PicProfileActivity)?.setToolbarTitle(user.name.orEmpty())
        return view
    }
}
