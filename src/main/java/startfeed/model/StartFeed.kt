/*
 * Top-level start feed model, a list of sections, parsed by StartFeedDeserializer.
 */
package startfeed.model

import com.garviria.renrenex.startfeed.serializer.StartFeedDeserializer
import com.google.gson.annotations.JsonAdapter

@JsonAdapter(StartFeedDeserializer::class)
class StartFeed(val feeds: List<StartFeedSection>)
