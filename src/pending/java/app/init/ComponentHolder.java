package app.init;

import workers.Component;

/**
 * コンポーネントのスレッドセーフな遅延初期化ホルダ.
 */
public abstract class ComponentHolder {
    /** コンポーネント */
    public static final Component component = new Component();
}
