package http

/**
 * The GraphQL query of Home's start feed: its sections, each with its product and components.
 */
fun startFeedQuery(): String = """
    query StartFeed {
      feed {
        data {
          uuid
          product { $PRODUCT_FIELDS }
          components {
            __typename title subtitle label button image_url animated_thumbnail_url
            standard_video_url hd_video_url is_autoplay data
            product { $PRODUCT_FIELDS }
          }
        }
      }
    }
""".trimIndent()

private const val PRODUCT_FIELDS =
    "__typename id product_id name collage_id category_key get_by_subscription url hd_video_url " +
        "pages { template_id image_medium image_url is_adjustable animated_thumbnail_url }"
