/*
 * Declares a single callback that receives an optional scrap model.
 */
package com.garviria.renrenex.model

import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.util.rxutil.Opt

interface ScrapSource {
  fun subscribe(scrap: Opt<BaseScrapModel>)
}
