/*
 * Contract for a single update clean-up step, run through sanitize.
 */
package tv.belsario.model.session.versionCompat;

public interface UpdateSanitizer {
    String TAG = "IUpdateSanitizer";

    void sanitize();
}
