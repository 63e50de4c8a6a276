/*
 * Stacks a HeaderStackView above a DeviceListView in a vertical layout, each full width and
 * wrapping its height. Each child's style is resolved from this view's own attributes and applied
 * through a ContextThemeWrapper, because the children are built with null attributes and no
 * default style attribute. The fragment reads the two public fields to set header text and device
 * lists.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.LinearLayoutCompat
import tv.belsario.R
import tv.belsario.ui.style.StyleResolver

/**
 * A conjunction of the {@code HeaderStackView} and the {@code DeviceListView}
 */
class MultiDeviceSmartInstallView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.vzb_multiDeviceSmartInstallViewStyle
) : SpacedLinearLayout(context, attrs, defStyleAttr) {

    var headerStackView: HeaderStackView? = null

    var deviceListView: DeviceListView? = null

    init {
        orientation = VERTICAL

        // The order of these calls sets the child order: header first, list second.
        addHeaderStackView(attrs, defStyleAttr)
        addDeviceListView(attrs, defStyleAttr)
    }

    /**
     * Resolves the header style from the vzb_headerStackViewStyle attribute of this view's
     * styleable set, then builds the header in that themed context.
     */
    private fun addHeaderStackView(attrs: AttributeSet?, defStyleAttr: Int) {
        val headerStackViewStyle =
            StyleResolver.resolveStyleResourceId(
                R.styleable.VZBMultiDeviceSmartInstallView_vzb_headerStackViewStyle,
                context,
                attrs,
                R.styleable.VZBMultiDeviceSmartInstallView,
                defStyleAttr
            )

        val themedContext =
            ContextThemeWrapper(context, headerStackViewStyle)

        headerStackView = HeaderStackView(themedContext, null, 0)
        headerStackView?.let {
            it.layoutOption = 1
            addView(
                it, LinearLayoutCompat.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    /**
     * Builds the device list the same way from vzb_deviceListViewStyle. The phone option is
     * hidden, at most 6.5 rows are visible, and list touch interception is disallowed.
     */
    private fun addDeviceListView(attrs: AttributeSet?, defStyleAttr: Int) {
        val deviceListViewStyle =
            StyleResolver.resolveStyleResourceId(
                R.styleable.VZBMultiDeviceSmartInstallView_vzb_deviceListViewStyle,
                context,
                attrs,
                R.styleable.VZBMultiDeviceSmartInstallView,
                defStyleAttr
            )

        val themedContext =
            ContextThemeWrapper(context, deviceListViewStyle)

        deviceListView = DeviceListView(themedContext, null, 0)
        deviceListView?.let {
            it.setShowPhoneAsOption(false)
            it.setMaxNumberOfVisibleRow(6.5f)
            it.setListTouchInterceptDisallowed(true)
            addView(
                it, LinearLayoutCompat.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }
}
