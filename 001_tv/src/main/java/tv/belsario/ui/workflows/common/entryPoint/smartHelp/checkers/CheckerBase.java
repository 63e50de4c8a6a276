/*
 * Bridges Command to checkers: action passes its callback to check, which subclasses override;
 * this base check is empty and never calls back.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers;

import androidx.annotation.NonNull;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

public class CheckerBase<T> extends Command<T> {

    public CheckerBase() {
    }

    public void check(@NonNull final ICommandCallback<T> callback) {

    }

    @Override
    protected void action(@NonNull ICommandCallback<T> iCommandCallback) {
        check(iCommandCallback);
    }

}
