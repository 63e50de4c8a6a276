package tv.belsario.device.state.update;

import tv.belsario.model.session.versionCompat.UpdateSanitizer;

/**
 * Bootstrap to start sanitizer for update
 */
public class UpdateSanitizerBootstrap {

    public static void runForCurrentVersion() {
        // This string must match the one in UpdateCheckDecorator, or the run-once mark is kept
        // under a different key.
        UpdateSanitizer _sanitizer = UpdateSanitizerFactory.create("6.7.2-pro-guard-rc1");
        _sanitizer.sanitize();

    }

    /**
     * Factory to instantiate update sanitizer.
     * Using this factory, you have to manual call
     * sanitize method
     */
    private static class UpdateSanitizerFactory {
        public static UpdateSanitizer create(String forVersion) {

            UpdateSanitizer sanitizer;

            switch (forVersion) {
                default:
                    sanitizer = new DefaultUpdateSanitizer();
                    break;
            }

            // Every sanitizer is wrapped, so it runs at most once per version.
            return new UpdateCheckDecorator(sanitizer);
        }
    }
}
