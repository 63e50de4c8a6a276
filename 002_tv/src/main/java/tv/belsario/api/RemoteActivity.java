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

import tv.belsario.R;
import tv.belsario.device.cache.DiscoveryManager2;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.presentations.views.DismissMenuHelper;
import tv.belsario.utils.Logger;

/**
 * The base class for Remote UI activity.
 */

public class RemoteActivity extends AppCompatActivity {

    private static final String TAG = RemoteActivity.class.getSimpleName();
    /**
     * Set on the intent once it has been handled, so later resumes skip deep-link and notification
     * handling.
     */
    private static final String DUPLICATE_LAUNCH_EXTRA = "tv.belsario.launcher.duplicate";

    public static final String EXTRA_PENDING_TRANSACTION = "tv.belsario.api.RemoteActivity.EXTRA_PENDING_TRANSACTION";
    public static final String EXTRA_SOURCE = "tv.belsario.api.RemoteActivity.EXTRA_SOURCE";

    // Views that receive the dispatched key events
    private List<View> keyEventListeners = new ArrayList<View>();

    // THE FLAG IS USED TO PREVENT DOUBLE CLEANING IN DIFFERENT LIFE CYCLES
    private boolean clearingPerformed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.v(TAG, "OnCreate");

        int integerTheme = BelsarioContext.getInstance().getTheme();
        // 0 means no theme is configured, and the activity keeps its declared theme. This must run
        // before setContentView so the views inflate with it.
        if(integerTheme!=0) {
            setTheme(integerTheme);
        }

        setContentView(R.layout.vzb_activity_remote);

        // Keep the layout from resizing or panning when the keyboard opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        
        ActionBar actionBar = this.getActionBar();
        if(null!=actionBar) {
            actionBar.hide();
        }

        // The store is attached before the pending transaction is processed, so the transaction
        // has this activity to render into.
        LayoutManager.getStore().attach(this);

        handlePendingTransaction();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.v(TAG, "OnNewIntent");

        // onResume follows onNewIntent, and handleNewIntent reads getIntent(), so the new intent
        // must replace the old one here.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.v(TAG, "OnResume");

        applyOrientation();

        // Check if this is a duplicate intent and not want to process it
        handleNewIntent();

        // Reset on each resume so a later finishing pause performs the cleanup again.
        clearingPerformed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.v(TAG, "OnPause isFinishing = " + isFinishing()
                + " isClearingPerformed = " + clearingPerformed);
        // For consistent experience, we disable transition animation
        overridePendingTransition(0, 0);

        // Cleanup runs as early as the finishing pause, and the flag stops onDestroy from
        // repeating it.
        if (isFinishing()) {
            Logger.v(TAG, "onPause - the activity is finishing, do clear things here");

            // Clear registered key event listeners
            keyEventListeners.clear();

            /*
             * CLEAR CACHED STATES, MODELS, BINDINGS OBJS HERE
             */
            // Detach model from view
            LayoutManager.getStore().detach();

            // Update discovery refresh state
            DiscoveryManager2.getInstance().onBelsarioUIHidden();

            // set clearingPerformed to True to avoid clear things again in onDestroy
            clearingPerformed = true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.v(TAG, "OnDestroy - clearing things based on isClearingPerformed = "
                    + clearingPerformed);


        // clearingPerformed == false means we haven't done cleaning things in the pause life cycle
        if (!clearingPerformed) {
            Logger.v(TAG, "onDestroy - do clear things here");

            // Clear registered key event listeners
            keyEventListeners.clear();

            /*
             * CLEAR CACHED STATES, MODELS, BINDINGS OBJS HERE
             */
            // Detach model from view
            LayoutManager.getStore().detach();

            // Update discovery refresh state
            DiscoveryManager2.getInstance().onBelsarioUIHidden();
        }

    }

    /**
     * ============================================================================================
     * Life Cycle End
     * ============================================================================================
     */


    /**
     * ============================================================================================
     * Menu Actions
     * ============================================================================================
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        DismissMenuHelper.addDismissMenuItem(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up and Dismiss both go through onBackPressed, so they follow the store's back
        // navigation.
        if (android.R.id.home == id || R.id.menu_item_dismiss == id) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * ============================================================================================
     * Menu Actions End
     * ============================================================================================
     */


    /**
     * ============================================================================================
     * Key Events
     * ============================================================================================
     */
    public void registerKeyEventListener(View view) {
        keyEventListeners.add(view);
    }

    public void unregisterKeyEventLister(View view) {
        keyEventListeners.remove(view);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;

        // Every registered view gets the event
        for (View view : keyEventListeners)
            result |= view.dispatchKeyEvent(event);

        // The default dispatch runs only when no registered view consumed the event.
        return result || super.dispatchKeyEvent(event);
    }
    /**
     * ============================================================================================
     * Key Events End
     * ============================================================================================
     */


    private void handlePendingTransaction() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (null!=extras && extras.getBoolean(EXTRA_PENDING_TRANSACTION)) {
            LayoutManager.getStore().processPendingTransaction();
            // Removed so a later call on the same intent does not replay the transaction.
            intent.removeExtra(EXTRA_PENDING_TRANSACTION);
        }
    }

    private void handleNewIntent() {

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        // The first resume marks the intent, so coming back from the background does not reopen a
        // deep link or re-notify.
        if (null != extras && extras.getBoolean(DUPLICATE_LAUNCH_EXTRA)) {
            Logger.d(TAG, "Saw duplicate intent");
        } else {

            // Check if the intent was created with a deep link
            if (handleDeepLink(intent)) {
                Logger.d(TAG, "Handling new intent as deeplink");
            }
            // Check if the intent was created with a notification tap
            else if (handleCastNotification(intent)) {
                Logger.d(TAG, "Handling new intent as cast notification tap");
            }
            // Clearing the action and adding the flag mark the intent as already processed.
            intent.setAction("");
            intent.putExtra(DUPLICATE_LAUNCH_EXTRA, true);
        }
    }

    private boolean handleCastNotification(@NonNull Intent intent) {

        Bundle extras = intent.getExtras();
        // Intents carrying EXTRA_SOURCE are not treated as notification taps. Any other
        // non-deep-link intent is, including one with no extras.
        if (null != extras && extras.containsKey(EXTRA_SOURCE)) {
            return false;
        }

        BelsarioContext.getInstance().onActivityDetached(this);

        return true;
    }

    /**
     * Check if the intent was created with a deep link
     * @param intent
     * @return boolean
     */
    private boolean handleDeepLink(Intent intent) {
        // Deeplink Linking
        String action = intent.getAction();

        // Do sanity check first
        if (null == action || !action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
            return false;
        }


        Uri data = intent.getData();

        // Do sanity check
        if (data == null) {
            return false;
        }

        String deepLinkVideo = data.getLastPathSegment();
        String host = data.getHost();
        String path = data.getPath();

        Logger.d(TAG, "From DeepLink: " + data.toString() + " host: " + host + " path: " + path + " video:" + deepLinkVideo);

        // The url should be in this form:
        // myvideoapp://videos/007
        // where the host is videos and the last part is the video to be played
        if (!TextUtils.isEmpty(path) && path.equals('/' + deepLinkVideo)) {
            LayoutManager.getRenderer().getNavigator()
                    .openDeepLink(deepLinkVideo, RemoteActivity.this);
            return true;
        }

        return false;
    }

    private void applyOrientation() {

        // Small screens are checked first. Tablets with rotation disallowed, and all other
        // devices, keep their current requested orientation.
        if (ViewUtils.isSmallScreen(this)) {
            // small screens are forced to portrait
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if(ViewUtils.isTablet(this)) {
            // tablets use sensor landscape when the layouts config allows rotation
            if(LayoutManager.getLayoutsConfig().isRotationAllowed()) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    public void onBackPressed()
    {
        // Back is handled entirely by the store. The superclass is not called, so this does not
        // finish the activity.
        LayoutManager.getStore().goBack();
    }
}
