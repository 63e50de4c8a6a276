/*
 * Flow state for the guided install card, and it is also the presenter that the card fragment
 * calls. On enter it captures the current device from CurrentDeviceModelFactory and registers
 * itself as renderer with LayoutManager. The fragment then reads that device through getModel.
 * When the fragment changes, the factory's current device is cleared.
 */
package tv.belsario.ui.install

import androidx.fragment.app.Fragment
import tv.belsario.device.current.devicemodel.CurrentDeviceModelFactory
import tv.belsario.device.filter.DeviceInstance
import tv.belsario.ui.LayoutManager
import tv.belsario.ui.flow.base.BaseState
import tv.belsario.ui.flow.base.CardRequest
import tv.belsario.ui.presentations.core.cards.guidedinstall.GuidedInstall
import tv.belsario.ui.presentations.fragments.BasePresenter
import tv.belsario.utils.Logger

class GuidedInstallState(parentStateManager: CardRequest) : BaseState(parentStateManager), GuidedInstall.Presenter {
    private var currentModel: DeviceInstance? = null

    override fun attachPresenter(): Boolean {
        // If the base state refuses, the presenter is left as it was.
        if (!super.attachPresenter()) {
            return false
        }

        // A non-null renderer result that is not a BasePresenter would throw ClassCastException
        // here.
        presenter = LayoutManager.getInstance()
            .setRenderer(this) as BasePresenter<*>?

        return true
    }

    override fun enter(): Boolean {
        if (!super.enter()) {
            return false
        }
        
        val currentDeviceModelFactory = CurrentDeviceModelFactory.getInstance()
        // Captured before attachPresenter, so getModel already has the device when the fragment
        // asks for it.
        currentModel = currentDeviceModelFactory.currentDevice
        // The result is ignored, so enter reports success even if attaching failed.
        attachPresenter()

        return true
    }


    override fun getModel(): DeviceInstance? {
        return currentModel
    }

    override fun onOkTapped() {
        Logger.d(tag, "userDidTapOkButton")
    }

    override fun onFragmentChanged(oldActiveFragment: Fragment?) {
        val currentDeviceModelFactory = CurrentDeviceModelFactory.getInstance()
        // Cleared before the base handling runs.
        currentDeviceModelFactory.clear()

        super.onFragmentChanged(oldActiveFragment)
    }
}
