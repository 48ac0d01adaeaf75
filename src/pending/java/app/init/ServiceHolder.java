package app.init;

import workers.Service;

/** サービスのスレッドセーフな遅延初期化ホルダ */
public abstract class ServiceHolder {
    /** サービス */
    public static final Service service = new Service();
}
