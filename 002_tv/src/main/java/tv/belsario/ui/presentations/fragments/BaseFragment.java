/*
 * A base fragment that logs each lifecycle step under the subclass's simple name and keeps its
 * instance across configuration changes. It holds an optional controller, which is told when the
 * fragment is destroyed. It decides whether the action bar is shown when a transition starts, or
 * when its animation ends, based on the top fragment in LayoutManager's store. It also provides
 * helpers for toasts, UI-thread work, presenter registration and device configs.
 */
package tv.belsario.ui.presentations.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import tv.belsario.api.RemoteActivity;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.keystore.core.CurrentDeviceModelFactory;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.presentations.fragments.overlay.OverlayFragment;
import tv.belsario.utils.Logger;

public class BaseFragment<CONTROLLER extends CardListener>
        extends androidx.fragment.app.Fragment {

    private CONTROLLER controller;

    /**
     * Computed per instance, so log lines carry the concrete subclass name rather than
     * "BaseFragment".
     */
    private final String tag = this.getClass().getSimpleName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.v(tag, "In onAttach");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.v(tag, "In onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(tag, "In onCreate");
        // A retained instance keeps fields such as controller across activity recreation instead
        // of being rebuilt.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v(tag, "In onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.v(tag, "In onViewCreated");
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Logger.v(tag, "In onCreateAnimator");
        Animator animator = null;
        // A nextAnim that names no animator resource throws NotFoundException, which is swallowed
        // so that animator stays null and the no-animation branch runs.
        try {
            animator = AnimatorInflater.loadAnimator(
                    getActivity(), nextAnim);
        } catch (Resources.NotFoundException nfe) {
            //No animation found
        }
        if (null != animator) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Logger.v("BaseFragment", "onAnimationStart()");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The action bar is changed only once the transition has finished, so it does
                    // not jump mid-animation.
                    Logger.v("BaseFragment", "onAnimationEnd()");
                    //Hide the ActionBar if the top fragment is an overlay, or if there is
                    //no top fragment and the current fragment is an overlay;
                    //show it otherwise
                    Fragment nextFragment = LayoutManager.getStore().getTopFragment();
                    // For example, if the top fragment is an OverlayFragment the bar is hidden. If
                    // the store is empty and this fragment is itself an overlay, it is also
                    // hidden. In every other case it is shown.
                    if (nextFragment instanceof OverlayFragment ||
                            (null == nextFragment &&
                                    BaseFragment.this instanceof OverlayFragment)) {
                        hideActionBar();
                    } else {
                        showActionBar();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // With no animator the same decision is applied immediately.
            Logger.v("BaseFragment", "No animation");
            Fragment fragment = LayoutManager.getStore().getTopFragment();
            if (fragment instanceof OverlayFragment ||
                    (null == fragment && this instanceof OverlayFragment)) {
                hideActionBar();
            } else {
                showActionBar();
            }
        }
        // May be null when no animator resource was found.
        return animator;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.v(tag, "In onConfigurationChanged");

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.v(tag, "In onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(tag, "In onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.v(tag, "In onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.v(tag, "In onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.v(tag, "In onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.v(tag, "In onDestroy");
        // Locks on the same monitor as setController and getController, so the check and the call
        // see one consistent controller.
        synchronized (this) {
            if (null != controller) {
                controller.onFragmentDestroyed(this);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.v(tag, "In onDetach");
    }

    public void setController(@NonNull CONTROLLER controller) {
        synchronized (this) {
            this.controller = controller;
        }
    }

    @Nullable
    public CONTROLLER getController() {
        synchronized (this) {
            return controller;
        }
    }

    /**
     * Can only hide the bar. Passing true, or false while the bar is already hidden, changes
     * nothing.
     */
    protected void setActionBarEnabled(boolean enableActionBar) {
        Logger.v("BaseFragment", " enableActionBar " + enableActionBar);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            if (!enableActionBar && actionBar.isShowing()) {
                hideActionBar();
            }
        }
    }

    protected void showActionBar() {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.show();
        }
    }

    private void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
    }

    /**
     * Returns an action bar only when the host activity is a RemoteActivity. Otherwise it returns
     * null, which makes showActionBar and hideActionBar no-ops.
     */
    @Nullable
    private ActionBar getActionBar() {
        FragmentActivity actvity = getActivity();
        if (actvity instanceof RemoteActivity) {
            RemoteActivity remoteActivity = (RemoteActivity) actvity;
            return remoteActivity.getSupportActionBar();
        }
        return null;
    }

    //Utility methods
    public void showToast(String text) {
        // The activity is captured when the method is called. If the fragment is detached at that
        // moment, no toast is shown.
        final FragmentActivity activity = getActivity();
        if (null != activity) {
            runOnUi(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    public void registerFragment() {
        // Registration happens only for subclasses that implement BasePresenter; any other
        // fragment is silently skipped.
        if (this instanceof BasePresenter) {
            LayoutManager.getStore().register((BasePresenter) this);
        }
    }

    protected void runOnUi(Runnable runnable) {
        // When the fragment has no activity, the runnable is dropped and never runs.
        Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(runnable);
        }
    }

    protected DeviceInstance getPrimaryConfig() {
        // Both config getters read the current values from the shared factory instance on every
        // call.
        return CurrentDeviceModelFactory.getInstance().getPrimaryDeviceInstance();
    }

    protected DeviceInstance getSecondaryConfig() {
        return CurrentDeviceModelFactory.getInstance().getSecondaryDeviceInstance();
    }

}
