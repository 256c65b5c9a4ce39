package app.text;

import com.garviria.renrenex.editor.setting.CollageModelSettings;
import com.garviria.renrenex.model.collage.scrap.TextScrapModel;
import com.garviria.renrenex.model.gson.TextFormatModel;

/**
 * A collection of utilities to work with Text scrap.
 */
public class TextScrapFactory {
    private final CollageModelSettings settings;

    public TextScrapFactory(CollageModelSettings settings) {
        this.settings = settings;
    }

    /**
     * Create a new text scrap model with the styling stored in the settings.
     *
     * @param x the x-coordinate of the location
     * @param y the y-coordinate of the location
     */
    public TextScrapModel createScrap(int x, int y) {
        // New scraps start with empty text and size 40, and take their colours, textures, outline
        // and font from the current settings.
        return TextScrapModel.create(
                settings.getTextColor(),
                settings.getTextureColorUrl(),
                settings.getTextBgColor(),
                settings.getTextureBgUrl(),
                settings.getTextOutlineColor(),
                settings.isTextOutlineEnabled(),
                settings.getTextAlignment(),
                "",
                settings.getFont(),
                40.0F,
                x, y);
    }

    public String getDefaultFont() {
        // This is a fixed value that does not read the settings, unlike getFont().
        return "Helvetica";
    }

    /**
     * @return name of the font stored in the settings.
     */
    public String getFont() {
        // This reads the same setting that createScrap uses for its font.
        return settings.getFont();
    }

    public Long getSourceId() {
        return settings.getFontTagId();
    }

    public void applyFormat(TextFormatModel format) {
        // Null texture URLs are stored as empty strings, so the settings never receive null for
        // either texture.
        String textureUrl = "";
        if (format.getTextureUrl() != null) {
            textureUrl = format.getTextureUrl();
        }

        String textureBgUrl = "";
        if (format.getTextureBackgroundUrl() != null) {
            textureBgUrl = format.getTextureBackgroundUrl();
        }

        // These settings are what later createScrap calls read. getFont() on the format must not
        // be null, because its name is read directly.
        settings.setTextColor(format.getTextColor());
        settings.setTextBgColor(format.getTextBackgroundColor());
        settings.setTextOutlineColor(format.getTextBorderColor());
        settings.setFont(format.getFont().getFontName());
        settings.setTextureColorUrl(textureUrl);
        settings.setTextureBgUrl(textureBgUrl);
        settings.setTextOutlineEnabled(format.hasTextBorder());
        settings.setTextAlignment(format.getTextAlignment());
    }
}
