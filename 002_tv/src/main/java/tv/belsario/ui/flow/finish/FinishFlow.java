package tv.belsario.ui.flow.finish;

import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;

/**
 * A Finish Flow always finishes immediately when started.
 */
public class FinishFlow extends BaseState {
    public FinishFlow(CardRequest parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;

        // Finishing during start resumes the parent at once. finish() passes a null child to the
        // parent's resumeNode.
        finish();
        return true;
    }
}
