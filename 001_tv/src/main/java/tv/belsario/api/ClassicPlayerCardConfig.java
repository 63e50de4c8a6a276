/*
 * Holds the player card settings for the classic workflow preset, in the same key-to-default shape
 * that getPlayerCardValue reads. Only the first card is configured (extended), a card is shown for
 * a new video, and there is no second-card or suppression entry.
 */
package tv.belsario.api;

import org.json.JSONException;
import org.json.JSONObject;

class ClassicPlayerCardConfig extends JSONObject {

    final LayoutsConfig layoutsConfig;

    ClassicPlayerCardConfig(LayoutsConfig layoutsConfig) throws JSONException {
        super();
        this.layoutsConfig = layoutsConfig;

        // First card
        this.put("firstPlayerCard", new JSONObject() {{
            this.put("default", "extended");
        }});

        // Second card
        this.put("secondPlayerCard", null);

        // Show on videoId change
        this.put("shouldShowPlayerCardForNewVideo", new JSONObject() {{
            this.put("default", "yes");
        }});

    }

}
