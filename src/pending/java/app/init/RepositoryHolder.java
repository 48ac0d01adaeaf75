package app.init;

import workers.Repository;

/** リポジトリのスレッドセーフな遅延初期化ホルダ */
public abstract class RepositoryHolder {
    /** リポジトリ */
    public static final Repository repository = new Repository();
}
