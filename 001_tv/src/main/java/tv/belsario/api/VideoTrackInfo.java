/*
 * Describes one track of a video: a numeric id, a kind (text, audio or video), an optional subtype
 * such as subtitles or chapters, content details, language, name and custom JSON data. The
 * constructor and setters are private, so instances come only from the nested Builder. The Builder
 * takes the id and type up front and sets the rest through chained calls. The Builder keeps its
 * reference after build, so calling its setters later still changes the returned track. The
 * custom-data JSONObject is returned by reference.
 */
package tv.belsario.api;

import java.util.Locale;

import org.json.JSONObject;

public class VideoTrackInfo {
    /**
     * Describes a track in video.
     */

    // region track type
    /** Unknown track type */
    public static final int TYPE_UNKNOWN = 0;
    /** Text track (e.g. subtitles or captions or any other text). */
    public static final int TYPE_TEXT = 1;
    /** Audio track. */
    public static final int TYPE_AUDIO = 2;
    /** Video track. */
    public static final int TYPE_VIDEO = 3;
    // endregion

    // region track subtype
    /** Unknown track subtype */
    public static final int SUBTYPE_UNKNOWN = -1;
    /** No specific track subtype. */
    public static final int SUBTYPE_NONE = 0;
    /** Subtitles track. */
    public static final int SUBTYPE_SUBTITLES = 1;
    /** Captions track. */
    public static final int SUBTYPE_CAPTIONS = 2;
    /** Descriptions track. */
    public static final int SUBTYPE_DESCRIPTIONS = 3;
    /** Chapters track. */
    public static final int SUBTYPE_CHAPTERS = 4;
    /** Metadata track. */
    public static final int SUBTYPE_METADATA = 5;
    //endregion

    // region private fields
    private long id;
    /**
     * Stays null unless the builder sets it, and the same holds for contentType, language and
     * name.
     */
    private String contentId;
    private String contentType;
    private String language;
    private String name;
    private int type;
    /**
     * Stays 0 (SUBTYPE_NONE) when the builder never sets it, not SUBTYPE_UNKNOWN.
     */
    private int subtype;
    private JSONObject customData;

    // endregion

    // region  private constructor

    private VideoTrackInfo() {
        // Makes getCustomData return an empty object when the builder supplies none.
        // Builder.setCustomData can still replace it with null.
        customData = new JSONObject();
    }

    // endregion
    //region  private setter
    private void setId(long id) {
        this.id = id;
    }

    private void setContentId(String contentId) {
        this.contentId = contentId;
    }

    private void setContentType(String contentType) {
        this.contentType = contentType;
    }

    private void setLanguage(String language) {
        this.language = language;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setType(int type) {
        this.type = type;
    }

    private void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    private void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    //endregion

    // region public getters
    public long getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    // endregion

    public static class Builder {
        /**
         * Created once per builder; every setter changes this same object, and build returns it.
         */
        private final VideoTrackInfo track;

        /**
         * The id and type are required up front, for example new Builder(2,
         * TYPE_AUDIO).setLanguage(Locale.FRENCH).build().
         */
        public Builder(long id, int type) {
            track = new VideoTrackInfo();
            track.setId(id);
            track.setType(type);
        }

        public Builder setContentId(String contentId) {
            track.setContentId(contentId);
            return this;
        }

        public Builder setContentType(String contentType) {
            track.setContentType(contentType);
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            track.setCustomData(customData);
            return this;
        }

        public Builder setLanguage(String language) {
            track.setLanguage(language);
            return this;
        }

        public Builder setLanguage(Locale locale) {
            // Stores only the language code, so Locale.FRENCH gives "fr" and any country part is
            // dropped.
            track.setLanguage(locale.getLanguage());
            return this;
        }

        public Builder setName(String name) {
            track.setName(name);
            return this;
        }

        public Builder setSubtype(int subtype) {
            track.setSubtype(subtype);
            return this;
        }

        public VideoTrackInfo build() {
            // Returns the same object every time, so calling build twice gives two references to
            // one track.
            return track;
        }
    }
}
