/*
 * Stacks a header view above a device list in a vertical layout; both are created in init and
 * exposed through the two nullable properties. Each child's style id is resolved by StyleResolver
 * from this view's attributes and wrapped around the context with a ContextThemeWrapper. The
 * children are built with null attributes and a zero default style, so that theme overlay is their
 * only styling source. Both are added at full width with wrap-content height.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.LinearLayoutCompat
import tv.belsario.R
import tv.belsario.ui.helpers.StyleResolver

class MultiDeviceSmartInstallView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.vzb_multiDeviceSmartInstallViewStyle
) : SpacedLinearLayout(context, attrs, defStyleAttr) {

    var headerStackView: HeaderStackView? = null
    var deviceListView: DeviceListView? = null

    init {
        orientation = VERTICAL
        // Order matters: the header is added before the list, so it appears above it.
        setupHeaderStackView(attrs, defStyleAttr)
        setupDeviceListView(attrs, defStyleAttr)
    }

    private fun setupHeaderStackView(attrs: AttributeSet?, defStyleAttr: Int) {
        val headerStackViewStyle = StyleResolver.resolveStyleResourceId(
                R.styleable.VZBMultiDeviceSmartInstallView_vzb_headerStackViewStyle,
                context,
                attrs,
                R.styleable.VZBMultiDeviceSmartInstallView,
                defStyleAttr
        )
        headerStackView = HeaderStackView(
                ContextThemeWrapper(context, headerStackViewStyle), null, 0
        ).apply {
            setLayoutOption(1)
        }
        addView(headerStackView, LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun setupDeviceListView(attrs: AttributeSet?, defStyleAttr: Int) {
        val deviceListViewStyle = StyleResolver.resolveStyleResourceId(
                R.styleable.VZBMultiDeviceSmartInstallView_vzb_deviceListViewStyle,
                context,
                attrs,
                R.styleable.VZBMultiDeviceSmartInstallView,
                defStyleAttr
        )
        deviceListView = DeviceListView(
                ContextThemeWrapper(context, deviceListViewStyle), null, 0
        ).apply {
            setShowPhoneAsOption(false)
        }
        // These safe calls always run here, since deviceListView was assigned just above; the
        // checks exist only because the property type is nullable.
        deviceListView?.setMaxNumberOfVisibleRow(6.5f)
        deviceListView?.setTouchInterceptEnabled(true)

        addView(deviceListView, LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
    }

}
