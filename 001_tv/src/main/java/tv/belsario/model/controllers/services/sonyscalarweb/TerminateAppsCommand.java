/*
 * Scalar web command that asks the device to close all running apps and reports a boolean to its
 * callback, unless it was cancelled.
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;

/**
 * TerminateAppsCommand sends a "terminateApps" scalar web request to terminate all running apps.
 */

public class TerminateAppsCommand extends ScalarWebCommand {

	private final String tag = TerminateAppsCommand.class.getSimpleName();

	@Override
	protected JSONObject buildRequest() {
		// Starts from the base request and adds the terminateApps method with null parameters. A
		// cancelled command gets the base request back unchanged.
		JSONObject jsonParam = super.buildRequest();

		if (!this.cancelled) {
			jsonParam = addRequestFields(jsonParam, "terminateApps", null);
		}

		return jsonParam;
	}

	@Override
	public void handleSuccess(int statusCode, Header[] headers, byte[] response) {
		super.handleSuccess(statusCode, headers, response);

		// Runs after the base class has handled the response, and calls the callback only if the
		// command was not cancelled.
		if (!this.cancelled) {
			callback.onSuccess(true);
		}
	}

	@Override
	public void handleFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
		super.handleFailure(statusCode, headers, errorResponse, error);

		if (!this.cancelled) {
			// Uses the throwable's message when there is one, otherwise a fixed text.
			callback.onFailure(BelsarioError.newError("COMMAND_FAILED",
					(error != null) ? error.getLocalizedMessage() : "Unknown error terminating Scalar app"));
		}
	}
}
