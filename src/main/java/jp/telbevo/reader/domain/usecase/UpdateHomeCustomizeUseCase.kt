/*
 * Saves an edited home customization list. The cache is replaced first, then the list is
 * serialized with Gson and passed to saveJson. A failure during serialization or saving is logged
 * and recorded in Crashlytics with a TAG-prefixed DataException that carries the original stack
 * trace. It is not rethrown, so the cache keeps the new list even when storage does not.
 */
package jp.telbevo.reader.domain.usecase

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import app.error.DataException
import jp.telbevo.reader.model.EditHomeItem
import app.display.AppLogger
import org.koin.core.annotation.Factory
import repository.HomeCustomizeRepositoryContract

/**
 * ホーム画面カスタマイズ情報の更新・保存ユースケース
 *
 * キャッシュを更新し、JSON 形式に変換して保存します。
 */
@Factory
class UpdateHomeCustomizeUseCase(
    private val repository: HomeCustomizeRepositoryContract
) {
    companion object {
        private const val TAG = "UpdateHomeCustomizeUseCase"
    }

    operator fun invoke(list: List<EditHomeItem>) {
        // メモリ上のキャッシュを新しいリストで上書き
        repository.cachedItems = list
        try {
            val newJson = Gson().toJson(list)
            repository.saveJson(newJson)
        } catch (e: Exception) {
            // エラー出力
            AppLogger.log("HOME画面カスタマイズ情報の保存に失敗しました。")
            // ★ Crashlytics に送信（クラスのプレフィックスを付与して送信）
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("use_case", TAG)
            val message = "[$TAG] ${e.message ?: "不明なエラー"}"
            val customException = DataException(message)
            customException.stackTrace = e.stackTrace
            crashlytics.recordException(customException)
        }
    }
}
