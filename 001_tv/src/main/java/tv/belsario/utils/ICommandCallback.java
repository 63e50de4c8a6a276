/*
 * Result interface that Command and MetaCommand hand both to actions and to callers.
 */
package tv.belsario.utils;

/**
 * Result callback of an asynchronous operation: exactly one of the two methods is called.
 */
public interface ICommandCallback<T> {

    void onSuccess(T result);

    void onFailure(BelsarioError error);
}
