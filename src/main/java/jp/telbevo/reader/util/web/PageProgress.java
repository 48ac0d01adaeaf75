package jp.telbevo.reader.util.web;

/**
 * ページ読み込みのプロセス.
 *
 */
public interface PageProgress {
    /**
     * ロード開始.
     * @param url URL
     */
    public void start(String url);

    /**
     * プロセス.
     * @param progress プロセス値
     */
    public void progress(int progress);

    /**
     * ロード完了.
     * @param url URL
     */
    public void finish(String url);
}
