package app.display;

/**
 * デバイス種別を定義します。
 *
 */
public enum DeviceType {

  /** スマートフォン. */
  DEVICE_SMART_PHONE,

  /** タブレット. */
  DEVICE_TABLET_FULL;
}
