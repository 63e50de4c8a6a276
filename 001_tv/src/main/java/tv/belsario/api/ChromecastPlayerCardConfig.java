/*
 * Holds the player card settings used by the Chromecast workflow preset. Each key maps to an
 * object holding only a "default" value, with no "live" or "vod" entry, so getPlayerCardValue
 * always returns that default. The first card is extended, the second is unextended, a card is
 * shown for a new video, and cards are not suppressed.
 */
package tv.belsario.api;

import org.json.JSONException;
import org.json.JSONObject;

class ChromecastPlayerCardConfig extends JSONObject {

    final LayoutsConfig layoutsConfig;

    ChromecastPlayerCardConfig(LayoutsConfig layoutsConfig) throws JSONException {
        super();
        this.layoutsConfig = layoutsConfig;

        // First card
        this.put("firstPlayerCard", new JSONObject() {{
            this.put("default", "extended");
        }});

        // Second card
        this.put("secondPlayerCard", new JSONObject() {{
            this.put("default", "unextended");
        }});

        // Show on videoId change
        this.put("shouldShowPlayerCardForNewVideo", new JSONObject() {{
            this.put("default", "yes");
        }});

        // Suppress card
        this.put("shouldSuppressPlayerCard", new JSONObject() {{
            this.put("default", "no");
        }});

    }

}
