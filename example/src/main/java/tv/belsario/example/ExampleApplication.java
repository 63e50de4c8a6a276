/*
 * Creates the host's adapter around one fixed video and passes it, with the app id and the
 * options, to BelsarioContext.init during Application.onCreate, so the SDK is set up before any
 * activity starts. getAdapter gives activities that same adapter.
 */
package tv.belsario.example;

import android.app.Application;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioOptions;

/**
 * The host's part of the start: init the SDK once, from the Application, with the app's own
 * adapter. The app id and the production flag come from system properties so a launcher can point
 * the SDK at other settings; the service addresses themselves are the SDK's settings.
 */
public class ExampleApplication extends Application {

    /**
     * Read once when the class loads, so the property must be set before then; later changes are
     * not seen.
     */
    public static final String APP_ID = System.getProperty("belsario.example.appId", "tv.belsario.example");

    private ExampleSmartPlayAdapter adapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built before init because init receives it; the video's length is given as 600 seconds.
        adapter = new ExampleSmartPlayAdapter(new ExampleVideo(
                "example-video-1",
                "Example video",
                "The one video of the example host app",
                "http://localhost/example/poster.png",
                "http://localhost/example/video.mp4",
                600));

        BelsarioContext.getInstance().enableVerboseLogging();
        BelsarioOptions options = new BelsarioOptions.Builder()
                .enableProduction(Boolean.parseBoolean(System.getProperty("belsario.example.production", "false")))
                .build();
        BelsarioContext.getInstance().init(this, APP_ID, adapter, options);
    }

    public ExampleSmartPlayAdapter getAdapter() {
        return adapter;
    }
}
