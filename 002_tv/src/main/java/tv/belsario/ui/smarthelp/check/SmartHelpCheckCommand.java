package tv.belsario.ui.smarthelp.check;

import androidx.annotation.NonNull;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Base for smart help checks; execute() ends in action(), which only forwards to runRule().
 */
public class SmartHelpCheckCommand<T> extends Command<T> {

    protected void action(@NonNull final ICommandCallback<T> callback) {
        runRule(callback);
    }

    // Subclasses perform their check here and report through the callback
    public void runRule(@NonNull final ICommandCallback<T> callback) { }

}
