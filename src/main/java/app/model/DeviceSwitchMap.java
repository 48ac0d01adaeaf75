package app.model;

/**
 * デバイス（端末）スイッチマップクラス
 */
public abstract class DeviceSwitchMap {
}
