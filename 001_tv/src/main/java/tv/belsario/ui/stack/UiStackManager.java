/*
 * Keeps the stack of card fragments shown inside a RemoteActivity and routes each request to show
 * or dismiss a card. A show method usually records the display in a CardTimeTracker first. It then
 * builds the card through the card factory from LayoutsConfigHolder, attaches the controller and
 * pushes the card onto FragmentStack. When no running RemoteActivity has been registered through
 * setActivity, the card is queued and RemoteActivity is started from the presented activity;
 * executePendingTransactions replays that queue later. Activities are held only through weak
 * references, so every getter can return null.
 */
package tv.belsario.ui.stack;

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

import layouts.LayoutsConfigHolder;
import tv.belsario.R;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.BelsarioContext;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;
import tv.belsario.ui.presentations.cards.implementations.appInstall.AppInstallContract.AppInstallContractView;
import tv.belsario.ui.presentations.cards.implementations.appInstall.AppInstallContract.AppInstallView;
import tv.belsario.ui.presentations.cards.implementations.castIntroduction.CastIntroductionContract.CastIntroductionCardView;
import tv.belsario.ui.presentations.cards.implementations.castIntroduction.CastIntroductionContract.CastIntroductionListener;
import tv.belsario.ui.presentations.cards.implementations.deviceCard.DeviceCardContract.DeviceCardListener;
import tv.belsario.ui.presentations.cards.implementations.deviceCard.DeviceCardContract.DeviceCardView;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionContract;
import tv.belsario.ui.presentations.cards.implementations.findingDeviceCard.FindingDeviceCardContract;
import tv.belsario.ui.presentations.cards.implementations.firstTimeHelp.FirstTimeHelpContract;
import tv.belsario.ui.presentations.cards.implementations.guidedAppInstall.GuidedAppInstallContract.GuidedAppInstallCardView;
import tv.belsario.ui.presentations.cards.implementations.guidedAppInstall.GuidedAppInstallContract.GuidedAppInstallPresenter;
import tv.belsario.ui.presentations.cards.implementations.manualAppInstall.ManualAppInstallContract.ManualAppInstallListener;
import tv.belsario.ui.presentations.cards.implementations.manualAppInstall.ManualAppInstallContract.ManualAppInstallView;
import tv.belsario.ui.presentations.cards.implementations.pairing.PairingContract.PairingListener;
import tv.belsario.ui.presentations.cards.implementations.pairing.PairingContract.PairingView;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardContract;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardContract.PlayerView;
import tv.belsario.ui.presentations.cards.implementations.smartinstall.MultiDeviceSmartInstallContract.MultiDeviceSmartInstallPresenter;
import tv.belsario.ui.presentations.cards.implementations.smartinstall.MultiDeviceSmartInstallContract.MultiDeviceSmartInstallView2;
import tv.belsario.ui.presentations.cards.implementations.switchVideo.SwitchVideoContract.SwitchVideoActions;
import tv.belsario.ui.presentations.cards.implementations.switchVideo.SwitchVideoContract.SwitchVideoView;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerContract.UnextendedPlayerActions;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerContract.UnextendedPlayerView;
import tv.belsario.utils.Logger;

public final class UiStackManager {

  public final String TAG = UiStackManager.class.getSimpleName();

  /**
   * Cards waiting for a running RemoteActivity, in arrival order; the Boolean is the resetStack
   * flag to apply when each card is finally pushed.
   */
  private final Queue<Pair<CardCallbacks, Boolean>> pendingTransactions = new LinkedList<>();
  private final FragmentStack fragmentStack;
  /**
   * Exposed through getCardStatusTracker; most show methods record their CardType here before the
   * card is built, so a card that later fails to push is still recorded.
   */
  private final CardTimeTracker cardStatusTracker;
  /**
   * Cards collected by markForDismissal and removed in one pass by pruneDismissedCards; duplicates
   * are kept and each one is dismissed again.
   */
  private final List<CardCallbacks> pendingDismissals;
  /**
   * Set only from a RemoteActivity that is not finishing; a non-null value here is what lets cards
   * be pushed directly instead of queued.
   */
  private WeakReference<FragmentActivity> fragmentActivityRef;
  /**
   * Always the last activity passed to setActivity, whatever its type; used to start
   * RemoteActivity when it is not running.
   */
  private WeakReference<Activity> presentedActivityRef;
  private WeakReference<Activity> hostActivityRef;

  public UiStackManager() {
    // Runs before the fields are assigned, so the logged toString always shows the presented
    // activity as NULL here.
    logState("Initializing UiStackManager");
    this.pendingDismissals = new ArrayList<>(6);
    this.fragmentStack = new FragmentStack();
    this.cardStatusTracker = new CardTimeTracker();
  }

  // -------------------------------------------------------------------------
  //
  // Card accessor methods
  //
  // -------------------------------------------------------------------------

  public CastIntroductionCardView showCastIntroduction(
      CastIntroductionListener controller) {

    // Returns null, without recording a time, when a cast introduction card is already on top, so
    // repeated calls do not stack duplicates.
    if (fragmentStack.topFragment() instanceof CastIntroductionCardView) {
      return null;
    }

    // record time
    cardStatusTracker.recordShown(CardType.CAST_INTRODUCTION);

    // obtainCard returns null when the factory has no card for this class; pushCard then returns
    // false and this method returns null.
    CastIntroductionCardView cardView = (CastIntroductionCardView) obtainCard(
        CastIntroductionCardView.class, controller);
    pushCard(cardView);

    return cardView;

  }

  public MultiDeviceSmartInstallView2 showSmartInstall(
      MultiDeviceSmartInstallPresenter controller) {
    // Same duplicate guard as the cast introduction card: a smart install card already on top
    // means nothing is recorded or pushed.
    if (fragmentStack != null && fragmentStack.size() > 0 &&
        fragmentStack.topFragment() instanceof MultiDeviceSmartInstallView2) {
      return null;
    }

    // record time
    cardStatusTracker.recordShown(CardType.SMART_INSTALL);
    MultiDeviceSmartInstallView2 cardView = (MultiDeviceSmartInstallView2) obtainCard(
        MultiDeviceSmartInstallView2.class, controller);
    pushCard(cardView);
    return cardView;
  }

  /**
   * Has no duplicate guard and records no time, so each call pushes another first-time help card.
   */
  public FirstTimeHelpContract.Card showFirstTimeHelp(FirstTimeHelpContract.Actions controller) {
    FirstTimeHelpContract.Card firstTimeHelpCard = (FirstTimeHelpContract.Card) obtainCard(FirstTimeHelpContract.Card.class, controller);
    pushCard(firstTimeHelpCard);
    return firstTimeHelpCard;
  }

  public FindingDeviceCardContract.Card showFindingDevice(FindingDeviceCardContract.Actions controller) {
    if (fragmentStack != null && fragmentStack.size() > 0 &&
        fragmentStack.topFragment() instanceof FindingDeviceCardContract.Card) {
      return null;
    }

    cardStatusTracker.recordShown(CardType.FINDING_DEVICE);
    FindingDeviceCardContract.Card myDevicesCardView = (FindingDeviceCardContract.Card) obtainCard(FindingDeviceCardContract.Card.class, controller);
    pushCard(myDevicesCardView);
    return myDevicesCardView;
  }

  /**
   * No duplicate guard here: every call records a time and pushes a new selection card.
   */
  public DeviceSelectionContract.View2 showDeviceSelection(DeviceSelectionContract.Controller controller) {
    cardStatusTracker.recordShown(CardType.DEVICE_SELECTION);
    DeviceSelectionContract.View2 deviceSelectionCardView = (DeviceSelectionContract.View2) obtainCard(DeviceSelectionContract.View2.class, controller);
    pushCard(deviceSelectionCardView);
    return deviceSelectionCardView;
  }

  public DeviceCardView showDeviceStatus(
      DeviceCardListener controller) {
    cardStatusTracker.recordShown(CardType.DEVICE_STATUS);
    DeviceCardView cardView = (DeviceCardView) obtainCard(
        DeviceCardView.class, controller);
    // Passes resetStack true to FragmentStack.push, or stores it with the card if the card has to
    // be queued.
    pushCardWithReset(cardView, true);
    return cardView;
  }

  public PairingView showPairing(PairingListener controller) {
    cardStatusTracker.recordShown(CardType.PAIRING);
    PairingView view = (PairingView) obtainCard(PairingView.class, controller);
    pushCard(view);
    return view;
  }

  public AppInstallView showAppInstall(
      AppInstallContractView controller) {
    // record time
    cardStatusTracker.recordShown(CardType.APP_INSTALL);
    AppInstallView cardView = (AppInstallView) obtainCard(
        AppInstallView.class, controller);
    pushCard(cardView);
    return cardView;
  }

  public ManualAppInstallView showManualAppInstall(
      ManualAppInstallListener controller) {
    cardStatusTracker.recordShown(CardType.MANUAL_APP_INSTALL);
    ManualAppInstallView cardView = (ManualAppInstallView) obtainCard(
        ManualAppInstallView.class, controller);
    pushCard(cardView);
    return cardView;
  }

  public GuidedAppInstallCardView showGuidedAppInstall(
      GuidedAppInstallPresenter controller) {
    if (fragmentStack != null && fragmentStack.size() > 0 &&
        fragmentStack.topFragment() instanceof GuidedAppInstallCardView) {
      return null;
    }
    cardStatusTracker.recordShown(CardType.GUIDED_APP_INSTALL);
    GuidedAppInstallCardView guidedAppInstallCardView = (GuidedAppInstallCardView) obtainCard(
        GuidedAppInstallCardView.class, controller);

    // Uses the slide-in-left animator and keeps the stack; the other show methods pass 0 as the
    // animator resource.
    pushCardWithAnimation(guidedAppInstallCardView, R.animator.vzb_slide_in_left, false);
    return guidedAppInstallCardView;
  }

  public SwitchVideoView showSwitchVideo(
      SwitchVideoActions controller) {
    // Records no time in the tracker, unlike most other cards.
    SwitchVideoView cardView = (SwitchVideoView) obtainCard(
        SwitchVideoView.class, controller);
    pushCard(cardView);
    return cardView;
  }

  public PlayerView showPlayer(PlayerCardContract.Presenter controller) {
    cardStatusTracker.recordShown(CardType.PLAYER);
    PlayerView view = (PlayerView) obtainCard(PlayerView.class, controller);
    // Only this show method checks the push result: it returns null both when the factory gives no
    // card and when no activity is known to host or start the card.
    if (pushCardWithReset(view, true)) {
      return view;
    }
    return null;
  }

  public UnextendedPlayerView showUnextendedPlayer(
      UnextendedPlayerActions controller) {
    cardStatusTracker.recordShown(CardType.UNEXTENDED_PLAYER);
    UnextendedPlayerView view = (UnextendedPlayerView) obtainCard(UnextendedPlayerView.class, controller);
    // The push result is ignored, so the returned view may be null or a card that was never shown
    // or queued.
    pushCardWithReset(view, true);
    return view;
  }

  /**
   * Shows the card whose contract the controller implements, through the show method for that
   * card. Returns null when the controller has no card of its own.
   */
  public CardCallbacks createCard(CardDismissListener controller) {
    // The order of these checks decides the card: a controller implementing both PairingListener
    // and DeviceCardListener gets the pairing card. Controllers for first-time help, finding
    // device, app install, guided install, switch video and player are not matched and fall
    // through to null, and a matched show method can still return null from its duplicate guard.
    if (controller instanceof DeviceSelectionContract.Controller) {
      return showDeviceSelection((DeviceSelectionContract.Controller) controller);
    } else if (controller instanceof PairingListener) {
      return showPairing((PairingListener) controller);
    } else if (controller instanceof ManualAppInstallListener) {
      return showManualAppInstall((ManualAppInstallListener) controller);
    } else if (controller instanceof CastIntroductionListener) {
      return showCastIntroduction((CastIntroductionListener) controller);
    } else if (controller instanceof MultiDeviceSmartInstallPresenter) {
      return showSmartInstall((MultiDeviceSmartInstallPresenter) controller);
    } else if (controller instanceof DeviceCardListener) {
      return showDeviceStatus((DeviceCardListener) controller);
    } else if (controller instanceof UnextendedPlayerActions) {
      return showUnextendedPlayer((UnextendedPlayerActions) controller);
    }
    Logger.w(TAG, "No card for controller " + controller);
    return null;
  }

  /**
   * Dismiss a card immediately
   *
   * @param card Card to dismiss
   */
  public void dismissCard(CardCallbacks card) {
    // Passing true means that when one card or none is left, the whole RemoteActivity is finished
    // instead of popping that card.
    dismissCardFromStack(card, true);
  }

  /**
   * Reset member variable values to default.
   */
  public void clear() {

    // Resets the stack and the three activity references; the queued transactions and the cards
    // marked for dismissal are left as they are.
    fragmentStack.clear();
    // Clearing a WeakReference keeps the field non-null but makes get() return null, so the
    // getters return null until setActivity is called again.
    if (fragmentActivityRef != null) {
      fragmentActivityRef.clear();
    }

    if (presentedActivityRef != null) {
      presentedActivityRef.clear();
    }

    if (hostActivityRef != null) {
      hostActivityRef.clear();
    }
  }

  // -------------------------------------------------------------------------
  //
  // Handling of physical back press.
  //
  // -------------------------------------------------------------------------

  public void onBackPressed() {
    Logger.d(TAG, "onBackPressed() stack size = " + fragmentStack.size());
    // With one card on the stack, the pop leaves size 0 and the RemoteActivity is finished; with
    // more cards only the top one goes.
    popTopCard();
    if (fragmentStack.size() < 1) {
      dismissAllCards();
    }
  }

  // -------------------------------------------------------------------------
  //
  // Getters and Setters for UI components and other lifecycle-sensitive state.
  //
  // -------------------------------------------------------------------------

  public Fragment getTopFragment() {
    return fragmentStack.topFragment();
  }

  public @NonNull CardTimeTracker getCardStatusTracker() {
    return cardStatusTracker;
  }

  public @Nullable
  FragmentActivity getFragmentActivity() {
    // The instanceof check also yields null once the referenced activity has been collected, since
    // get() then returns null.
    if (fragmentActivityRef != null) {
      Activity activity = fragmentActivityRef.get();
      if (activity instanceof FragmentActivity) {
        return (FragmentActivity) activity;
      }
    }
    return null;
  }

  public Activity getPresentedActivity() {
    if (presentedActivityRef != null) {
      return presentedActivityRef.get();
    }
    return null;
  }

  public Activity getHostActivity() {
    if (hostActivityRef != null) {
      return hostActivityRef.get();
    }
    return null;
  }

  public void setActivity(Activity activity) {
    // The presented activity always tracks the latest activity passed in. A running RemoteActivity
    // is kept separately as the fragment host, and any other activity becomes the host activity.
    presentedActivityRef = new WeakReference<>(activity);
    // A RemoteActivity that is already finishing is stored as the host activity, so pushes are not
    // sent to it; the previous fragment host reference is then left unchanged.
    if (activity instanceof RemoteActivity && !activity.isFinishing()) {
      fragmentActivityRef = new WeakReference<>((FragmentActivity) activity);
    } else {
      hostActivityRef = new WeakReference<>(activity);
    }
    logState("Setting activity");
  }

  public void markForDismissal(CardCallbacks view) {
    // The card is only listed here; nothing leaves the stack until pruneDismissedCards runs.
    pendingDismissals.add(view);
  }

  /**
   * Dismisses cards marked for dismissal
   *
   */
  public void pruneDismissedCards() {
    // Uses shouldClearStack false, so pruning never finishes the RemoteActivity even when it
    // removes the last card.
    for (CardCallbacks cardView : pendingDismissals) {
      Logger.d(TAG, "Pruning cards marked for dismissal");
      dismissCardFromStack(cardView, false);
    }
    // Emptied only after the loop, so every marked card is processed once per prune call.
    pendingDismissals.clear();
  }

  /**
   * Dismisses the current activity
   * This will dismiss the current remote activity if it has been presented.
   */
  public void dismissAllCards() {
    // Only finishes the RemoteActivity; the fragment stack itself is not cleared here, and nothing
    // happens when no running RemoteActivity is known.
    Activity activity = getFragmentActivity();
    if (activity != null) {
      Logger.d(TAG, "Dismissing all cards");
      activity.finish();
    }
  }

  public void executePendingTransactions() {
    Logger.d(TAG, "Executing pending transactions: " + pendingTransactions.size());
    // Iterates over a copy so that removing from the queue inside the loop is allowed. Cards are
    // replayed in arrival order with the slide-in-bottom animator and their stored reset flag. If
    // no running RemoteActivity is registered yet, each card is queued again and another start
    // intent is sent, so call this after setActivity has registered the running activity.
    for (Iterator<Pair<CardCallbacks, Boolean>> it = new ArrayList<>(pendingTransactions).iterator(); it.hasNext(); ) {
      Pair<CardCallbacks, Boolean> pair = it.next();
      pushCardWithAnimation(pair.first, R.animator.vzb_slide_in_bottom, pair.second);
      // android.util.Pair compares by contents, so this removes the first matching entry, which is
      // the original one ahead of any copy queued again just above.
      pendingTransactions.remove(pair);
    }
  }

  @Override
  public String toString() {
    // Only the presented activity is reported, or NULL when its reference is unset or cleared.
    return "\n-----------------------------\n"
        + "PresentedActivity Activity = " + (presentedActivityRef == null || presentedActivityRef.get() == null ? "NULL" : presentedActivityRef.get())
        + "\n-----------------------------";
  }

  // -------------------------------------------------------------------------
  //
  // Private util methods.
  //
  // -------------------------------------------------------------------------

  private void dismissCardFromStack(CardCallbacks card, boolean shouldClearStack) {
    Logger.d(TAG, "dismissCard() stack size = " + fragmentStack.size());
    // If this is the last card, dismiss the remote activity
    if (shouldClearStack && fragmentStack.size() <= 1) {
      dismissAllCards();
      return;
    }
    Fragment topFragment = fragmentStack.topFragment();
    // The top card is removed with pop; a card deeper in the stack goes to FragmentStack.dismiss
    // through popCard.
    if (topFragment != null && topFragment.equals(card)) {
      popTopCard();
      return;
    }
    popCard(card);
  }

  /**
   * @param cardViewClass {@link Class} object of the {@link CardCallbacks} implementor that you wish to
   *                      instantiate.
   * @param controller    contract to pass to the view. The view should know how to create the appropriate
   *                      contract implementor.
   */
  private CardCallbacks obtainCard(Class cardViewClass,
                                   CardDismissListener controller) {
    // The factory is keyed by the contract interface's class name, and the controller is attached
    // before the card reaches the stack.
    CardCallbacks card = LayoutsConfigHolder.getCardFactory().createCard(cardViewClass.getName());
    if (card != null) {
      card.setController(controller);
    }
    return card;
  }

  /**
   * Show a card without resetting the stack.
   *
   * @param cardView Card view to show.
   * @return TRUE if the card was pushed or queued for presentation
   */
  private boolean pushCard(CardCallbacks cardView) {
    return pushCardWithReset(cardView, false);
  }

  private boolean pushCardWithReset(CardCallbacks cardView, boolean resetStack) {
    return pushCardWithAnimation(cardView, 0, resetStack);
  }


  /**
   * Shows a card to the user. If the remote activity is running, this pushes the card onto its
   * fragment stack. Otherwise, the card is queued and the RemoteActivity is started.
   *
   * @param cardView Card to show.
   * @return TRUE if the card was pushed or queued for presentation
   */
  private boolean pushCardWithAnimation(CardCallbacks cardView, @AnimatorRes int enterAnim, boolean resetStack) {

    // A null card from the factory ends here with false, so nothing is queued and no activity is
    // started.
    if (cardView == null) {
      return false;
    }

    FragmentActivity fragmentActivity = getFragmentActivity();
    if (fragmentActivity != null) {
      // Show the card in Activity
      Logger.d(TAG, "Pushing view: " + cardView.getClass().getSimpleName());
      // Every card implementation must be a Fragment, because it is cast here without a check.
      fragmentStack.push(fragmentActivity, (Fragment) cardView, enterAnim, resetStack);
      return true;
    } else {
      // If the Remote Activity isn't running, queue the card and start the
      // Remote Activity.
      Activity presentedActivity = getPresentedActivity();
      if (presentedActivity != null) {
        // The card is queued before the start intent is sent. The requested enterAnim is not
        // stored, so the queued card is later replayed with the slide-in-bottom animator.
        queueCard(cardView, resetStack);
        Logger.d(TAG, "Remote Activity is not running. Sending start intent.");
        // The Intent is built with the context from BelsarioContext but started from the presented
        // activity; the extras name this class as the source and flag that a transaction is
        // pending.
        Context context = BelsarioContext.getInstance().getContext();
        presentedActivity.startActivity(
            new Intent(context, RemoteActivity.class)
                .putExtra("tv.belsario.api.RemoteActivity.EXTRA_SOURCE", UiStackManager.class.getSimpleName())
                .putExtra("tv.belsario.api.RemoteActivity.EXTRA_PENDING_TRANSACTION", true));
        return true;
      }
    }

    // Reached when neither a running RemoteActivity nor a presented activity is known; the card is
    // dropped and not queued.
    return false;
  }



  private void queueCard(CardCallbacks cardView, boolean resetStack) {
    Logger.d(TAG, "Queuing view transaction");
    pendingTransactions.add(new Pair<>(cardView, resetStack));
  }

  private void popTopCard() {
    Logger.d(TAG, "Popping top view");
    fragmentStack.pop();
  }

  private void popCard(CardCallbacks cardView) {
    Logger.d(TAG, "Popping view: " + cardView.getClass().getSimpleName());
    fragmentStack.dismiss((Fragment) cardView);
  }

  private void resetStack() {
    FragmentActivity fragmentActivity = getFragmentActivity();
    if (fragmentActivity != null) {
      Logger.d(TAG, "Resetting Stack");
      fragmentStack.reset(fragmentActivity);
    }
  }

  private void logState(String message) {
    // Appends the toString snapshot of the presented activity to every state message.
    Logger.d(TAG, "\n-----------------------------\n" +
        message + toString());
  }
}
