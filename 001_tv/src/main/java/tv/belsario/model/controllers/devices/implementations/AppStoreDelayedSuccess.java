package tv.belsario.model.controllers.devices.implementations;

// Reports success to the app store launch callback once the delay has passed
class AppStoreDelayedSuccess implements Runnable {
    final AppStoreLaunchCallback launchCallback;

    AppStoreDelayedSuccess(AppStoreLaunchCallback launchCallback) {
        this.launchCallback = launchCallback;
    }

    @Override
    public void run() {
        // Runs after the delay and always reports true; failures reach the caller only through
        // onFailure.
        launchCallback.callback.onSuccess(true);
    }

}
