package tv.belsario.ui.flow.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.reflect.InvocationTargetException;

import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow.finish.FinishFlow;
import tv.belsario.utils.Logger;

/**
 * A Child Flow Host hosts other flows.
 *
 * <p>It starts one child flow at a time and handles the child's state when it is resumed.
 */
public class ChildFlowHost extends BaseState {
    public ChildFlowHost(CardRequest node) {
        super(node);
    }

    @Override
    public boolean resumeNode(CardRequest node) {
        // A false result means the resume was posted to the UI thread. The posted call re-enters
        // this method there.
        if (!super.resumeNode(node))
            return false;

        // With no child the host stays resumed but reports false.
        if (null == child) {
            Logger.d(className, "Resume called when child is nil!");
            return false;
        }

        // A child that is IDLE is started from here. A STARTED or PAUSED child is left alone.
        switch (child.state) {
            case IDLE:
                child.start();
                break;
            case RESUMED:
                Logger.d(className, "Resume called when child is resumed!");
                break;
            case STOPPED:
                Logger.d(className, "Resume called when child is stopped!");
                break;
            case FAILED:
                handleChildFailed();
                break;
            case FINISHED:
                // Passes the child argument given to resumeNode, not this.child. For a FinishFlow
                // this carries the finish up to the next ancestor.
                handleChildFinished(node);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Pause this host, then create and start the child flow for the given class.
     * @param clazz The flow to start.
     */
    protected void startChild(Class clazz) {
        // The host sits in PAUSED while the child runs.
        pause();

        // The child field is replaced only when creation succeeds.
        CardRequest child = createChild(clazz);
        if (null != child) {
            this.child = child;
            this.child.start();
        }
        else {
            Logger.e(className, "Error starting child");
            // Leave PAUSED so fail() takes effect and resumes the parent.
            onResume();
            fail();
        }
    }

    @VisibleForTesting
    @Nullable
    public CardRequest createChild(@NonNull Class clazz) {
        // get derived class
        Class derived = LayoutManager.getRenderer().resolve(clazz);

        // create an instance of the derived class
        CardRequest node = null;
        try {
            // The resolved class needs a constructor taking a CardRequest, which receives this
            // host as parent. Any reflection failure is printed and gives null.
            node = (CardRequest) derived.getDeclaredConstructor(CardRequest.class).newInstance(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return node;
    }

    /**
     * Take action after child is finished. Override to do more processing.
     * @param child The flow that told the parent it was finished.
     * @return True if this host wants to take further action on the message.
     */
    protected boolean handleChildFinished(CardRequest child) {
        // if a finish flow then skip
        if (child instanceof FinishFlow) {
            // Finishing with the same FinishFlow makes each ancestor host finish in turn.
            // Returning false tells overrides to take no further action.
            finishNode(child);
            return false;
        }
        return true;
    }

    /**
     * Drop the failed child and fail this host.
     */
    protected void handleChildFailed() {
        // The host is RESUMED at this point, so fail() takes effect and resumes its own parent.
        child = null;
        fail();
    }
}
