package com.garviria.renrenex.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Html
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.binding.ActivityDebugPanelBinding
import app.util.reformatJson
import app.util.toJsonString
import app.util.tryOrNull
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.util.network.PicApiHelper
import com.garviria.util.json.JsonNode
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import ui.color.ArgbColor

/**
 * DebugPanelActivity is an Android activity that allows developers to inspect, verify, and manipulate
 * collage data in JSON format. It provides functionalities for copying, filtering, and verifying
 * collage JSON data, aiding in debugging and development tasks.
 *
 * Features:
 * - Display and format collage JSON data.
 * - Copy formatted JSON data to the clipboard.
 * - Verify collage JSON data with an API call.
 * - Toggle between full JSON and simplified JSON views.
 */
class DebugPanelActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDebugPanelBinding

    private var originalCollage: JsonObject? = null

    private val disposables = CompositeDisposable()
    /**
     * This is true while the full JSON is shown. It starts false because updateDisplay flips it
     * before rendering, so the call from onCreate shows the full JSON and each switch press then
     * alternates views.
     */
    private var prettyToggle: Boolean = false

    /**
     * Callers must put the collage JSON string under EXTRA_COLLAGE. onCreate throws if the extras
     * or this value are missing.
     */
    companion object {
        // `extras` name
        const val EXTRA_COLLAGE = "collage"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDebugPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Retrieve the collage JSON string from the intent extras.
        val collageJson = intent.extras!!.getString(EXTRA_COLLAGE)!!

        // Any parse or lookup failure leaves originalCollage null, and the simplified view then
        // renders as an empty string instead of crashing.
        originalCollage = tryOrNull { simplifyCollage(JsonParser().parse(collageJson).asJsonObject) }

        // This is computed once and shared by the display, copy and switch handlers. Copy
        // therefore always yields the full JSON, even while the simplified view is shown.
        val fullCollageJson = collageJson.reformatJson()

        updateDisplay(fullCollageJson)

        binding.btnVerify.setOnClickListener {
            binding.textResult.text = "Verifying..."
            // The unformatted extra string is sent, not the reformatted one.
            verifyCollageJson(collageJson)
        }

        binding.btnBack.setOnClickListener {
            finish()
        }

        binding.btnCopy.setOnClickListener {
            copyToClipboard(fullCollageJson)
        }

        binding.btnSwitch.setOnClickListener {
            updateDisplay(fullCollageJson)
        }
    }

    /**
     * Updates the display with either the full or simplified collage JSON.
     *
     * @param fullCollageJson The formatted JSON string of the full collage.
     */
    private fun updateDisplay(fullCollageJson: String) {
        var jsonToDisplay = fullCollageJson
        prettyToggle = !prettyToggle
        if (!prettyToggle) {
            jsonToDisplay = originalCollage?.let { it.toJsonString() } ?: ""
        }

        binding.textCollageStructure.text =
            Html.fromHtml(highlightJson(jsonToDisplay), Html.FROM_HTML_MODE_LEGACY)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This disposes a pending verify call so its callbacks do not write to the views of a
        // destroyed activity. clear leaves the container reusable.
        disposables.clear()
    }

    /**
     * Performs an API call to verify the collage JSON and updates the UI accordingly.
     *
     * @param jsonCollage The collage data in JSON format to be verified.
     */
    private fun verifyCollageJson(jsonCollage: String) {
        // The request runs on the io scheduler and results are delivered on the main thread,
        // because both callbacks write to a TextView. An error shows its message, which may be
        // null.
        Single.just(jsonCollage)
            .subscribeOn(Schedulers.io())
            .map { PicApiHelper.verifyCollage(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> binding.textResult.text = result }, // Display success result
                { error -> binding.textResult.text = error.message } // Display error message
            )
            .addTo(disposables)
    }

    /**
     * Copies the provided text to the system clipboard and shows a Toast message.
     *
     * @param text The text to be copied to the clipboard.
     */
    private fun copyToClipboard(text: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Text copied to clipboard", Toast.LENGTH_LONG).show()
    }

    /**
     * Formats the JSON string for HTML display by adding spaces and encoding new lines as `<br>`.
     *
     * @param json The JSON string to be formatted.
     * @return The formatted string with HTML line breaks.
     */
    private fun formatForHtml(json: String): String {
        // Order matters: the spaces added around colons are turned into &nbsp; by the next step.
        // The patterns match the two-character escapes backslash-n and backslash-quote, not raw
        // characters. For example, \"a\":1 becomes a&nbsp;:&nbsp;1.
        return json
            .replace(":", " : ")  // Add spaces.
            .replace("\\n", "<br>")  // Encode new lines for HTML.
            .replace(" ", "&nbsp;") // Preserve multiple spaces in HTML
            .replace("\\\"", "") // Remove unwanted quotes
    }

    /**
     * Converts a single scrap in the collage JSON structure to a simplified JSON object.
     *
     * @param scrapJsonElement The JSON element representing a single scrap.
     * @return A simplified JsonObject or null if there is an error.
     */
    private fun convertScrap(scrapJsonElement: JsonElement): JsonObject? {
        val scrapJson = JsonNode(scrapJsonElement)
        val simpleJson = JsonObject()

        // Any missing or mistyped member makes the whole scrap null. The caller then drops it
        // rather than keeping a partial object.
        return tryOrNull {
            val scrapType = scrapJson.getMember("scrap_type").getAsString()
            simpleJson.add("position", scrapJson.getMember("position").getObject())
            simpleJson.addProperty("scrap_type", scrapType)

            // Types other than image, video and text keep only position and scrap_type. Video
            // scraps also read their URL from the image member.
            when (scrapType) {
                "image", "video" ->
                    simpleJson.addProperty(
                        "source_url", scrapJson.getMember("image").getMember("source_url").getAsString()
                    )

                "text" -> {
                    simpleJson.addProperty(
                        "text", scrapJson.getMember("text").getMember("text").getAsString()
                    )
                    simpleJson.addProperty(
                        "font",
                        scrapJson.getMember("text")
                            .getMember("text_format")
                            .getMember("font")
                            .getMember("font_name")
                            .getAsString()
                    )
                }
            }
            simpleJson
        }
    }

    /**
     * Creates a simplified version of the collage JSON structure by excluding unnecessary data.
     *
     * @param jsonCollage The full collage JSON object.
     * @return A simplified collage JSON object.
     */
    private fun simplifyCollage(jsonCollage: JsonObject?): JsonObject? {
        // Check for null input for jsonCollage.
        if (jsonCollage == null) {
            return null
        }
        // Convert the input JSON to a JsonNode for easier manipulation
        var inputCollage = JsonNode(jsonCollage)
        // Create a new JsonObject to store the simplified collage structure
        var simplifiedCollage = JsonObject()

        // Add width and height to the new collage object
        simplifiedCollage.addProperty(
            "width", inputCollage.getMember("width").getAsString()
        )
        simplifiedCollage.addProperty(
            "height", inputCollage.getMember("height").getAsString()
        )

        // Copy the grid structure from the input collage
        val jsonGrid = inputCollage.getMember("grid").getObject().deepCopy()
        // Remove irrelevant properties “border_size”, “slots” and “roundedness” from the grid
        jsonGrid.remove("border_size")
        // These removals act on the deep copy, so jsonCollage keeps its full grid.
        jsonGrid.remove("slots")
        jsonGrid.remove("roundedness")
        // Initialize a list to hold simplified scraps
        var jsonScraps = mutableListOf<JsonObject>()

        // A bad scrap is only dropped, but a missing or non-array scraps member throws out of this
        // method. The tryOrNull in onCreate then makes the whole simplified collage null.
        jsonCollage.get("scraps").asJsonArray.forEach {
            val scrapJsonObject = convertScrap(it)
            if (scrapJsonObject != null) {
                jsonScraps.add(scrapJsonObject)
            }
        }

        // JsonObject keeps insertion order, so the output keys read width, height, grid, scraps.
        simplifiedCollage.add("grid", jsonGrid)

        val jsonArray = JsonArray()
        jsonScraps.forEach { jsonArray.add(it) }
        simplifiedCollage.add("scraps", jsonArray)

        // Return the simplified collage structure
        return simplifiedCollage
    }

    /**
     * Highlights specific keywords in the JSON string by wrapping them in HTML font tags with specific colors.
     *
     * @param json The original JSON string to highlight.
     * @param keyword The keyword to be highlighted.
     * @param color The color to apply to the keyword in the HTML output.
     * @return The JSON string with the keyword highlighted using HTML.
     */
    private fun highlightKeyword(
        json: String,
        keyword: String,
        color: ArgbColor
    ): String {
        // Every occurrence is wrapped, including matches inside longer keys or inside values.
        return json.replace(
            keyword,
            "<font color='#${color.toHexString()}'>$keyword</font>"
        )
    }

    /**
     * Applies syntax highlighting to specific keywords in the formatted JSON string
     * and returns the highlighted string with HTML color tags.
     *
     * @param json The formatted JSON string that needs syntax highlighting.
     * @return The JSON string with syntax highlighting applied.
     */
    private fun highlightJson(json: String): String {
        val codeFunctionColor = ArgbColor(
            applicationContext.getColor(R.color.function_red)
        )
        val codeValueColor = ArgbColor(
            applicationContext.getColor(R.color.function_red_light)
        )
        val codePropertyColor = ArgbColor(
            applicationContext.getColor(R.color.function_blue)
        )
        val codeNormalColor = ArgbColor(
            applicationContext.getColor(R.color.mono_br50)
        )
        val codeNormalColorLight = ArgbColor(
            applicationContext.getColor(R.color.mono_br30)
        )

        // Word keywords are wrapped before the punctuation, and the colon pass runs last with the
        // lighter color. formatForHtml runs first, so spaces are already &nbsp; and escaped quotes
        // are already gone when keywords are matched.
        return formatForHtml(json.toJsonString())
            .let {
                highlightKeyword(
                    it,
                    "point",
                    codeFunctionColor
                )
            }.let {
                highlightKeyword(
                    it,
                    "scrap_type",
                    codeFunctionColor
                )
            }.let {
                highlightKeyword(
                    it,
                    "position",
                    codeValueColor
                )
            }.let {
                highlightKeyword(
                    it,
                    "size",
                    codeValueColor
                )
            }.let {
                highlightKeyword(
                    it,
                    "scale",
                    codePropertyColor
                )
            }.let {
                highlightKeyword(
                    it,
                    "grid_slot_number",
                    codePropertyColor
                )
            }.let {
                highlightKeyword(
                    it,
                    "{",
                    codeNormalColor
                )
            }.let {
                highlightKeyword(
                    it,
                    "}",
                    codeNormalColor
                )
            }.let {
                highlightKeyword(
                    it,
                    "[",
                    codeNormalColor
                )
            }.let {
                highlightKeyword(
                    it,
                    "]",
                    codeNormalColor
                )
            }.let {
                highlightKeyword(
                    it,
                    ",",
                    codeNormalColor
                )
            }.let {
                highlightKeyword(
                    it,
                    ":",
                    codeNormalColorLight
                )
            }
    }
}
