/*
 * Hands out ids 1, 2, 3 and onward under the instance lock. Deleted ids are not reused, an object
 * registered twice gets two ids, and unknown ids give null.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.util.SparseArray;

/**
 * オブジェクトをIDで管理するクラス。setObjectで登録したオブジェクトにIDを振り、getObject /
 * deleteObjectでそのIDから参照、削除する。
 */
public class ObjectManage<T> {

    private final SparseArray<T> mObjects = new SparseArray<T>();
    private int mNextId = 1;

    public synchronized int setObject(T object) {
        int id = mNextId++;
        mObjects.put(id, object);
        return id;
    }

    public synchronized T getObject(int id) {
        return mObjects.get(id);
    }

    public synchronized void deleteObject(int id) {
        mObjects.remove(id);
    }
}
