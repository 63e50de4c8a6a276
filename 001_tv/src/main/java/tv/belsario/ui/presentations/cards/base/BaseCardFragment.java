package tv.belsario.ui.presentations.cards.base;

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

import layouts.LayoutsConfigHolder;
import tv.belsario.api.RemoteActivity;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.base.overlay.OverlayCard;
import tv.belsario.utils.Logger;

/**
 * Base for card fragments. It logs lifecycle events, shows or hides the host action bar around
 * transitions, and reports its destruction to the controller.
 */
public class BaseCardFragment<CONTROLLER extends CardDismissListener> extends Fragment {
    // Debug
    private final String TAG = this.getClass().getSimpleName();
    // Controller, which is a listener itself
    private CONTROLLER controller;

    private void hideActionBar() {
        ActionBar actionBar = findActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Nullable
    private ActionBar findActionBar() {
        ActionBar actionBar = null;

        Activity activity = getActivity();
        // The action bar is found only when the host is a RemoteActivity. Otherwise every
        // action-bar call does nothing.
        if (activity instanceof RemoteActivity) {
            actionBar = ((RemoteActivity) activity).getSupportActionBar();
        }

        return actionBar;
    }

    // Lifecycle Methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Logger.v(TAG, "In onAttach");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.v(TAG, "In onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(TAG, "In onCreate");
        // Retain "this" across activity re-creation
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v(TAG, "In onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.v(TAG, "In onViewCreated");
    }

    /**
     * Checks if an animation is defined for the show or dismiss.
     * If there is, shows or hides the ActionBar after the animation is done, else right away.
     *
     * @param transit - a transition animation to run, usually defined by a FragmentTransaction
     * @param enter - true incase anim needs to be run on entry, false for exit
     * @param nextAnim - a resource lookup to the defined animation
     * @return Animator - an Animator thats run
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Logger.v(TAG, "In onCreateAnimator");

        Animator anim = null;

        try {
            // A nextAnim of 0 or an unknown id throws NotFoundException, which is caught and leads
            // to the no-animation branch.
            anim = AnimatorInflater.loadAnimator(this.getActivity(), nextAnim);
        } catch( Resources.NotFoundException ignored) {
            //Animation was not found, no-op, check in next step and show actionbar as normal
        }

        if (anim != null) {
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Logger.v("BaseFragment", "onAnimationStart()");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger.v("BaseFragment", "onAnimationEnd()");

                    // The decision is made after the animation ends, so it uses the stack as it is
                    // then. When the stack is empty, this card's own type decides.
                    final Fragment top = LayoutsConfigHolder.getStack().getTopFragment();
                    if ((top instanceof OverlayCard) || ((top == null) && (BaseCardFragment.this instanceof OverlayCard))) {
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
            // no animation, show helper Actionbar if needed
            Logger.v("BaseFragment", "No animation");
            final Fragment top = LayoutsConfigHolder.getStack().getTopFragment();
            // Same rule as on animation end, applied at once because there is no animation to wait
            // for.
            if ((top instanceof OverlayCard) || ((top == null) && (this instanceof OverlayCard))) {
                hideActionBar();
            } else {
                showActionBar();
            }
        }

        return anim;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.v(TAG, "In onConfigurationChanged");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.v(TAG, "In onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(TAG, "In onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.v(TAG, "In onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.v(TAG, "In onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.v(TAG,"In onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.v(TAG, "In onDestroy");

        // The lock matches setController, so a controller set from another thread is seen here.
        // The listener is called while the lock is held.
        synchronized(this) {
            CardDismissListener listener = this.controller;
            if (listener != null) listener.cardWasDismissed(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.v(TAG, "In onDetach");
    }

    // ############################################################################################
    // BaseCardFragment library specific methods:

    // Public Controller Methods

    /**
     * Sets the controller, which acts as listener
     */
    public void setController(@NonNull CONTROLLER controller) {
        synchronized(this) {
            this.controller = controller;
        }
    }

    @Nullable
    public CONTROLLER getController() {
        CONTROLLER controller = null;
        synchronized(this) {
            controller = this.controller;
        };
        return controller;
    }

    protected void setActionBarEnabled(boolean enable) {

        Logger.v("BaseFragment", " enableActionBar " + enable);

        ActionBar actionBar = findActionBar();
        if (actionBar != null) {
            // Passing true does not show the bar. Only showActionBar does that.
            if (!enable && actionBar.isShowing()) {
                hideActionBar();
            }
        }
    }

    protected void showActionBar() {
        ActionBar actionBar = findActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /***
     * Shows the error message as a toast
     ***/
    public void onCardError(String message) {
        final Activity activity = getActivity();

        if (activity != null) {
            // getActivity is checked before posting, and the captured activity is used in the
            // Runnable even if the fragment has detached by then.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Any Fragment that extends BaseFragment and wants to listen to CardResults and Errors
    // must implement this interface with a class that extends that Fragment
    public void registerCard() {
        // Only subclasses that implement CardCallbacks are dismissed. For any other card this
        // call does nothing.
        if (this instanceof CardCallbacks) {
            LayoutsConfigHolder.getStack().dismissCard((CardCallbacks) this);
        }
    }

    protected void runOnUi(Runnable runnable) {
        Activity activity = getActivity();
        // Work is dropped silently when the fragment is not attached.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }


    protected Device2 getCurrentDevice() {
        return CurrentDeviceModelProvider.getInstance().getCurrentDevice();
    }

    protected Device2 getLastDevice() {
        return CurrentDeviceModelProvider.getInstance().getPendingDevice();
    }
}
