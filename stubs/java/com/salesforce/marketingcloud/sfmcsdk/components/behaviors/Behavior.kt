// Stand-in for the marketing-cloud SDK's app-lifecycle behaviors (the SDK is not served by any
// public registry): the tree uses only their class names as event names.
package com.salesforce.marketingcloud.sfmcsdk.components.behaviors

sealed class Behavior {
    class AppForegrounded : Behavior()
    class AppBackgrounded : Behavior()
    class AppVersionChanged : Behavior()
    class ScreenEntry : Behavior()
}
