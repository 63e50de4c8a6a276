/*
 * Builds the screen in code, without layout resources, and wires it to the SDK: the play button
 * turns the adapter's one video into a BelsarioRequest for smartPlay, whose two callbacks, like
 * the adapter's phone player, end in show, which writes the playback line on the UI thread. The
 * adapter lives in ExampleApplication, so it outlives this activity, and onCreate points its phone
 * player at the newest instance. The public getters let code outside the activity drive the screen
 * and read what it shows.
 */
package tv.belsario.example;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.api.CastBarFragment;
import tv.belsario.api.RemoteButton;
import tv.belsario.api.RequestCallback;
import tv.belsario.api.session.BelsarioScreen;

/**
 * The host app's one screen: the SDK's cast button, a play button that hands the app's video to
 * smartPlay, the SDK's cast bar at the bottom, and a line showing what plays on the phone.
 */
public class ExampleActivity extends AppCompatActivity {

    /**
     * The fragment transaction in onCreate adds the cast bar to the view carrying this id, so
     * setId has to run before that transaction.
     */
    public static final int CAST_BAR_CONTAINER_ID = 0x7f0e0001;

    private RemoteButton remoteButton;
    private Button playButton;
    private TextView phonePlayback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window and the AppCompat views are created with an
        // AppCompat theme.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText("Belsario example");
        // Width 0 with weight 1 gives the title all the room the button leaves, which keeps the
        // remote button at the right end of the row.
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        remoteButton = new RemoteButton(this);
        toolbar.addView(remoteButton);
        root.addView(toolbar);

        playButton = new Button(this);
        // Reads the video through getAdapter, so the Application must already be an
        // ExampleApplication that has run onCreate.
        playButton.setText("Play " + getAdapter().getVideo().title);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        root.addView(playButton);

        phonePlayback = new TextView(this);
        phonePlayback.setText("Nothing playing on the phone");
        root.addView(phonePlayback);

        FrameLayout castBarContainer = new FrameLayout(this);
        castBarContainer.setId(CAST_BAR_CONTAINER_ID);
        // Height 0 with weight 1 lets the cast bar container fill whatever height is left below
        // the playback line.
        root.addView(castBarContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);

        // Only on a fresh start: after recreation the fragment manager restores the
        // CastBarFragment itself, and adding it again would stack a second one. commitNow attaches
        // it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(CAST_BAR_CONTAINER_ID, new CastBarFragment())
                    .commitNow();
        }

        // Replaced on every onCreate, so playback the SDK hands back reaches the newest activity;
        // the start position is shown, autoPlay is not used.
        getAdapter().setPhonePlayer(new ExampleSmartPlayAdapter.PhonePlayer() {
            @Override
            public void play(Context context, ExampleVideo video, long startPosition, boolean autoPlay) {
                playOnPhone(video, startPosition, "adapter");
            }
        });
    }

    /** Hands the app's video to the SDK; the SDK casts it or tells the app to play it here. */
    public void play() {
        final ExampleVideo video = getAdapter().getVideo();
        // The request carries the app's own video object, its GUID and a start position of 0.
        BelsarioRequest request = new BelsarioRequest(video, video.guid, 0L);
        request.setCallback(new RequestCallback() {
            @Override
            public void doPlayOnPhone(BelsarioStatus status) {
                // Playback chosen through this path always starts at 0; the status only appears as
                // the reason in the text.
                playOnPhone(video, 0L, "SDK status " + status);
            }

            @Override
            public void didPlayOnTV(BelsarioScreen screen) {
                show("Playing on the TV " + screen.getScreenInfo().getFriendlyName() + ": " + video.title);
            }
        });
        BelsarioContext.getInstance().smartPlay(this, request);
    }

    private void playOnPhone(ExampleVideo video, long startPosition, String reason) {
        show("Playing on the phone: " + video.title + " from " + startPosition + " (" + reason + ")");
    }

    /**
     * runOnUiThread runs at once on the UI thread and posts otherwise, so SDK and adapter
     * callbacks may call this from any thread.
     */
    private void show(final String playback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                phonePlayback.setText(playback);
            }
        });
    }

    public ExampleSmartPlayAdapter getAdapter() {
        // The cast throws ClassCastException unless the app's Application class is
        // ExampleApplication.
        return ((ExampleApplication) getApplication()).getAdapter();
    }

    public RemoteButton getRemoteButton() {
        return remoteButton;
    }

    public Button getPlayButton() {
        return playButton;
    }

    /**
     * Returns what the playback line shows, so a caller can tell whether the video ended up on the
     * phone or the TV.
     */
    public CharSequence getPhonePlayback() {
        return phonePlayback.getText();
    }
}
