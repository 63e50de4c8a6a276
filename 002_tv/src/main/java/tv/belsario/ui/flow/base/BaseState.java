package tv.belsario.ui.flow.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

import tv.belsario.ui.flow.finish.FinishFlow;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * A Base State handles the most common flow operations. It does not show any views but does handle
 * the UI messages that may show a view.
 *
 * <p>These callbacks and receivers <b>must</b> occur on the UI thread. Calls made on another
 * thread are posted to the UI thread.
 */
public class BaseState extends CardRequest {
    public BaseState(CardRequest parent) {
        super(parent);
    }

    @Override
    public boolean startNode(CardRequest child) {
        // If on UI thread, immediately execute
        if ( AsyncManager.isMain() ) {
            super.startNode(child);
            return true;
        }
        // If not on UI thread, schedule to run on UI thread and handle flow above there
        else {
            // Posting keeps the call on the UI thread.
            AsyncManager.runOnUI(new StartRunnable(this, child));
            return false;
        }
    }

    /**
     * With no target, start() is called rather than startNode(null), so subclass start() overrides
     * run again on the UI thread. A target that was garbage-collected is treated the same way.
     */
    private static class StartRunnable extends FlowRunnable {
        StartRunnable(BaseState owner, CardRequest target) {
            super(owner, target);
        }
        @Override
        public void run() {
            BaseState owner = this.owner.get();
            CardRequest target = this.target.get();
            if (null != owner) {
                if (null != target) {
                    owner.startNode(target);
                } else {
                    owner.start();
                }
            }
        }
    }

    @Override
    public boolean resumeNode(CardRequest child) {
        // If on UI thread, immediately execute
        if ( AsyncManager.isMain() ) {
            // The result of the superclass call is ignored; true only means it ran on this thread.
            super.resumeNode(child);
            return true;
        }
        // If not on UI thread, schedule to run on UI thread and handle flow above there
        else {
            AsyncManager.runOnUI(new ResumeRunnable(this, child));
            return false;
        }
    }

    private static class ResumeRunnable extends FlowRunnable {
        ResumeRunnable(BaseState owner, CardRequest target) {
            super(owner, target);
        }
        @Override
        public void run() {
            BaseState owner = this.owner.get();
            CardRequest target = this.target.get();
            if ( null != owner ) {
                // A collected target reaches resumeNode as null.
                owner.resumeNode(target);
            }
        }
    }

    @Override
    public boolean finish() {
        // If on UI thread, immediately execute
        if ( AsyncManager.isMain() ) {
            super.finish();
            return true;
        }
        // If not on UI thread, schedule to run on UI thread and handle flow above there
        else {
            // finish() is posted as finishNode with a null child, matching the on-thread path.
            AsyncManager.runOnUI(new FinishRunnable(this, null));
            return false;
        }
    }

    @Override
    public boolean finishNode(CardRequest child) {
        // If on UI thread, immediately execute
        if ( AsyncManager.isMain() ) {
            super.finishNode(child);
            return true;
        }
        // If not on UI thread, schedule to run on UI thread and handle flow above there
        else {
            AsyncManager.runOnUI(new FinishRunnable(this, child));
            return false;
        }
    }

    private static class FinishRunnable extends FlowRunnable {
        FinishRunnable(BaseState owner, CardRequest child) {
            super(owner, child);
        }
        @Override
        public void run() {
            BaseState owner = this.owner.get();
            CardRequest target = this.target.get();
            if (null != owner) {
                owner.finishNode(target);
            }
        }
    }

    /**
     * A Flow Runnable holds weak references to the owning flow and the target flow.
     */
    private static class FlowRunnable implements Runnable {
        final WeakReference<BaseState> owner;
        final WeakReference<CardRequest> target;
        FlowRunnable(BaseState owner, CardRequest target) {
            this.owner = new WeakReference<>(owner);
            this.target = new WeakReference<>(target);
        }
        @Override
        public void run() {
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        // Registered on every start and released on stop, finish or fail through ReceiverFlow.
        addReceiver(new DismissReceiver(this), new IntentFilter("tv.belsario.action.CARD_DISMISSED"));
    }

    /**
     * Handle the card-dismissed broadcast. The owning flow is held weakly.
     */
    static private class DismissReceiver extends BroadcastReceiver {
        private final WeakReference<BaseState> owner;
        private DismissReceiver(BaseState owner) {
            this.owner = new WeakReference<>(owner);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // The owning flow may already have been collected, in which case the broadcast is
            // ignored.
            BaseState state = owner.get();
            if (null != state)
                state.stopOnDismiss();
        }
    }

    private void stopOnDismiss() {
        // Acts only while a card is showing. A FinishFlow child lets ancestor hosts finish rather
        // than fail.
        if (null != card && cardState == CardState.SHOWING) {
            Logger.d(className, "Stopping because card controller was dismissed");
            finishNode(new FinishFlow(this));
        }
    }
}
