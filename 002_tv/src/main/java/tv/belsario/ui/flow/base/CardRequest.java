package tv.belsario.ui.flow.base;

import java.util.Locale;

/**
 * Card Request is the base class of any flow relating to an implicit or explicit request to device.
 *
 * <p>Flows form a tree: each node has an optional parent and at most one running child.
 */
public abstract class CardRequest extends CardFlow {
    /** Parent owning this node. May be null. */
    protected CardRequest parent;
    /** The flow this node is running. */
    protected CardRequest child;

    /** Number of root nodes created; used to assign node IDs. */
    private static int nodeCount = 0;
    /** Depth of this node in the tree. A root node has depth 1. */
    private int depth;
    /** ID shared by a root node and all its descendants, for printing use only. */
    private int nodeId;

    public CardRequest(CardRequest parent) {
        this.parent = parent;
        if (null == this.parent) {
            // A root has depth 1 and takes the next ID. Children copy the parent's ID and add one
            // to the depth.
            this.depth = 1;
            this.nodeId = ++nodeCount;
        }
        else {
            this.depth = this.parent.depth + 1;
            this.nodeId = this.parent.nodeId;
        }
    }

    @Override
    public String describe() {
        // Indents by 3 × depth spaces. At depth 2 with ID 3 this gives "[3] ", six spaces, a
        // space, then the padded name.
        return String.format(Locale.US,"[%d] %s %s", nodeId, String.format("%" + 3*depth + "s"," "), super.describe());
    }

    /**
     * Begin executing node.
     * @param child The child to start
     *               <br> &nbsp; Null causes default start (i.e., first start);
     *               <br> &nbsp; Valid signals a Screen is starting from a stopped state.
     * @return True if succeeded, false otherwise
     */
    public boolean startNode(CardRequest child) {
        // The child argument is ignored here; subclasses may use it.
        if (onStart())
            return true;
        return false;
    }
    
    @Override
    public boolean start() {
        return startNode((CardRequest)null);
    }

    /**
     * Resume executing node.
     * @param child The child that caused the resume, or null.
     * @return True if resumed, false otherwise
     */
    public boolean resumeNode(CardRequest child) {
        if (onResume())
            return true;
        return false;
    }
    
    @Override
    public boolean resume() {
        return resumeNode((CardRequest)null);
    }
    
    @Override
    public boolean stop() {
        // Stops the running child before this node.
        if (null != child)
            child.stop();
        return onStop();
    }

    public CardRequest getRoot() {
        // Walks parent links up to the node that has no parent.
        if (null == parent)
            return this;
        return parent.getRoot();
    }

    /**
     * Finish this node and resume the parent with the given child.
     * @param child Finishing child, passed on to the parent's resumeNode; may be null.
     * @return True if finished, false otherwise
     */
    public boolean finishNode(CardRequest child) {
        if (onFinish()) {
            // clear the child before resuming the parent
            this.child = null;
            // The parent receives the finishing-child argument, not this node. finish() passes
            // null.
            if (null != parent)
                parent.resumeNode(child);
            return true;
        }

        return false;
    }

    @Override
    public boolean finish() {
        return finishNode((CardRequest)null);
    }

    @Override
    public boolean fail() {
        if (onFail()) {
            // clear the child before resuming the parent
            this.child = null;
            // The parent is resumed with no child argument. A ChildFlowHost parent still sees this
            // node as its child in FAILED state and fails too.
            if (null != parent)
                parent.resume();
            return true;
        }

        return false;
    }

    /**
     * Get the running child flow.
     * @return The child, or null if none.
     */
    public CardRequest getChild() { return child; };
}
