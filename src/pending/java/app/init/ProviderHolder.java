package app.init;

import workers.Provider;

/**
 * プロバイダのスレッドセーフな遅延初期化ホルダ.
 */
public abstract class ProviderHolder {
    /** プロバイダ */
    public static final Provider provider = new Provider();
}
