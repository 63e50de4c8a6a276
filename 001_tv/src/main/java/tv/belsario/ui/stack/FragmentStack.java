/*
 * Keeps its own Stack of card fragments alongside the activity's fragment container, adding and
 * removing them through transactions committed with state loss allowed. push adds to the container
 * only when the activity is usable, but always records the fragment, hides the previous top card's
 * view and asks the layout stack to prune dismissed cards. pop and dismiss drop the fragment from
 * the list first and from the container only if its own activity is usable. reset removes the
 * fragments of one activity; clear empties the list without touching the container.
 */
package tv.belsario.ui.stack;

import android.os.Build;
import android.view.View;

import androidx.annotation.AnimatorRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.Iterator;
import java.util.Stack;

import layouts.LayoutsConfigHolder;
import tv.belsario.R;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

class FragmentStack {
  private static final String TAG = "c";

  private final Stack<Fragment> fragments = new Stack<>();

  FragmentStack() {
  }

  public int size() {
    return fragments.size();
  }

  private boolean isUsable(FragmentActivity activity) {
    // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions check just finishing
    // and configuration changes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return activity != null && !activity.isFinishing() && !activity.isDestroyed() && !activity.isChangingConfigurations();
    } else {
      return activity != null && !activity.isFinishing() && !activity.isChangingConfigurations();
    }
  }

  Fragment topFragment() {
    try {
      // peek throws on an empty stack; the catch turns that into null, which setFragmentVisibility
      // ignores.
      return fragments.peek();
    } catch (Exception e) {

      return null;
    }
  }

  void push(FragmentActivity activity, Fragment fragment) {
    push(activity, fragment, false);
  }

  void push(FragmentActivity activity, Fragment fragment, boolean resetStack) {
    push(activity, fragment, 0, resetStack);
  }

  void push(FragmentActivity activity, Fragment fragment, @AnimatorRes int enterAnim, boolean resetStack) {
    if (isUsable(activity)) {
      FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
          .add(R.id.vzb_fragment_container, fragment, fragment.getClass().getSimpleName());

      // Reset removes the cards of this activity from the container, so the new card replaces them.
      if(resetStack) {
        for (Iterator<Fragment> it = fragments.iterator(); it.hasNext();) {
          final Fragment f = it.next();
          // Unlike reset(), this also removes fragments that no longer have an activity.
          if (f.getActivity() == null || activity.equals(f.getActivity())) {
            transaction.remove(f);
            it.remove();
          }
        }
      }

      // Allowing state loss lets the commit run after the activity saved its state, at the cost of
      // the change possibly not surviving a restore.
      transaction.commitAllowingStateLoss();
    }

    // Read before the add, so the card beneath the new one is hidden; after a reset this is
    // whatever stayed on top, or null.
    setFragmentVisibility(topFragment(), View.GONE);

    // Recorded even when the activity was unusable and no transaction ran.
    fragments.add(fragment);

    // Trigger an update.
    LayoutsConfigHolder.getStack().pruneDismissedCards();

    logStack(String.format("pushFragment(%s)", fragment.getClass().getSimpleName()));
  }

  void pop() {
    if (fragments.size() > 0) {
      final Fragment fragment = fragments.pop();
      // Read after popping, so the card underneath is the one made visible again.
      final Fragment top = topFragment();
      FragmentActivity activity = fragment.getActivity();
      if (isUsable(activity)) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
            .remove(fragment);

        setFragmentVisibility(top, View.VISIBLE);

        transaction.commitAllowingStateLoss();
      }
    }

    logStack("popFragment");
  }

  void dismiss(Fragment fragment) {
    // Removes by equality from anywhere in the stack; the card below is not made visible again.
    fragments.remove(fragment);
    FragmentActivity activity = fragment.getActivity();
    if (isUsable(activity)) {
      activity.getSupportFragmentManager().beginTransaction()
          .remove(fragment)
          .commitAllowingStateLoss();
    }

    logStack(String.format("dismissCard(%s)", fragment.getClass().getSimpleName()));
  }

  void reset(FragmentActivity activity) {
    if (isUsable(activity)) {
      FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
      for (Iterator<Fragment> it = fragments.iterator(); it.hasNext();) {
        Fragment fragment = it.next();
        if (activity.equals(fragment.getActivity())) {
          transaction.remove(fragment);
          // A failure here is only logged; the fragment is still removed from the container.
          try {
            it.remove();
          } catch (Exception e) {
            Logger.w(TAG, e.getLocalizedMessage());
          }
        }
      }
      transaction.commitAllowingStateLoss();
    }

    logStack("Reset stack");
  }

  void clear() {
    // Only the list is emptied: fragments stay in the container and nothing is logged.
    fragments.clear();
  }

  private void setFragmentVisibility(Fragment fragment, final int visibleState) {
    if (fragment != null) {
      // Check if view not null
      final View view = fragment.getView();
      if (view != null) {
        // Visibility is changed on the UI thread
        AsyncManager.runOnUI(new Runnable() {
          @Override
          public void run() {
            view.setVisibility(visibleState);
          }
        });
      }
    }
  }

  private void logStack(String action) {
    StringBuilder sb = new StringBuilder("\n");
    sb.append("* ----------------------------------------\n");
    sb.append("* Fragment Stack: ").append(action).append("\n");
    sb.append("* ----------------------------------------\n");
    if (fragments.isEmpty()) {
      sb.append("* EMPTY\n");
    }
    // Prints top first, so a stack of two cards lists [1] before [0].
    for (int i = fragments.size() - 1; i >= 0; i--) {
      Fragment item = fragments.get(i);
      sb.append(String.format("* [%d] %s\n", i, item != null ? item.getClass().getSimpleName() : "NULL"));
    }
    sb.append("* ----------------------------------------\n");
    Logger.d(TAG, sb.toString());
  }
}
