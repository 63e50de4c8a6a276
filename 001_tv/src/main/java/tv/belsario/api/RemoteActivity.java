/*
 * Hosts the Belsario UI stack in a single activity. onCreate applies the configured theme,
 * inflates the layout, hides the platform action bar, hands the activity to the layout stack and,
 * if the launching intent asks for it, runs pending stack transactions. Each onResume re-reads the
 * current intent (replaced by onNewIntent) and routes it as a deep link or as a cast notification
 * tap, then marks it so later resumes skip it. Registered views see every key event before normal
 * dispatch, and back presses go to the layout stack. Teardown runs in onPause when finishing,
 * otherwise in onDestroy, guarded by isClearingPerformed.
 */
package tv.belsario.api;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import layouts.LayoutsConfigHolder;

import tv.belsario.R;
import tv.belsario.model.discovery.manager.DiscoveryManager2;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.presentations.views.DismissMenuHelper;
import tv.belsario.utils.Logger;

public class RemoteActivity extends AppCompatActivity {
    private static final String TAG = "RemoteActivity";

    /**
     * Boolean extra; when true in the intent the activity was created with, onCreate executes the
     * layout stack's pending transactions.
     */
    public static final String EXTRA_PENDING_TRANSACTION = "tv.belsario.api.RemoteActivity.EXTRA_PENDING_TRANSACTION";

    // When present, the intent is not handled as a cast notification tap
    public static final String EXTRA_SOURCE = "tv.belsario.api.RemoteActivity.EXTRA_SOURCE";

    /**
     * Put on the current intent once it has been routed, so that any later onResume with the same
     * intent returns early.
     */
    private static final String EXTRA_DUPLICATE_LAUNCH = "tv.belsario.launcher.duplicate";

    /**
     * Views receive key events in registration order; since this is a list, a view registered
     * twice gets each event twice, and one unregister removes only one entry.
     */
    private List<View> keyEventListeners = new ArrayList<>();

    /**
     * Set when onPause has already torn down a finishing activity so onDestroy does not repeat the
     * teardown; onResume resets it to false.
     */
    private boolean isClearingPerformed = false;

    private void handlePendingTransaction() {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            boolean shouldHandlePending = extra.getBoolean(EXTRA_PENDING_TRANSACTION);
            if (shouldHandlePending) {
                LayoutsConfigHolder.getStack().executePendingTransactions();
                extra.remove(EXTRA_PENDING_TRANSACTION);
            }
        }
    }

    /**
     * Runs on every resume against whatever getIntent returns. A deep link takes priority over a
     * notification tap. Clearing the action and adding the duplicate marker afterwards means the
     * same intent is routed at most once.
     */
    private void handleNewIntent() {
        Intent newIntent = getIntent();
        Bundle extras = newIntent.getExtras();

        if (extras != null && extras.getBoolean(EXTRA_DUPLICATE_LAUNCH)) {
            Logger.d(TAG, "Saw duplicate intent");
            return;
        }

        if (handleDeepLink(newIntent)) {
            Logger.d(TAG, "Handling new intent as deeplink");
        } else if (handleCastNotificationTap(newIntent)) {
            Logger.d(TAG, "Handling new intent as cast notification tap");
        }

        newIntent.setAction("");
        newIntent.putExtra(EXTRA_DUPLICATE_LAUNCH, true);
    }

    /**
     * Any intent that reaches this check without EXTRA_SOURCE counts as a tap, and the method then
     * returns true; an intent carrying EXTRA_SOURCE is left alone and yields false.
     */
    private boolean handleCastNotificationTap(@NonNull Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(EXTRA_SOURCE)) {
            return false;
        }

        BelsarioContext.getInstance().onActivityDetached(this);

        return true;
    }

    private boolean handleDeepLink(Intent intent) {
        String action = intent.getAction();

        if (action != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
            Uri intentData = intent.getData();

            if(intentData != null) {
                String video = intentData.getLastPathSegment();
                Logger.d(TAG, "From DeepLink: "+intentData.toString()+" host: "+intentData.getHost()+
                        " path: "+intentData.getPath()+" video:"+video);

                String path = intentData.getPath();

                if (!TextUtils.isEmpty(path) && path.equals('/'+video)) {
                    // If the path is of format "/videoId" we allow opening by app, otherwise not
                    LayoutsConfigHolder.getStackConfig().createEntryPoint().handleDeepLink(video, this);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Small screens are locked to portrait first; tablets are locked to sensor landscape only when
     * the layouts config forces it; in every other case the requested orientation is left
     * unchanged.
     */
    private void applyOrientation() {
        if (ViewUtils.isSmallScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (ViewUtils.isTablet(this)) {
            boolean isLandscapeAllowed = LayoutsConfigHolder.getLayoutsConfig().getForceTabletLandscapeOrientation();

            if (isLandscapeAllowed) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(TAG, "OnCreate");

        // A theme of 0 means none is configured. It is applied after super.onCreate but before
        // setContentView, so the layout inflates with it.
        int theme = BelsarioContext.getInstance().getTheme();

        if (theme != 0) {
            setTheme(theme);
        }

        setContentView(R.layout.vzb_activity_remote);

        // Keeps the window from resizing or panning when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Disable default ActionBar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Init manager
        LayoutsConfigHolder.getStack().setActivity(this);

        // Must follow setActivity so the stack has an activity when pending transactions execute.
        handlePendingTransaction();
    }

    /**
     * Routing is deferred: the new intent is stored here and handled by handleNewIntent in the
     * following onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.v(TAG, "OnNewIntent");
        // Update current intent
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.v(TAG, "OnResume");
        applyOrientation();
        handleNewIntent();
        isClearingPerformed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.v(TAG, "OnPause isFinishing = " + isFinishing() + " isClearingPerformed = " + isClearingPerformed);

        // Passing 0 for both animations disables the activity transition animation.
        overridePendingTransition(0, 0);

        // Clear early when the activity is finishing; onDestroy then skips clearing
        if (isFinishing()) {
            Logger.v(TAG, "onPause - the activity is finishing, do clear things here");
            keyEventListeners.clear();
            LayoutsConfigHolder.getStack().clear();
            DiscoveryManager2.getInstance().onBelsarioUIHidden();
            isClearingPerformed = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.v(TAG, "OnDestroy - clearing things based on isClearingPerformed = " + isClearingPerformed);
        if (!isClearingPerformed) {
            Logger.v(TAG, "onDestroy - do clear things here");
            keyEventListeners.clear();
            LayoutsConfigHolder.getStack().clear();
            DiscoveryManager2.getInstance().onBelsarioUIHidden();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DismissMenuHelper.addDismissMenuItem(this, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (android.R.id.home == id || R.id.menu_item_dismiss == id) {
            // Both the up button and the dismiss item go through onBackPressed, so the layout
            // stack decides what closing means.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void registerKeyEventListener(View e) {
        keyEventListeners.add(e);
    }

    public void unregisterKeyEventLister(View e) {
        keyEventListeners.remove(e);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Process key event listeners
        boolean keyEventProcessed = false;

        // Every listener gets the event even after one consumed it, because |= does not
        // short-circuit. The default dispatch runs only if none consumed it. Listeners must not
        // register or unregister during this loop, or the list iterator throws
        // ConcurrentModificationException.
        for (View e : keyEventListeners) {
            keyEventProcessed |= e.dispatchKeyEvent(event);
        }

        return keyEventProcessed || super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never finishes the activity by itself; the
        // layout stack handles it.
        LayoutsConfigHolder.getStack().onBackPressed();
    }
}
