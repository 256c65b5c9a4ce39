package glidemodule

import com.bumptech.glide.module.AppGlideModule

/**
 * The app's Glide module base; PCGlideModule extends it.
 */
abstract class BaseGlideModule : AppGlideModule()
