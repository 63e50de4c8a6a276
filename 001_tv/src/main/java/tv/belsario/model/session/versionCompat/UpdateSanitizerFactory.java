package tv.belsario.model.session.versionCompat;

public class UpdateSanitizerFactory {

    public static void runSanitizer() {
        // The version string here must match the one in UpdateCheckDecorator, or the factory and
        // the once-per-version check disagree.
        UpdateSanitizer updateSanitizer = VersionSanitizerFactory.create("6.7.7-ug-rc10");
        updateSanitizer.sanitize();
    }

    private static class VersionSanitizerFactory {

        /**
         * Picks the sanitizer for a version; every result is wrapped so it runs at most once per
         * recorded version.
         */
        public static UpdateSanitizer create(String version) {

            UpdateSanitizer updateSanitizer;

            // NOTE: add any version-based sanitization here
            switch (version) {
                // NOTE: add those versions needing specific update sanitization
                default:
                    // With no version cases listed, every version gets the default device-cache
                    // wipe.
                    updateSanitizer = new DefaultUpdateSanitizer();
                    break;
            }

            // decorate with this check
            return new UpdateCheckDecorator(updateSanitizer);
        }
    }
}
