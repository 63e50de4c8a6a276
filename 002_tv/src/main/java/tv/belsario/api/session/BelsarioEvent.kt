/*
 * Pairs an event name with its JSON payload for delivery to handlers.
 */
package tv.belsario.api.session

import org.json.JSONObject

public data class BelsarioEvent(val name: String, val data: JSONObject)
