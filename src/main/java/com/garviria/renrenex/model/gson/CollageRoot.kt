package com.garviria.renrenex.model.gson

import app.brush.Polyline
import app.brush.Stroke
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.doodle.data.EraserStroke
import com.garviria.renrenex.doodle.data.PenStroke
import com.garviria.renrenex.doodle.data.PointPathTuple
import com.garviria.renrenex.doodle.data.ShapeListBuilder
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.TagModel
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.renrenex.model.collage.scrap.TextPlaceholderScrap
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.model.collage.scrap.TexturableColor
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.translator.CollageInstanceCreator
import com.garviria.renrenex.model.translator.NodeInstanceCreator
import com.garviria.renrenex.model.translator.PlaceholderInstructionTranslator
import com.garviria.renrenex.model.translator.RecordInstanceCreator
import com.garviria.renrenex.model.translator.ScrapInstanceCreator
import com.garviria.renrenex.model.translator.TagModelTranslator
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.Streams
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import slideshow.SlideshowScrap
import java.util.concurrent.ConcurrentHashMap

/**
 * The stored form of a collage: `{"collage": {"id": .., "json": <JsonCollage>}}`.
 */
class CollageRoot private constructor(
    @SerializedName("collage") private val collage: Body
) {
    constructor(collage: Collage) : this(Body(collage.id, JsonCollage(collage)))

    val jsonCollage: JsonCollage
        get() = collage.json

    private class Body(
        @SerializedName("id") val id: Long = -1L,
        @SerializedName("json") val json: JsonCollage = JsonCollage()
    )

    /**
     * The struct version a Gson writes into "version"; the translator reads the version back to
     * correct the oldest structs.
     */
    enum class VersionEnum(val structVersion: Int) {
        A3(3),
        V6(6)
    }

    companion object {
        @JvmField
        val STRUCT_DEFAULT_VERSION = VersionEnum.V6

        private val gsonByVersion = ConcurrentHashMap<VersionEnum, Gson>()

        /**
         * One shared Gson per version (Gson is thread safe).
         */
        @JvmStatic
        fun versionedTypeAdapterGson(version: VersionEnum): Gson =
            gsonByVersion.getOrPut(version) { createVersionedGson(version) }

        /**
         * A new Gson that reads and writes collage structs of [version]: scraps by their
         * "scrap_type" with their frame, tags, placeholder instructions, and the other model
         * fields in lower case with underscores.
         */
        @JvmStatic
        fun createVersionedGson(version: VersionEnum): Gson =
            GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(TagModel::class.java, TagModelTranslator())
                .registerTypeAdapter(PlaceholderInstruction::class.java, PlaceholderInstructionTranslator())
                .registerTypeAdapter(ImageScrapModel::class.java, ScrapInstanceCreator())
                .registerTypeAdapter(TextScrapModel::class.java, NodeInstanceCreator())
                .registerTypeAdapter(VideoScrapModel::class.java, RecordInstanceCreator())
                .registerTypeAdapter(SlideshowScrap::class.java, CollageInstanceCreator())
                .registerTypeAdapter(TexturableColor::class.java, TexturableColorReader)
                // A doodle's strokes and their polylines are read back as the doodle editor's own classes.
                .registerTypeAdapter(Stroke::class.java, StrokeReader)
                .registerTypeAdapter(Polyline::class.java, JsonDeserializer { json, _, context ->
                    context.deserialize<Polyline>(json, PointPathTuple::class.java)
                })
                // A background starts from its defaults, so members the struct leaves out keep them.
                .registerTypeAdapter(Background::class.java, InstanceCreator { Background("") })
                .registerTypeAdapterFactory(ScrapAdapterFactory)
                .registerTypeAdapterFactory(VersionAdapterFactory(version))
                .create()

        private val scrapClasses: Map<String, Class<out BaseScrapModel>> = mapOf(
            "image" to ImageScrapModel::class.java,
            "video" to VideoScrapModel::class.java,
            "text" to TextScrapModel::class.java,
            "sketch" to PCSketchScrapModel::class.java,
            "slideshow" to SlideshowScrap::class.java,
            "text_placeholder" to TextPlaceholderScrap::class.java
        )
    }

    /**
     * A text or background colour is written with its own fields, "texture_url" and "color"; it
     * is read back as a texture when it has a url, else as a solid colour.
     */
    private object TexturableColorReader : JsonDeserializer<TexturableColor> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: java.lang.reflect.Type,
            context: com.google.gson.JsonDeserializationContext
        ): TexturableColor {
            val fields = json.asJsonObject
            return TexturableColor.create(
                fields.get("texture_url")?.takeIf { it.isJsonPrimitive }?.asString,
                fields.get("color")?.asInt ?: 0
            )
        }
    }

    /**
     * A doodle's stroke is written with its class's own fields; it is read back as an eraser
     * stroke when it has the eraser brush's colour (its colour never changes), else as a pen
     * stroke.
     */
    private object StrokeReader : JsonDeserializer<Stroke> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: java.lang.reflect.Type,
            context: com.google.gson.JsonDeserializationContext
        ): Stroke {
            val color = json.asJsonObject.get("color")?.asInt ?: ShapeListBuilder.NO_COLOR
            val stroke = if (color == ShapeListBuilder.NO_COLOR) EraserStroke::class.java else PenStroke::class.java
            return context.deserialize(json, stroke)
        }
    }

    /**
     * Writes "version" into every [JsonCollage].
     */
    private class VersionAdapterFactory(private val version: VersionEnum) : TypeAdapterFactory {
        override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            if (type.rawType != JsonCollage::class.java) return null
            val delegate = gson.getDelegateAdapter(this, type)
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T?) {
                    val tree = delegate.toJsonTree(value)
                    if (tree.isJsonObject) tree.asJsonObject.addProperty("version", version.structVersion)
                    Streams.write(tree, out)
                }

                override fun read(reader: JsonReader): T? = delegate.read(reader)
            }
        }
    }

    /**
     * Scraps keep their position, rotation, scale, z order and size outside their own fields, so
     * they go into "frame"; a scrap read as a [BaseScrapModel] gets the class of its "scrap_type".
     */
    private object ScrapAdapterFactory : TypeAdapterFactory {
        override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            if (!BaseScrapModel::class.java.isAssignableFrom(type.rawType)) return null
            val factory = this
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T?) {
                    if (value == null) {
                        out.nullValue()
                        return
                    }
                    val scrap = value as BaseScrapModel
                    val tree = gson.getDelegateAdapter(factory, TypeToken.get(scrap.javaClass))
                        .toJsonTree(scrap).asJsonObject
                    tree.add(FRAME, frameOf(scrap))
                    Streams.write(tree, out)
                }

                @Suppress("UNCHECKED_CAST")
                override fun read(reader: JsonReader): T? {
                    val tree = Streams.parse(reader)
                    if (!tree.isJsonObject) return null
                    val json = tree.asJsonObject
                    val scrapClass = if (type.rawType == BaseScrapModel::class.java) {
                        scrapClasses[json.get("scrap_type")?.asString] ?: return null
                    } else {
                        type.rawType as Class<out BaseScrapModel>
                    }
                    val scrap = gson.getDelegateAdapter(factory, TypeToken.get(scrapClass)).fromJsonTree(json)
                    json.getAsJsonObject(FRAME)?.let { applyFrame(scrap, it) }
                        ?: applyPosition(scrap, json.getAsJsonObject(POSITION), json.getAsJsonObject(SIZE))
                    return scrap as T
                }
            }
        }

        private fun frameOf(scrap: BaseScrapModel): JsonElement = JsonObject().apply {
            val positioning = scrap.positioning
            val size = scrap.size
            addProperty("center_x", positioning.point.x)
            addProperty("center_y", positioning.point.y)
            addProperty("width", size.width)
            addProperty("height", size.height)
            addProperty("rotation", positioning.rotateInRadians)
            addProperty("scale", positioning.scale)
            addProperty("z", positioning.z)
        }

        private fun applyFrame(scrap: BaseScrapModel, frame: JsonObject) {
            fun float(name: String, default: Float) = frame.get(name)?.asFloat ?: default
            scrap.size = CBSizeF(float("width", 0f), float("height", 0f))
            scrap.positioning = CBPositioning(
                CBPointF(float("center_x", 0f), float("center_y", 0f)),
                float("rotation", 0f),
                float("scale", 1f),
                frame.get("z")?.asInt ?: scrap.positioning.z
            )
        }

        /**
         * The template structs of the back end give a scrap's place as "position" ({"point": {"x",
         * "y"}, "angle", "scale", "z"}) and "size" ({"width", "height"}) instead of a frame.
         */
        private fun applyPosition(scrap: BaseScrapModel, position: JsonObject?, size: JsonObject?) {
            size?.let { scrap.size = CBSizeF(it.get("width")?.asFloat ?: 0f, it.get("height")?.asFloat ?: 0f) }
            position ?: return
            val point = position.getAsJsonObject("point")
            scrap.positioning = CBPositioning(
                CBPointF(point?.get("x")?.asFloat ?: 0f, point?.get("y")?.asFloat ?: 0f),
                position.get("angle")?.asFloat ?: 0f,
                position.get("scale")?.asFloat ?: 1f,
                position.get("z")?.asInt ?: scrap.positioning.z
            )
        }

        private const val FRAME = "frame"
        private const val POSITION = "position"
        private const val SIZE = "size"
    }
}
