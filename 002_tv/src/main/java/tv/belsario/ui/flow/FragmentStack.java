/*
 * Keeps a stack of fragments added to one container view, hiding the previous top on each push so
 * the newest is the one shown. push adds the fragment through a FragmentTransaction, optionally
 * removing the pushing activity's earlier fragments, then hides the fragment beneath. pop removes
 * the top and shows the one below it, while dismiss and clearForActivity remove fragments from
 * anywhere in the stack. Every transaction is guarded by canTransact and committed allowing state
 * loss. push, pop and dismiss update the in-memory stack even when the transaction is skipped, and
 * every change except clear ends in a debug dump.
 */
package tv.belsario.ui.flow;

import android.os.Build;
import android.view.View;

import androidx.annotation.AnimatorRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.Iterator;
import java.util.Stack;

import tv.belsario.R;
import tv.belsario.ui.LayoutManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

class FragmentStack {
    private static final String TAG = FragmentStack.class.getSimpleName();

    /**
     * The top is the last pushed fragment; entries leave through pop, dismiss, clearForActivity,
     * clear and push with clearStack.
     */
    private final Stack<Fragment> fragments = new Stack<>();

    public int size() {
        return fragments.size();
    }

    /**
     * Stack.peek throws EmptyStackException when empty; that becomes a null return, which
     * setFragmentVisibility ignores.
     */
    Fragment top() {
        try {
            return fragments.peek();
        } catch (Exception ex) {
            return null;
        }
    }

    void push(FragmentActivity activity, Fragment fragment) {
        push(activity, fragment, false);
    }

    void push(FragmentActivity activity, Fragment fragment, boolean clearStack) {
        push(activity, fragment, 0, clearStack);
    }

    void push(FragmentActivity activity, Fragment fragment, @AnimatorRes int enterAnimRes, boolean clearStack) {
        // Show panel
        if (canTransact(activity)) {
            enterAnimRes = enterAnimRes != 0 ? enterAnimRes : R.animator.vzb_slide_in_left;
            // The fragment is tagged with its simple class name, so two fragments of one class
            // share a tag.
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.vzb_fragment_container, fragment, fragment.getClass().getSimpleName());

            // Clearing removes this activity's fragments from the stack and from the
            // FragmentManager; fragments of other activities stay tracked.
            if (clearStack) {
                Iterator<Fragment> fragmentIterator = fragments.iterator();
                while (fragmentIterator.hasNext()) {
                    Fragment existingFragment = fragmentIterator.next();
                    if (null == existingFragment.getActivity() || activity.equals(existingFragment.getActivity())) {
                        transaction.remove(existingFragment);
                        fragmentIterator.remove();
                    }
                }
            }

            transaction.commitAllowingStateLoss();
        }

        // Hide fragment under the new in stack
        setFragmentVisibility(top(), View.GONE);

        // Add to stack
        fragments.add(fragment);

        LayoutManager.getStore().pruneMarkedCards();

        // Log state of the stack for diagnostics
        logStack(String.format("pushFragment(%s)", fragment.getClass().getSimpleName()));
    }

    void pop() {
        if (fragments.size() > 0) {
            // The entry leaves the stack before the activity check, so it is removed from tracking
            // even when no remove transaction is made.
            Fragment removeFragment = fragments.pop();

            // Show Fragment just below removed one in the stack
            Fragment showFragment = top();

            // The removed fragment's own activity performs the transaction.
            FragmentActivity activity = removeFragment.getActivity();
            if (canTransact(activity)) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                    .remove(removeFragment);

                // The fragment below becomes visible only when the removal transaction is made.
                setFragmentVisibility(showFragment, View.VISIBLE);

                transaction.commitAllowingStateLoss();
            }
        }

        // Log state of the stack for diagnostics
        logStack("popFragment");
    }

    void dismiss(Fragment fragment) {
        // Stack.remove drops the first matching entry at any position; the fragments around it
        // keep their visibility.
        fragments.remove(fragment);

        FragmentActivity fragmentActivity = fragment.getActivity();
        if (canTransact(fragmentActivity)) {
            fragmentActivity.getSupportFragmentManager().beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();
        }


        // Log state of the stack for diagnostics
        logStack(String.format("dismissCard(%s)", fragment.getClass().getSimpleName()));
    }

    /**
     * Removes all fragments that belong to the given activity.
     */
    void clearForActivity(FragmentActivity curActivity) {
        if (canTransact(curActivity)) {
            FragmentTransaction transaction = curActivity.getSupportFragmentManager().beginTransaction();

            Iterator<Fragment> fragmentIterator = fragments.iterator();
            while (fragmentIterator.hasNext()) {
                Fragment fragment = fragmentIterator.next();
                // Unlike push with clearStack, fragments whose getActivity() is null are kept
                // here, and nothing leaves the stack when the activity cannot transact.
                if (curActivity.equals(fragment.getActivity())) {
                    transaction.remove(fragment);

                    try {
                        fragmentIterator.remove();
                    } catch (Exception ex) {
                        Logger.w(TAG, ex.getLocalizedMessage());
                    }
                }
            }

            // An empty transaction is committed if no fragment matched.
            transaction.commitAllowingStateLoss();
        }

        // Log state of the stack for diagnostics
        logStack("Reset stack");
    }

    void clear() {
        // Only forgets the tracked fragments; no transaction removes them from any
        // FragmentManager, and nothing is logged.
        fragments.clear();
    }

    // Check if the activity is not finishing, has not been destroyed, and is not changing configurations.
    private boolean canTransact(FragmentActivity activity) {
        // Activity.isDestroyed exists only from API 17, so older versions check finishing and
        // configuration changes alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return
                null != activity &&
                !activity.isFinishing() &&
                !activity.isDestroyed() &&
                !activity.isChangingConfigurations();
        } else {
            return
                null != activity &&
                !activity.isFinishing() &&
                !activity.isChangingConfigurations();
        }
    }

    private void setFragmentVisibility(Fragment showFragment, int visibility) {
        if (showFragment != null) {
            final View view = showFragment.getView();
            if (view != null) {
                // The view is captured now and the change is handed to AsyncManager.runOnUI;
                // fragments without a view are skipped.
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(visibility);
                    }
                });
            }
        }
    }

    /*********************************************************************************************
     * Debug logging methods
     ********************************************************************************************/

    private void logStack(String reason) {
        StringBuilder sb = new StringBuilder();

        sb.append("\n")
            .append("* ----------------------------------------\n")
            .append("* Fragment Stack: " + reason + "\n")
            .append("* ----------------------------------------\n");

        if (fragments.isEmpty()) sb.append("* EMPTY\n");

        // Prints from top to bottom with each entry's stack index, 0 being the bottom: a stack of
        // A then B logs "[1] B" before "[0] A".
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment current = fragments.get(i);

            String name = null != current ? current.getClass().getSimpleName() : "NULL";
            sb.append(String.format("* [%d] %s\n", i, name));
        }

        sb.append("* ----------------------------------------\n");

        Logger.d(TAG, sb.toString());
    }
}
