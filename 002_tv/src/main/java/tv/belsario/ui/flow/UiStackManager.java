/*
 * Manages the stack of card fragments shown to the user and the activities that host them. Each
 * show method looks up a shared presenter by class name and attaches the caller's listener. Most
 * also record the screen in the history, and each then pushes the card onto the fragment stack.
 * Pushing needs a registered RemoteActivity. When only some other activity is known, the card is
 * queued and a RemoteActivity is started. executePendingTransactions must be called after that
 * activity is registered through setActivity to replay the queue. Activities are held through weak
 * references, so every activity getter may return null.
 */
package tv.belsario.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.AnimatorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import tv.belsario.R;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.BelsarioContext;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.fragments.CardListener;
import tv.belsario.ui.presentations.fragments.cards.appinstall.view.AppInstallListener;
import tv.belsario.ui.presentations.fragments.cards.appinstall.view.AppInstallPresentation;
import tv.belsario.ui.presentations.fragments.cards.carousel.view.CarouselLayout;
import tv.belsario.ui.presentations.fragments.cards.carousel.view.CarouselListener;
import tv.belsario.ui.presentations.fragments.cards.castintroduction.view.CastIntroListener;
import tv.belsario.ui.presentations.fragments.cards.castintroduction.view.CastIntroPresentation;
import tv.belsario.ui.presentations.fragments.cards.deviceselection.view.DeviceSelectionListener;
import tv.belsario.ui.presentations.fragments.cards.deviceselection.view.DeviceSelectionView;
import tv.belsario.ui.presentations.fragments.cards.devicestatus.view.AppLaunchListener;
import tv.belsario.ui.presentations.fragments.cards.devicestatus.view.PlayerLayout;
import tv.belsario.ui.presentations.cards.screens.findingdevice.ListLayout;
import tv.belsario.ui.presentations.fragments.cards.findingdevice.view.ListListener;
import tv.belsario.ui.presentations.fragments.cards.guidedappinstall.view.GuidedInstallPresenter;
import tv.belsario.ui.presentations.fragments.cards.guidedappinstall.view.GuidedInstallProvider;
import tv.belsario.ui.presentations.cards.screens.manualinstall.PinLayout;
import tv.belsario.ui.presentations.fragments.cards.manualappinstall.view.PinListener;
import tv.belsario.ui.presentations.cards.screens.pairing.SettingsLayout;
import tv.belsario.ui.presentations.fragments.cards.pairing.view.SettingsListener;
import tv.belsario.ui.presentations.fragments.cards.player.view.ErrorLayout;
import tv.belsario.ui.presentations.fragments.cards.player.view.ErrorListener;
import tv.belsario.ui.presentations.multideviceinstall.SmartInstallPresenter;
import tv.belsario.ui.presentations.fragments.cards.smartinstall.view.SmartInstallPresenterProvider;
import tv.belsario.ui.presentations.switchvideo.SwitchVideoActions;
import tv.belsario.ui.presentations.switchvideo.SwitchVideoPresenter;
import tv.belsario.ui.presentations.unextendedplayer.UnextendedPlayerActions;
import tv.belsario.ui.presentations.unextendedplayer.UnextendedPlayerPresenter;
import tv.belsario.utils.Logger;

public final class UiStackManager {

    /**
     * Keeps track of the Activities that host the UI cards and of the stack of cards shown in them.
     */

    public final String logTag = UiStackManager.class.getSimpleName();

    /**
     * Records which screen types have been shown. Most show methods mark the screen before the
     * presenter lookup, so a screen is recorded even when the lookup returns null and nothing is
     * pushed.
     */
    private final ScreenHistory cardStateTracker;
    private final FragmentStack cardStack;
    /**
     * Cards queued by markForDismissal and removed together by pruneMarkedCards; a card added
     * twice is dismissed twice.
     */
    private final List<BasePresenter> cardsMarkedForDismissal;
    /**
     * Cards that could not be pushed because no RemoteActivity was registered, each paired with
     * its addToBackStack flag, kept in arrival order.
     */
    private final Queue<Pair<BasePresenter, Boolean>> pendingTransactions = new LinkedList<>();
    // NOTE - WeakReferences, can be garbage collected
    private WeakReference<Activity> presentedActivityRef;
    /**
     * Set only when a RemoteActivity is registered; it is the only activity cards are pushed into
     * and the one dismissAllCards finishes.
     */
    private WeakReference<FragmentActivity> fragmentActivityRef;
    /**
     * Set for any registered activity that is not a RemoteActivity; the same activity is also held
     * in presentedActivityRef.
     */
    private WeakReference<Activity> secondaryActivityRef;

    public UiStackManager() {
        // Runs before any field is assigned; toString only reads presentedActivityRef, which is
        // still null here, so the log shows NULL.
        logState("Initializing UiStackManager");
        cardsMarkedForDismissal = new ArrayList<>(6);
        cardStack = new FragmentStack();
        cardStateTracker = new ScreenHistory();
    }

    /**
     * Shows the cast introduction card.
     *
     * @param actions listener for the card
     * @return the card, or null if it is already on top or could not be created
     */
    public CastIntroPresentation showCastIntroduction(CastIntroListener actions) {
        Fragment top = cardStack.top();
        // If we're trying to show the same view again, ignore request
        if (top instanceof CastIntroPresentation) {
            return null;
        }
        // Recorded only after the duplicate check, so a repeated request leaves the history
        // unchanged.
        cardStateTracker.markShown(ScreenType.CAST_INTRODUCTION);
        CastIntroPresentation presentation = (CastIntroPresentation) createPresentation(
                CastIntroPresentation.class, actions);
        // Pushed without a back-stack entry. A null presentation is rejected by
        // pushCardWithAnimation, and this method then returns that null.
        pushCard(presentation);
        return presentation;
    }

    public SmartInstallPresenterProvider showSmartInstall(SmartInstallPresenter actions) {
        if (null != cardStack && cardStack.size() > 0) {
            Fragment top = cardStack.top();
            // If we're trying to show the same view again, ignore request
            if (top instanceof SmartInstallPresenterProvider) {
                return null;
            }
        }
        cardStateTracker.markShown(ScreenType.SMART_INSTALL);
        SmartInstallPresenterProvider presentation = (SmartInstallPresenterProvider) createPresentation(
                SmartInstallPresenterProvider.class, actions);
        pushCard(presentation);
        return presentation;
    }

    /**
     * Unlike most show methods, this neither checks the top card for a duplicate nor records a
     * screen, so each call pushes the presenter again.
     */
    public CarouselLayout showCarousel(CarouselListener actions) {
        CarouselLayout presentation = (CarouselLayout) createPresentation(
                CarouselLayout.class, actions);
        pushCard(presentation);
        return presentation;
    }

    public ListLayout showFindingDevice(ListListener actions) {
        if (null != cardStack && cardStack.size() > 0) {
            Fragment top = cardStack.top();
            // If we're trying to show the same view again, ignore request
            if (top instanceof ListLayout) {
                return null;
            }
        }
        cardStateTracker.markShown(ScreenType.FINDING_DEVICE);
        ListLayout presentation = (ListLayout) createPresentation(
                ListLayout.class, actions);
        pushCard(presentation);
        return presentation;
    }

    public DeviceSelectionView showDeviceSelection(DeviceSelectionListener actions) {
        cardStateTracker.markShown(ScreenType.DEVICE_SELECTION);
        DeviceSelectionView presentation = (DeviceSelectionView) createPresentation(
                DeviceSelectionView.class, actions);
        pushCard(presentation);
        return presentation;
    }

    public PlayerLayout showDeviceStatus(AppLaunchListener actions) {
        cardStateTracker.markShown(ScreenType.DEVICE_STATUS);
        PlayerLayout presentation = (PlayerLayout) createPresentation(
                PlayerLayout.class, actions);
        // Added to the back stack, with 0 passed as the animation resource just as on the plain
        // pushCard path.
        pushCardWithAnimation(presentation, 0, true);
        return presentation;
    }

    public SettingsLayout showSettings(SettingsListener actions) {
        cardStateTracker.markShown(ScreenType.PAIRING);
        SettingsLayout presentation = (SettingsLayout) createPresentation(
                SettingsLayout.class, actions);
        pushCard(presentation);
        return presentation;
    }

    public AppInstallPresentation showAppInstall(AppInstallListener actions) {
        cardStateTracker.markShown(ScreenType.APP_INSTALL);
        AppInstallPresentation appInstallPresentation = (AppInstallPresentation)
                createPresentation(AppInstallPresentation.class, actions);
        pushCard(appInstallPresentation);
        return appInstallPresentation;
    }

    public PinLayout showManualAppInstall(PinListener actions) {
        cardStateTracker.markShown(ScreenType.MANUAL_APP_INSTALL);
        PinLayout presentation = (PinLayout) createPresentation(
                PinLayout.class, actions);
        pushCard(presentation);
        return presentation;
    }

    public GuidedInstallProvider showGuidedAppInstall(GuidedInstallPresenter actions) {
        if (null != cardStack && cardStack.size() > 0) {
            Fragment top = cardStack.top();
            // If we're trying to show the same view again, ignore request
            if (top instanceof GuidedInstallProvider) {
                return null;
            }
        }
        cardStateTracker.markShown(ScreenType.GUIDED_APP_INSTALL);
        GuidedInstallProvider presentationProvider = (GuidedInstallProvider)
                createPresentation(GuidedInstallProvider.class, actions);
        // Slides in from the left and, unlike showDeviceStatus, is not added to the back stack.
        pushCardWithAnimation(presentationProvider, R.animator.vzb_slide_in_left, false);
        return presentationProvider;
    }

    public SwitchVideoPresenter showSwitchVideo(SwitchVideoActions actions) {
        // No history entry and no duplicate check, as in showCarousel.
        SwitchVideoPresenter presentation = (SwitchVideoPresenter) createPresentation(
                SwitchVideoPresenter.class, actions);
        pushCard(presentation);
        return presentation;
    }

    public ErrorLayout showPlayer(ErrorListener actions) {
        cardStateTracker.markShown(ScreenType.PLAYER);
        ErrorLayout presentation = (ErrorLayout) createPresentation(
                ErrorLayout.class, actions);
        // pushCard fails when the lookup returned null or when neither a RemoteActivity nor a
        // presented activity is still alive. Only in this method does that failure become a null
        // return.
        boolean success = pushCard(presentation, true);
        if (success) {
            return presentation;
        }
        return null;
    }

    public UnextendedPlayerPresenter showUnextendedPlayer(UnextendedPlayerActions actions) {
        cardStateTracker.markShown(ScreenType.UNEXTENDED_PLAYER);
        UnextendedPlayerPresenter presentation = (UnextendedPlayerPresenter) createPresentation(
                UnextendedPlayerPresenter.class, actions);
        // The push result is ignored, so the presenter is returned even if it was neither pushed
        // nor queued.
        pushCard(presentation, true);
        return presentation;
    }

    public void dismissCard(final BasePresenter card) {
        // The public entry passes closeIfLastOne as true, so dismissing the only remaining card
        // finishes the host activity instead of popping it.
        dismissCard(card, true);
    }

    private void dismissCard(final BasePresenter card, boolean closeIfLastOne) {
        Logger.d(logTag, "dismissCard() stack size = " + cardStack.size());
        // With one card left, or an empty stack, the whole RemoteActivity is finished. For
        // example, size 1 with closeIfLastOne true goes to dismissAllCards, and the stack is not
        // popped here.
        if (closeIfLastOne && cardStack.size() <= 1) {
            dismissAllCards();
        } else {
            Fragment topCard = cardStack.top();
            // The top card is popped as a stack operation; any other card is removed in place
            // through FragmentStack.dismiss.
            if (null != topCard && topCard.equals(card)) {
                popTopCard();
            } else {
                popCard(card);
            }
        }
    }

    /**
     * No presenter is constructed here. The LayoutManager presenter registry is queried by fully
     * qualified class name, and the listener is attached only when a match is found, so an
     * unregistered class yields null.
     */
    private BasePresenter createPresentation(Class presentationClass, CardListener listener) {
        BasePresenter presentation = LayoutManager.getPresenter().find(presentationClass.getName());
        if (null != presentation) {
            presentation.setCardListener(listener);
        }
        return presentation;
    }

    private boolean pushCard(BasePresenter card) {
        return pushCard(card, false);
    }

    private boolean pushCard(BasePresenter card, boolean addToBackStack) {
        return pushCardWithAnimation(card, 0, addToBackStack);
    }

    /**
     * Returns true when the card was pushed or queued for later, and false when the card is null
     * or no live activity is known.
     */
    private boolean pushCardWithAnimation(BasePresenter card, @AnimatorRes int animation, boolean addToBackStack) {
        if (null == card) {
            return false;
        }
        FragmentActivity fragmentActivity = getFragmentActivity();
        if (null != fragmentActivity) {
            Logger.d(logTag, "Pushing view: " + card.getClass().getSimpleName());
            // Every presenter pushed here is cast to a Fragment.
            cardStack.push(fragmentActivity, (Fragment) card, animation, addToBackStack);
            return true;
        } else {
            // Reached when no RemoteActivity is registered or it has been collected; the presented
            // activity is then used only to launch one.
            Activity activity = getPresentedActivity();
            if (null != activity) {
                // Queue the card until the RemoteActivity is started
                queueTransaction(card, addToBackStack);
                Logger.d(logTag, "Remote Activity is not running. Sending start intent.");
                // The intent is built from the BelsarioContext context but started from the
                // presented activity, which supplies the task the RemoteActivity opens in.
                Context context = BelsarioContext.getInstance().getContext();
                // The extras name this class as the source and flag a pending transaction. The
                // queued card is pushed only when executePendingTransactions runs after the new
                // activity is registered.
                activity.startActivity(new Intent(context, RemoteActivity.class)
                        .putExtra("tv.belsario.api.RemoteActivity.EXTRA_SOURCE", UiStackManager.class.getSimpleName())
                        .putExtra("tv.belsario.api.RemoteActivity.EXTRA_PENDING_TRANSACTION", true));
                // Here true means the card was deferred, not shown.
                return true;
            }
            return false;
        }
    }

    private void popTopCard() {
        Logger.d(logTag, "Popping top view");
        cardStack.pop();
    }

    private void popCard(BasePresenter card) {
        Logger.d(logTag, "Popping view: " + card.getClass().getSimpleName());
        cardStack.dismiss((Fragment) card);
    }

    private void resetStack() {
        FragmentActivity fragmentActivity = getFragmentActivity();
        if (null != fragmentActivity) {
            Logger.d(logTag, "Resetting Stack");
            cardStack.clearForActivity(fragmentActivity);
        }
    }

    /**
     * Drops all cards and forgets every activity. The pending queue, the cards marked for
     * dismissal and the screen history are kept.
     */
    public void clearAll() {
        cardStack.clear();
        if (null != fragmentActivityRef) {
            fragmentActivityRef.clear();
        }
        if (null != presentedActivityRef) {
            presentedActivityRef.clear();
        }
        if (null != secondaryActivityRef) {
            secondaryActivityRef.clear();
        }
    }

    public void onBackPressed() {
        Logger.d(logTag, "onBackPressed() stack size = " + cardStack.size());
        // Pops first and checks afterwards, so going back from the last card empties the stack and
        // finishes the host activity. For example, size 1 becomes 0 and dismissAllCards runs.
        popTopCard();

        if (cardStack.size() < 1) {
            dismissAllCards();
        }
    }

    public Fragment getTopCard() {
        return cardStack.top();
    }

    @NonNull
    public ScreenHistory getCardStateTracker() {
        return cardStateTracker;
    }

    @Nullable
    public FragmentActivity getFragmentActivity() {
        // Stays null when no RemoteActivity was registered, after it has been garbage collected,
        // or after clearAll.
        FragmentActivity fragmentActivity = null;
        if (null != fragmentActivityRef) {
            Activity activity = fragmentActivityRef.get();
            if (activity instanceof FragmentActivity) {
                fragmentActivity = (FragmentActivity) activity;
            }
        }
        return fragmentActivity;
    }

    public Activity getPresentedActivity() {
        return presentedActivityRef != null ? presentedActivityRef.get() : null;
    }

    public Activity getSecondaryActivity() {
        return secondaryActivityRef != null ? secondaryActivityRef.get() : null;
    }

    public void setActivity(Activity activity) {
        // Every activity becomes the presented one. Only a RemoteActivity can receive cards; any
        // other is kept as the secondary activity. Registering one kind leaves the other reference
        // unchanged.
        presentedActivityRef = new WeakReference<>(activity);
        // For Remote Activity, set the fragmentActivityRef
        if (activity instanceof RemoteActivity) {
            fragmentActivityRef = new WeakReference<>((FragmentActivity) activity);
        } else {
            secondaryActivityRef = new WeakReference<>(activity);
        }
        logState("Setting activity");
    }

    public void markForDismissal(final BasePresenter card) {
        // Only records the card; nothing is removed until pruneMarkedCards runs.
        cardsMarkedForDismissal.add(card);
    }

    public void pruneMarkedCards() {
        for (BasePresenter card : cardsMarkedForDismissal) {
            Logger.d(logTag, "Pruning cards marked for dismissal");
            // closeIfLastOne is false, so pruning never finishes the host activity, even when it
            // removes the last card.
            dismissCard(card, false);
        }
        cardsMarkedForDismissal.clear();
    }

    /**
     * Finishes the activity that hosts the cards.
     */
    public void dismissAllCards() {
        // Only the RemoteActivity is finished. With none alive the call does nothing, and the card
        // stack itself is not cleared here.
        Activity activity = getFragmentActivity();
        if (null != activity) {
            Logger.d(logTag, "Dismissing all cards");
            activity.finish();
        }
    }

    @Override
    public String toString() {
        // Only the presented activity is reported; NULL covers both an unset and a collected
        // reference.
        String presentedActivity = "NULL";
        if (null != presentedActivityRef && null != presentedActivityRef.get()) {
            presentedActivity = String.valueOf(presentedActivityRef.get());
        }
        return "\n-----------------------------\n" +
                "PresentedActivity Activity = " + presentedActivity +
                "\n-----------------------------";
    }

    private void logState(String message) {
        Logger.d(logTag, "\n-----------------------------\n" + message + toString());
    }

    public void executePendingTransactions() {
        Logger.d(logTag, "Executing pending transactions: " + pendingTransactions.size());
        // Iterates over a copy because pushCardWithAnimation appends to pendingTransactions when
        // the RemoteActivity is still absent, which would break an iterator over the live queue.
        Iterator<Pair<BasePresenter, Boolean>> it = new ArrayList<>(pendingTransactions).iterator();
        while (it.hasNext()) {
            Pair<BasePresenter, Boolean> transaction = it.next();
            // Replayed cards always slide in from the bottom, whatever animation the original show
            // method used, and they keep their back-stack flag.
            pushCardWithAnimation(transaction.first, R.animator.vzb_slide_in_bottom, transaction.second);
            // Pair compares by content, so this removes the first equal entry. If the push just
            // re-queued the same card, that new entry sits behind the original, so the card stays
            // queued once for the next call.
            pendingTransactions.remove(transaction);
        }
    }

    private void queueTransaction(BasePresenter card, boolean addToBackStack) {
        Logger.d(logTag, "Queuing view transaction");
        pendingTransactions.add(new Pair<>(card, addToBackStack));
    }
}
