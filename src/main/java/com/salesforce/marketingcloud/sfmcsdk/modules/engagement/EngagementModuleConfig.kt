/*
 * Abstract engagement config: subclasses pass the application id, while identifier and version are
 * fixed here.
 */
package com.salesforce.marketingcloud.sfmcsdk.modules.engagement

import com.salesforce.marketingcloud.sfmcsdk.modules.Config
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleIdentifier

abstract class EngagementModuleConfig(moduleApplicationId: String) : Config {
  override val moduleApplicationId = moduleApplicationId
  override val moduleIdentifier: ModuleIdentifier = ModuleIdentifier.ENGAGEMENT
  /**
   * Fixed at 1 for every subclass.
   */
  override val version: Int = 1
  }
