/*
 * Loads the home screen customization list, preferring the repository's in-memory cache and then
 * its stored JSON. Stored JSON that cannot be parsed, has items without a category key, or has a
 * different item count from the current key array triggers a migration. The migration rescues the
 * old order and visibility onto the default list and saves the result. Each fallback calls
 * initDataEditHome on the config, then reads rawJson again and parses it as the defaults. Every
 * exit except the cache hit writes its result into repository.cachedItems.
 */
package jp.telbevo.reader.domain.usecase

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.error.DataException
import jp.telbevo.reader.R
import jp.telbevo.reader.model.EditHomeItem
import jp.telbevo.reader.shelf.HomeAdapterConfig
import app.display.AppLogger
import org.json.JSONArray
import org.koin.core.annotation.Factory
import repository.HomeCustomizeRepositoryContract

/**
 * ホーム画面カスタマイズ情報の取得ユースケース
 *
 * データが空の場合のデフォルト値の読み込みと、旧設定の救済マイグレーションを行う。
 */
@Factory
class GetHomeCustomizeUseCase(
    private val context: Context,
    private val repository: HomeCustomizeRepositoryContract,
) {
    companion object {
        private const val TAG = "GetHomeCustomizeUseCase"
    }
    /**
     * A null list, which happens when parsing fails, counts as needing migration. For example, 5
     * saved items against 6 current keys returns true.
     */
    private fun checkNeedsMigration(parsedList: List<EditHomeItem>?): Boolean {
        if (parsedList.isNullOrEmpty()) {
            return true
        }
        for (item in parsedList) {
            // categoryKey が null の項目があれば移行が必要
            if (item.categoryKey == null) {
                return true
            }
        }

        // 現在のカテゴリキー配列を取得し、その数が保存されている数と一致するかチェック
        val defaultKeys = context.resources.getStringArray(R.array.home_customize_category_name_keys)

        // 保存されている項目数が現在の項目数と一致しない場合は、マイグレーションを発動させる
        if (parsedList.size != defaultKeys.size) {
            return true
        }
        return false
    }
    /**
     * Null or empty input and any Gson exception all yield null, so callers cannot tell a parse
     * failure from missing data.
     */
    private fun parseGson(rawJson: String?): List<EditHomeItem>? {
        if (rawJson.isNullOrEmpty()) return null
        return try {
            val type = object : TypeToken<List<EditHomeItem>>() {}.type
            Gson().fromJson<List<EditHomeItem>>(rawJson, type)
        } catch (e: Exception) {
            null
        }
    }
    /**
     * 例外を Firebase Crashlytics へカスタムキーと共に送信する共通メソッド
     */
    private fun reportToCrashlytics(e: Exception) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("use_case", TAG)

        // 元のエラーメッセージにクラス名のプレフィックスを付与する
        val message = "[$TAG] ${e.message ?: "不明なエラー"}"
        val customException = DataException(message)

        // 元の例外のスタックトレースを引き継ぐ
        customException.stackTrace = e.stackTrace
        crashlytics.recordException(customException)
    }
    /**
     * 旧設定の並び順と表示状態を救出し、新規追加項目は末尾に付与する
     */
    private fun rescueAndMigrateData(
        oldJson: String?,
        homeAdapterConfig: HomeAdapterConfig
    ): List<EditHomeItem> {
        val oldOrderList = mutableListOf<String>()
        val oldVisibilityMap = mutableMapOf<String, Boolean>()

        // --- 1. 旧データの救出 (Key_ で始まる文字列と Boolean の抽出) ---
        try {
            // Null or malformed text throws here. The catch logs and reports it, and migration
            // continues with any entries collected before the failure.
            val jsonArray = JSONArray(oldJson)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                var keyString: String? = null
                var isVisible: Boolean? = null

                val keys = obj.keys()
                while (keys.hasNext()) {
                    val jsonKey = keys.next()
                    val value = obj.get(jsonKey)

                    // Each object is scanned by value, not by key name. The last Boolean seen
                    // becomes the visibility and the last string starting with "Key_" becomes the
                    // key. For example, {"a":"Key_news","b":true} yields Key_news, visible.
                    // Objects missing either value are skipped.
                    if (value is Boolean) {
                        isVisible = value
                    } else if (value is String && value.startsWith("Key_")) {
                        keyString = value
                    }
                }

                if (keyString != null && isVisible != null) {
                    oldOrderList.add(keyString)
                    oldVisibilityMap[keyString] = isVisible
                }
            }
        } catch (ex: Exception) {
            AppLogger.log("マイグレーションデータのパース処理でエラーが発生しました。")
            reportToCrashlytics(ex)
        }

        // The config is reset before rawJson is read, so defaultList is parsed from the
        // reinitialised data. If that parse fails, an empty list is returned and nothing is saved.
        homeAdapterConfig.initDataEditHome()
        val defaultList = parseGson(repository.rawJson)

        if (defaultList == null) return emptyList()
        // If nothing was rescued, the defaults are returned without saving.
        if (oldOrderList.isEmpty()) return defaultList

        val migratedList = mutableListOf<EditHomeItem>()
        val processedKeys = mutableSetOf<String>()

        // --- 2. 旧順序と救出データに基づいて順番・状態を組み立て ---
        for (oldKey in oldOrderList) {
            // Old keys missing from the defaults are dropped.
            val matchedItem = defaultList.find { it.categoryKey == oldKey }
            if (matchedItem != null) {
                // 救出した表示状態を反映（なければ現在値のまま）
                val originalVisible = oldVisibilityMap[oldKey] ?: matchedItem.isVisible
                // The default item is changed in place rather than copied.
                matchedItem.isVisible = originalVisible
                migratedList.add(matchedItem)
                processedKeys.add(oldKey)
            }
        }

        // --- 3. 旧データに存在しないキーの項目をデフォルト順で末尾に追記 ---
        for (def in defaultList) {
            val key = def.categoryKey
            // Default items with a null categoryKey are left out. For example, old order [Key_b,
            // Key_a] with defaults [Key_a, Key_b, Key_c] gives [Key_b, Key_a, Key_c].
            if (key != null && !processedKeys.contains(key)) {
                migratedList.add(def)
            }
        }

        // --- 4. 新しい形式で再保存 ---
        val newJson = Gson().toJson(migratedList)
        // After saving, later reads parse the migrated JSON and the migration check no longer
        // fires, as long as the counts match.
        repository.saveJson(newJson)

        AppLogger.log("HOME表示旧設定(並び順・表示状態)の救済に成功しました！対象項目数: ${oldVisibilityMap.size}")
        return migratedList
    }
    operator fun invoke(readFromStorage: Boolean, config: HomeAdapterConfig): List<EditHomeItem> {
        // readFromStorage が false の場合は初期データを読み込み直す
        if (!readFromStorage) {
            config.initDataEditHome()
            val list = parseGson(repository.rawJson) ?: emptyList()
            repository.cachedItems = list
            return list
        }

        // メモリキャッシュが存在する場合
        repository.cachedItems?.let {
            return it
        }

        return try {
            // ★ repository から JSON を取得
            val rawJson = repository.rawJson
            // "[]" is treated like empty, so it is reset to defaults instead of migrated.
            if (rawJson.isNullOrEmpty() || rawJson == "[]") {
                // データが空の場合
                config.initDataEditHome()
                val list = parseGson(repository.rawJson) ?: emptyList()
                repository.cachedItems = list
                return list
            }

            // 一度だけ解析する
            val parsedList = parseGson(rawJson)

            val finalList = if (checkNeedsMigration(parsedList)) {
                // --- マイグレーション判定あり ---
                AppLogger.log("HOME表示マイグレーション(データ救済)を実行します！")
                rescueAndMigrateData(rawJson, config)
            } else {
                // 標準ルート
                parsedList ?: emptyList()
            }

            // 最終的なリストをキャッシュに保存
            repository.cachedItems = finalList
            finalList
        } catch (e: Exception) {
            AppLogger.log("HOME画面カスタマイズ情報の取得に失敗しました。")
            // ★ 集約された送信関数を呼び出し（クラス名を付随させて送信）
            reportToCrashlytics(e)
            // 失敗時は初期化してデフォルトを返却
            config.initDataEditHome()
            val list = parseGson(repository.rawJson) ?: emptyList()
            repository.cachedItems = list
            list
        }
    }
}
