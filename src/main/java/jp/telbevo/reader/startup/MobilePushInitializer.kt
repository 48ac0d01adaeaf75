/*
 * Registers the push SDK once at app start. The status-bar icon, TrackingService and
 * DefaultChannelIdProvider become customization options, the options go into a PushFeatureConfig,
 * and PushFeature.init receives that config with SDK components built from the same context.
 */
package jp.telbevo.reader.startup

import android.content.Context
import androidx.startup.Initializer
import app.push2.TrackingService
import com.salesforce.marketingcloud.pushfeature.PushFeature
import com.salesforce.marketingcloud.pushfeature.config.PushFeatureConfig
import com.salesforce.marketingcloud.pushfeature.notifications.NotificationCustomizationOptions
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkComponents
import jp.telbevo.reader.R
import org.koin.core.component.KoinComponent
import pushsdk.DefaultChannelIdProvider

/**
 * Starts the marketing-cloud push feature when the app starts (androidx.startup); its
 * notifications open what TrackingService picks and go to the app's push channel.
 */
class MobilePushInitializer : Initializer<Unit>, KoinComponent {
    override fun create(context: Context) {
        val options = NotificationCustomizationOptions.create(R.drawable.statusbar_image, TrackingService(), DefaultChannelIdProvider())
        val config = PushFeatureConfig.builder().setNotificationCustomizationOptions(options).build()
        PushFeature.init(context, config, SFMCSdkComponents(context))
    }

    /**
     * There are no dependencies, so App Startup may run this before or after any other
     * initializer.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
