/*
 * Creates and migrates the app's SQLite database of shelves, book volumes, bookmarks, markers,
 * domain lists and related tables, with its name and version read from a resource bundle.
 * SQLiteOpenHelper calls onCreate on a fresh database. onCreate builds every table through
 * createTables and seeds domain_list from an asset XML file; when DbUpgradeState reports pending
 * work, it also resets acquisition dates, shelf revisions and recommendation preferences.
 * onUpgrade runs one step per version from oldVersion up to newVersion − 1 inside one transaction,
 * dispatching to the helpers for schema changes, home-edit data, preference resets,
 * downloaded-book resets and FCM token renewal.
 */
package jp.telbevo.reader.control.helper

import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.firebase.messaging.FirebaseMessaging
import app.inject.DbUpgradeState
import app.format.EbookFormat
import app.prefs.HistoryAcquisition
import app.prefs.RecommendType
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.DomainListModel
import jp.telbevo.reader.model.EditHomeItem
import jp.telbevo.reader.shelf.HomeAdapterConfig
import jp.telbevo.reader.shelf.ShelfInfo
import jp.telbevo.reader.worker.FileDeleteWorker
import app.storage.PreferenceManager2
import app.storage.BookDatabase
import app.storage.DomainListManager
import app.storage.PreferenceKey
import app.display.DeviceUtil
import app.display.Logger2
import androidx.work.Data as WorkData
import androidx.work.WorkManager as WorkScheduler
import androidx.work.OneTimeWorkRequest.Builder as WorkRequestBuilder
import androidx.work.impl.model.WorkSpec
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ResourceBundle

/**
 * データベースオープンヘルパ
 */
class DatabaseHelper(@JvmField val context: Context) : SQLiteOpenHelper(
    context,
    resourceBundle.getString("databaseName").trim { it <= ' ' },
    null,
    databaseVersion
) {
    // Holds the database handed to onCreate or onUpgrade, and both callbacks open and end their
    // transactions through it; it stays null until one of them runs.
    @JvmField
    var mDatabase: SQLiteDatabase? = null

    override fun onCreate(db: SQLiteDatabase) {
        mDatabase = db

        // Table creation runs in one transaction. setTransactionSuccessful is reached only if
        // createTables returns normally; otherwise endTransaction rolls back every table created
        // so far.
        mDatabase!!.beginTransaction()
        try {
            createTables(db)
            mDatabase!!.setTransactionSuccessful()
        } finally {
            // endTransaction is only called while a transaction is open on mDatabase.
            if (mDatabase != null && mDatabase!!.inTransaction()) {
                mDatabase!!.endTransaction()
            }
        }

        // The resets below only run when DbUpgradeState reports a non-zero pending count; a count
        // of 0 skips them all.
        if (DbUpgradeState.getPendingCount() != 0) {

            // 獲得日時のリセット
            HistoryAcquisition()
            HistoryAcquisition.resetAcquisitionDate()

            // 全件revisionリセット
            BookDatabase.getInstance()
            BookDatabase.saveShelfRevision("", "0")

            // リセット
            val recommendTypeOld = RecommendType.OLD
            // The branch picks which pair of recommendation keys in the shelf preferences is set
            // to -1: the _sample pair or the plain pair.
            if (recommendTypeOld == RecommendType.SAMPLE) { // サンプルPush
                PreferenceManager2.getInstance().putInt(
                    "recommend_req_title_id_sample",
                    -1,
                    PreferenceKey.SHELF_PREFERNCE
                )
                PreferenceManager2.getInstance().putInt(
                    "recommend_req_vol_no_sample",
                    -1,
                    PreferenceKey.SHELF_PREFERNCE
                )
            } else { // 通常Push
                PreferenceManager2.getInstance()
                    .putInt("recommend_req_title_id", -1, PreferenceKey.SHELF_PREFERNCE)
                PreferenceManager2.getInstance()
                    .putInt("recommend_req_vol_no", -1, PreferenceKey.SHELF_PREFERNCE)
            }
            // The values put above are only written out by this commit, and DbUpgradeState is
            // marked initialized after it.
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
            DbUpgradeState.setInitialized(true)
        }
    }

    // Issues CREATE TABLE statements for nine tables in the order below. When called from onCreate
    // it runs inside that transaction, and the nested transactions for reading_book and
    // book_marker join it. An exception from any statement except the last table's propagates to
    // the caller.
    fun createTables(db: SQLiteDatabase) {
        //---------------------------------------------------------------------
        // 本棚情報
        // shelf_id：本棚ID
        // shelf_name：本棚名
        // shelf_attribute：本棚属性
        // shelf_icon：本棚アイコン
        // default_flg：デフォルト本棚フラグ
        // sort：本棚一覧並び順
        // sort_mode:本棚の並び替え状態
        // user_list_order:カスタム本棚順位
        // has_lock：本棚ロック状態
        //---------------------------------------------------------------------
        var sql = "create table book_shelf (" +
                "shelf_id integer primary key, " +
                "shelf_name text not null, " +
                "shelf_attribute text default '0', " +
                "shelf_icon text, " +
                "default_flg integer default 0, " +
                "sort integer default 0, " +
                "sort_mode integer default 1, " +
                "user_list_order integer default 0, " +
                "has_lock integer default 0 " +    // 0:ロックされない、1:ロックされる
                ");"
        // An integer primary key is an alias of SQLite's rowid, so a row inserted without shelf_id
        // gets one assigned.
        db.execSQL(sql)

        //---------------------------------------------------------------------
        // 書籍巻情報
        // title_id：タイトルID
        // vol_no：巻番号
        // disp_order：表示順
        // contents_id = ファイル名の UUID を表すコンテンツID
        // title_name：タイトル
        // title_kana：ヨミ
        // author_name：著者
        // author_name_kana：著者ヨミ
        // title_vol_name：タイトル名+巻名
        // vol_name：巻名
        // publisher_name：発行元
        // image_url：画像URL
        // download_status：ダウンロード済
        // file_size：ファイルサイズ
        // contents_length：書籍サイズ
        // downloaded_size：ダウンロードサイズ
        // lastdownload_date：最後のダウンロード日
        // etag：タグ
        // dt_open：公開日
        // max_vol_no：最大話数
        // has_series：シリーズあり
        // publish_type：発行元タイプ名
        // order_by_genre：ジャンル
        // read_expiration：閲覧期限
        // supported：対応端末
        // page_num：ページ数
        // user_subscription：ユーザ購読フラグ
        // subscription_rest_count：購読残り個数
        // subscription_updatable：購読更新可能
        // report_param：通報パラメータ
        // dt_close：販売終了日
        // last_modified：更新日
        // order_group：注文グループ
        // promotion_id：プロモーションID
        // promotion_name：プロモーション
        // promotion_close_date：プロモーション解除日
        // promotion_next_present：プロモーション次回予告
        // promotion_last_update：プロモーション最終更新日時
        // promotion_sample：inbookの第1話
        // sample_contents_id：サンプルコンテンツID
        // sample_file_size：サンプルファイルサイズ
        // sample_contents_length：サンプルファイルサイズ
        // sample_downloaded_size：サンプルダウンロードサイズ
        // sample_etag：サンプルETAG
        // sample_log_sequence：サンプルリプレイデータ
        // sample_viewer_flg：サンプル形式
        // two_days_read_expiration：2日本参照
        // two_days_last_accessed：2日本最終参照
        // two_days_checksum： 2日本チェックサム
        // need_sell_license：端末制限で購入できない本
        // related_pay_title_id：関連本
        // related_pay_max_vol_no：関連本のvol_no
        // current_file_format_type：現在のファイルフォーマットタイプ
        // current_file_last_modified：現在の最終更新日時
        // download_file_format_type：保存ファイルフォーマットタイプ
        // download_file_last_modified：保存ファイル更新日時
        // file_redownload_alert_status：更新情報ステータス（0:未出力 1:最新話に更新あり）
        // current_sample_file_format_type：現在のフォーマットタイプ（さんぷる本）
        // current_sample_file_last_modified：現在の最終更新日時　（さんぷる本）
        // sample_file_redownload_alert_status：更新情報ステータス（さんぷる本）
        // sample_download_file_format_type：保存ファイルフォーマットタイプ（さんぷる本）
        // sample_download_file_last_modified：保存ファイル更新日時（さんぷる本）
        // sequel_arrival：続編到着
        // last_vol_no：現在の最終巻
        // last_vol_name：現在の最終巻
        // last_dt_open：現在の最終巻
        // last_image_url：現在の最終巻
        // last_has_sample：現在の最終巻
        // save_location_path：保存ファイルパス
        // sample_save_location_path：保存ファイルパス
        // drm_type：drmのbase64情報
        // sample_drm_type：さんぷる本用
        // download_start_date：ダウンロード開始日時
        // sample_download_start_date：サンプルダウンロード開始日時
        //---------------------------------------------------------------------
        sql = "create table book_title_volume (" +
                "title_id text not null, " +
                "vol_no text not null, " +
                "disp_order integer default 0, " +
                "contents_id text, " +
                "title_name text, " +
                "title_kana text , " +
                "author_name text, " +
                "author_name_kana text , " +
                "title_vol_name text not null, " +
                "vol_name text , " +
                "publisher_name text , " +
                "image_url text, " +
                "purchase_date text, " +
                "download_status text default 'STATUS_NORMAL', " +
                "file_size text default '-1', " +    // 1:0.7MB等の分かりやすい表記 2:-1(不明) or ファイルがない場合は nullのBigIntegerの文字列
                "contents_length integer default null, " +
                "downloaded_size integer default -1 , " +
                "lastdownload_date text, " +
                "etag text, " +
                "log_sequence text, " +
                "viewer_flg integer default 0 , " + // 0:なし 1:TypeA 2:TypeB
                "text_to_speech_flg text default 'false', " + // TextToSpeech対応の有無 true or false
                "category_id integer default -1, " +
                "dt_open text , " +
                "keep_flg integer default 0 , " +
                "keep_date text default '9999-99-99T99:99:99' , " +
                "restrict_num integer default -1 , " +
                "min_vol_no integer default 1 , " +
                "max_vol_no integer default 1 , " +
                "has_series integer default 0 , " +     // 0:よみたい巻はない 1:よみたい巻あり
                "publish_type text , " +
                "order_by_genre text , " +
                "read_expiration text , " +
                "supported text , " +
                "page_num integer , " +
                "user_subscription integer, " +        // ユーザー購読フラグ：1=>購読対象
                "subscription_rest_count integer, " +    // ユーザー購読フラグ：1=>購読残りcount
                "subscription_updatable integer, " +    // ユーザー購読フラグ：0=>更新不可/1=>更新可
                "report_param text, " +
                "dt_close text, " +
                "last_modified text, " +
                "file_format_cd text, " +               // 0:TypeA 1型 1:TypeB 2型 2:IMA 3型
                "order_group text, " +
                "freader text, " +
                // プロモーション絡み
                "promotion_id text , " +
                "promotion_name text , " +
                "promotion_close_date text , " +
                "promotion_next_present text , " +
                "promotion_last_update text , " +
                "promotion_sample text, " +
                "sample_contents_id text, " +
                "sample_file_size text default '-1', " +
                "sample_contents_length integer default null, " +
                "sample_downloaded_size integer default -1 , " +
                "sample_download_status text default 'STATUS_NORMAL', " +
                "sample_etag text, " +
                "sample_log_sequence text, " +
                "sample_viewer_flg integer default 0 , " + // 0:なし 1:TypeA 2:TypeB
                "two_days_read_expiration text default null, " +
                "two_days_last_accessed text default null, " +
                "two_days_checksum text default null, " +
                "need_sell_license integer default 0, " +
                "related_pay_title_id integer default null, " +
                "related_pay_max_vol_no text default null, " +
                "current_file_format_type integer default null, " +
                "current_file_last_modified integer default 19700101000000, " +
                "download_file_format_type integer default null, " +
                "download_file_last_modified integer default null, " +
                "file_redownload_alert_status integer default 0 , " +
                "current_sample_file_format_type integer default null, " +
                "current_sample_file_last_modified integer default 19700101000000, " +
                "sample_file_redownload_alert_status integer default 0 , " +
                "sample_download_file_format_type integer default null, " +
                "sample_download_file_last_modified integer default null, " +
                "sequel_arrival integer default 0, " +                     //続編到着 0:無編集 1:続編到着
                "last_vol_no integer default 0, " +
                "last_vol_name text default null, " +
                "last_dt_open text default null, " +
                "last_image_url text default null, " +
                "last_has_sample text default null, " +
                "save_location_path text, " +
                "sample_save_location_path text, " +
                "drm_type text default null, " +
                "sample_drm_type text default null, " +
                "download_start_date text default null, " +
                "sample_download_start_date text default null, " +
                "check_already_read integer default 0, " +    // 既刊確認
                " primary key(title_id,vol_no) " +
                ");"
        // The composite primary key (title_id, vol_no) allows one row per volume of a title, so
        // inserting the same pair again fails with a constraint error unless a conflict strategy
        // is given.
        db.execSQL(sql)

        //---------------------------------------------------------------------
        // 本棚巻情報
        // shelf_id：本棚ID
        // title_id：タイトルID
        // vol_no：巻番号
        // list_order：本の並び順
        //---------------------------------------------------------------------
        sql = "create table book_shelf_relation (" +
                "shelf_id integer not null, " +
                "title_id text not null, " +
                "vol_no text not null, " +
                "list_order integer not null, " + //　他はgroupの時のみ使う
                "list_group_order integer not null , " + //ダミーデータ格納用
                " primary key(shelf_id,title_id,vol_no) " +
                ");"
        // The key is (shelf_id, title_id, vol_no), so one volume can sit on several shelves but
        // only once per shelf; both order columns are NOT NULL with no default, so every insert
        // must supply them.
        db.execSQL(sql)

        //---------------------------------------------------------------------
        // しおり情報
        // bookmark_id：しおりID
        // title_id：タイトルID
        // vol_no：巻番号
        // contents_id：コンテンツID
        // bookmark_name：しおり名
        // ratio：しおり位置（割合）
        // offset：しおり位置（オフセット）
        // page_no：しおり位置（ページ番号）
        // text_head：text_head
        // lastupdate：更新日時（YYYY-MM-DD HH:mm:ss）
        //---------------------------------------------------------------------
        sql = "create table bookmarks (" +
                "bookmark_id integer primary key autoincrement, " +
                "title_id text , " +
                "vol_no text , " +
                "contents_id text not null, " +
                "bookmark_name text not null, " +
                "ratio text, " +
                "offset text, " +
                "page_no text, " +
                "text_head text, " +
                "lastupdate text, " +
                "flow_id INTEGER," +
                "flowIndex INTEGER," +
                "revision INTEGER default 0," +
                "change_flg text default '0'" + // 変更フラグ（0:追加or変更なし 1:変更 2:削除）
                ");"
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted bookmark; change_flg starts
        // at '0' when not given.
        db.execSQL(sql)

        //---------------------------------------------------------------------
        // ドメイン情報
        // domain：ドメイン
        // request_header：リクエストヘッダに認証情報付与
        //---------------------------------------------------------------------
        sql = "create table domain_list (" +
                "domain text not null, " +
                "request_header integer not null, " +       //　0:no付与 1:付与
                "exclude text " +   //　除外
                ");"
        db.execSQL(sql)

        if (context != null) {
            // ドメインリスト挿入
            val domainListManager = DomainListManager.getInstance()
            Logger2.trace()
            val fileName = DomainListManager.resourceBundle.getString("defaultDomainListFile").trim { it <= ' ' }
            val domainList: ArrayList<*>? = try {
                // The asset is opened through DomainListManager's context rather than this
                // helper's, and the parsed items are read from the map's "result" entry and turned
                // into domain models.
                val map = DeviceUtil.parseXml(domainListManager.context.assets.open(fileName), arrayOf("item"))
                if (map != null) {
                    DomainListManager.parseDomainList(map["result"] as ArrayList<*>?)
                } else {
                    null
                }
            } catch (e: IOException) {
                Logger2.logFailure()
                null
            }
            Logger2.trace()
            if (domainList != null) {
                for (element in domainList) {
                    // request_header is stored as the string form of the model's value, which
                    // SQLite converts through the column's integer affinity.
                    val model = element as DomainListModel
                    val values = ContentValues()
                    values.put("domain", model.domain)
                    values.put("request_header", model.requestHeader.toString())
                    values.put("exclude", model.exclude)
                    // insert reports a failed row by returning -1 rather than throwing, so the
                    // loop goes on with the next model.
                    db.insert("domain_list", null, values)
                }
            }
        }

        //---------------------------------------------------------------------
        // 参照中データ情報
        // title_id：タイトルID
        // vol_id：巻ID
        // offset：オフセット
        // nowpage：現在ページ
        // maxpage：最大ページ
        // change_flg:0（更新なし）、1(更新必要）,2（更新ずみ）、3（削除）、4（削除済）
        //---------------------------------------------------------------------
        db.beginTransaction()
        // reading_book has no primary key, so the schema does not stop several rows for the same
        // title_id and vol_id.
        try {
            sql = "create table reading_book (" +
                    "title_id TEXT NOT NULL," +
                    "vol_id TEXT NOT NULL," +
                    "offset INTEGER," +
                    "percentage INTEGER," +
                    "nowpage INTEGER," +
                    "maxpage INTEGER," +
                    "flow_id INTEGER," +
                    "flowIndex INTEGER," +
                    "revision INTEGER," +
                    "change_flg text" +
                    ")"
            db.execSQL(sql)
            db.setTransactionSuccessful()
        } finally {
            // Ending this nested transaction after success leaves the outer onCreate transaction
            // open; if execSQL throws, ending it unmarked causes the outer transaction to roll
            // back as well.
            db.endTransaction()
        }

        //---------------------------------------------------------------------
        // 未購入書籍巻情報
        // title_id：タイトルID
        // vol_no：巻番号
        // disp_order：表示順
        // contents_id = ファイル名の UUID を表すコンテンツID
        // title_vol_name：タイトル名+巻名
        // author_name：著者
        // has_sample:サンプルファイルがある 0:無 1:有
        //---------------------------------------------------------------------
        sql = "create table book_title_not_purchase (" +
                "title_id text not null, " +
                "vol_no text not null, " +
                "disp_order integer default 0, " +
                "contents_id text, " +
                "title_vol_name text not null, " +
                "author_name text, " +
                "publisher_name text, " +
                "image_url text, " +
                "dt_close text, " +
                "last_modified text ," +
                "read_expiration text , " +
                "supported text, " +
                // サンプルデータ
                "has_sample text, " +
                "file_format_cd text , " +
                " primary key(title_id,vol_no) " +
                ");"
        // The key is the same (title_id, vol_no) as book_title_volume, with one row per volume not
        // yet purchased.
        db.execSQL(sql)

        //---------------------------------------------------------------------
        // マーカー情報
        //	title_id：タイトルID
        //	marker_update_flg:0（更新なし）、1(更新必要）,2（更新ずみ）、3（削除）、4（削除済）
        //---------------------------------------------------------------------
        db.beginTransaction()
        try {
            sql = "create table book_marker (" +
                    "marker_id INTEGER primary key autoincrement, " +
                    "title_id TEXT NOT NULL," +
                    "vol_no TEXT NOT NULL," +
                    "marker_string TEXT NOT NULL," +
                    "marker_memo TEXT," +
                    "marker_startoffset INTEGER," +
                    "marker_endoffset INTEGER," +
                    "update_date TEXT," +
                    "marker_pos TEXT," +
                    "marker_flowid INTEGER," +
                    "marker_index INTEGER," +
                    "marker_type INTEGER," +
                    "delete_reserved INTEGER default 0," +
                    "marker_revision INTEGER NOT NULL," +
                    "marker_update_flg TEXT NOT NULL" +
                    ")"
            // marker_revision and marker_update_flg are NOT NULL with no default, so every insert
            // must set them; delete_reserved starts at 0.
            db.execSQL(sql)

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        //---------------------------------------------------------------------
        // 無料読み放題書店情報
        // title_id：タイトルID
        // vol_no：巻番号
        // home_id：-1：非表示、0:表示
        // list_order：リスト並び順
        // price：書籍価格
        // promo_flg:キャンペーン開催中フラグ
        //---------------------------------------------------------------------
        try {
            // The key includes home_id, so the same volume can be stored once for each home_id
            // value, such as -1 and 0.
            sql = "create table book_free_reading (" +
                    "title_id text not null, " +
                    "vol_no text not null, " +
                    "home_id integer default -1, " +
                    "list_order integer default 0, " +
                    "list_group_order integer default 0, " +
                    "price text, " +
                    "promo_flg text, " +
                    "reading_date text default null, " +
                    " primary key(title_id,vol_no,home_id) " +
                    ");"
            // Any exception from creating this table is caught and dropped, so onCreate still
            // commits the other tables.
            db.execSQL(sql)
        } catch (e: Exception) {
        }
    }

    // Applies one step for each integer from oldVersion up to newVersion − 1; upgrading from 66 to
    // 69, for example, runs cases 66, 67 and 68 in that order, and versions with no case do
    // nothing.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val context = context
        mDatabase = db

        // All steps share one transaction, so the database changes of earlier steps roll back too
        // unless every step completes; work outside the database, such as preference resets, is
        // not undone.
        mDatabase!!.beginTransaction()
        try {
            DbUpgradeState.setVersion(oldVersion)
            for (idVersion in oldVersion..<newVersion) {
                DbUpgradeState.setVersion(oldVersion)

                when (idVersion) {
                    66 -> {
                        val sql: String = "drop table if Exists after_reading_guidance_review;"
                        db.execSQL(sql)
                    }
                    67 -> {
                        // SQLiteOpenHelper calls onCreate instead of onUpgrade for new installs,
                        // and createTables already defines check_already_read, so this ALTER only
                        // runs on older databases.
                        val sql: String =
                            "alter table book_title_volume add column check_already_read integer default 0;"
                        db.execSQL(sql)
                    }
                    68 -> addLastVolumeColumns(db)
                    // Steps 69 to 71 change no tables: they rebuild home-edit data and reset the
                    // preferences named nightModePreference and LocalPushPreference through
                    // DeviceUtil.
                    69 -> updateEditHomeData()
                    70 -> DeviceUtil.resetPreference(context, "nightModePreference")
                    71 -> DeviceUtil.resetPreference(context, "LocalPushPreference")
                    72 -> resetDownloadedBooks(db)
                    73 -> {
                        // FCM トークンを削除する
                        FirebaseMessaging.getInstance().deleteToken()
                            .addOnCompleteListener { if (it.isSuccessful) FirebaseMessaging.getInstance().token }
                    }
                    else -> {}
                }
            }
            mDatabase!!.setTransactionSuccessful()
        } catch (e: SQLException) {
            // An SQLException from any step is logged and ShelfInfo is initialized with the
            // context. It is not rethrown, so setTransactionSuccessful is skipped and the steps'
            // database changes roll back.
            @Suppress("LocalVariableName") val LOG: String? = e.message
            Logger2.reportError()
            ShelfInfo.initialize(context)
        } finally {
            if (mDatabase != null && mDatabase!!.inTransaction()) {
                mDatabase!!.endTransaction()
            }
        }
    }

    /**
     * Home編集データの更新
     */
    fun updateEditHomeData() {
        // Merges the stored home-edit items with R.array.home_edit_list. Each resource entry gives
        // a first field and a category key; a key already stored keeps its visibility, and a new
        // key starts visible. The result follows the resource order, and stored keys no longer
        // listed are dropped. For example, stored [A hidden] with resource entries for A and B
        // gives [A hidden, B visible].
        val homeAdapterConfig = HomeAdapterConfig.getInstance(context)
        try {
            val oldDataEditHomes = homeAdapterConfig.dataEditHome
            val newDataEditHomes = context.resources.getStringArray(R.array.home_edit_list)

            val oldEditHomeList = ArrayList<String?>()
            val newEditHomeList = ArrayList<EditHomeItem>()

            for (element in oldDataEditHomes) {
                oldEditHomeList.add(element.categoryKey)
            }

            for (string in newDataEditHomes) {
                // dropLastWhile removes trailing empty fields, so an entry with fewer than two
                // fields throws IndexOutOfBoundsException at index 1, which the catch below
                // handles.
                val itemString = string.split(",".toRegex()).dropLastWhile { it.isEmpty() }

                if (oldEditHomeList.contains(itemString[1])) {
                    // oldEditHomeList is built in the same order as oldDataEditHomes, so the first
                    // matching index also addresses the stored item whose visibility is copied.
                    val index = oldEditHomeList.indexOf(itemString[1])
                    val item =
                        EditHomeItem(itemString[0], itemString[1], oldDataEditHomes[index].isVisible)
                    newEditHomeList.add(item)
                } else {
                    val item = EditHomeItem(itemString[0], itemString[1], true)
                    newEditHomeList.add(item)
                }
            }
            homeAdapterConfig.updateDataEditHome(newEditHomeList)
        } catch (e: Exception) {
            // Any exception while reading or merging falls back to initDataEditHome instead of
            // writing a partial list.
            homeAdapterConfig.initDataEditHome()
        }
    }

    /**
     * 本棚情報を一括リセット
     * バージョンアップ時にダウンロード済みだった書籍情報をリセット
     * @param db SQLiteDatabase
     */
    fun resetDownloadedBooks(db: SQLiteDatabase) {
        // Works in three stages. It collects contents_id and sample_contents_id from rows whose
        // current or downloaded format type, for the book or its sample, equals DOTBOOK's. It then
        // clears those rows' download state in one UPDATE, records the reset time and queues
        // FileDeleteWorker for the collected ids. The format type is bound as a string, and every
        // placeholder receives that same value.
        val formatType = EbookFormat.DOTBOOK.formatType.toString()
        val selectionArgs = arrayOf(formatType, formatType, formatType, formatType)
        val now = System.currentTimeMillis()
        // The reset time comes from the device clock, formatted in the default time zone and
        // locale as yyyy-MM-dd HH:mm:ss.
        val resetDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)
        // 削除対象となるファイル名(contents_id)の取得
        val deleteTargetBooks = ArrayList<String>()
        // use closes the cursor even if reading a row throws.
        db.query(
            "book_title_volume",
            arrayOf("contents_id", "sample_contents_id"),
            "current_file_format_type = ? OR download_file_format_type = ? OR " +
                    "current_sample_file_format_type = ? OR sample_download_file_format_type = ?",
            selectionArgs,
            null,
            null,
            null
        ).use { storedData ->
            if (storedData.moveToFirst()) {
                // Both indexes are looked up once; both columns are in the projection, so the
                // indexes are valid for every row.
                val contentIdPos = storedData.getColumnIndex("contents_id")
                val sampleContentIdPos = storedData.getColumnIndex("sample_contents_id")
                do {
                    val contentsId = storedData.getString(contentIdPos)
                    // Null or empty ids are skipped, so each row adds zero, one or two names, and
                    // an id found in several rows is added once per row.
                    if (!contentsId.isNullOrEmpty()) {
                        deleteTargetBooks.add(contentsId)
                    }
                    val sampleContentsId = storedData.getString(sampleContentIdPos)
                    if (!sampleContentsId.isNullOrEmpty()) {
                        deleteTargetBooks.add(sampleContentsId)
                    }
                } while (storedData.moveToNext())
            }
        }

        // ダウンロードタグに関する情報をリセット(supportedもDOTBOOKを削除)
        val statusNomal = BookTitleModel.STATUS.STATUS_NORMAL
        // The status is written into the SQL as a quoted literal, while the format values are
        // bound. The CASE sets supported to 0 only where the current book or sample format matches
        // and keeps supported unchanged on other matched rows.
        val sqlOfReset = StringBuilder()
            .append("UPDATE book_title_volume SET ")
            .append("supported = CASE WHEN current_file_format_type = ? OR current_sample_file_format_type = ? THEN 0 ELSE supported END, ")
            .append("file_size = -1, ")
            .append("download_status = '").append(statusNomal).append("', ")
            .append("downloaded_size = -1, ")
            .append("download_file_format_type = NULL, ")
            .append("lastdownload_date = NULL, ")
            .append("download_start_date = NULL, ")
            .append("download_file_last_modified = NULL, ")
            .append("save_location_path = NULL, ")
            .append("contents_length = NULL, ")
            .append("etag = NULL, ")
            .append("drm_type = NULL, ")
            .append("sample_file_size = -1, ")
            .append("sample_download_status = '").append(statusNomal).append("', ")
            .append("sample_downloaded_size = -1, ")
            .append("sample_download_file_format_type = NULL, ")
            .append("sample_download_file_last_modified = NULL, ")
            .append("sample_save_location_path = NULL, ")
            .append("sample_contents_length = NULL, ")
            .append("sample_etag = NULL, ")
            .append("sample_drm_type = NULL ")
            .append("WHERE current_file_format_type = ? OR download_file_format_type = ? OR ")
            .append("current_sample_file_format_type = ? OR sample_download_file_format_type = ?")
            .toString()
        // Six arguments: two for the CASE placeholders, then four for the WHERE clause, in the
        // order they appear in sqlOfReset.
        val selectionArgsOfReset = arrayOf(
            formatType,
            formatType,
            formatType,
            formatType,
            formatType,
            formatType
        )
        try {
            // データベースを更新
            @Suppress("SQL_NO_DATA_SOURCE")
            db.execSQL(sqlOfReset, selectionArgsOfReset)
        } catch (e: SQLException) {
            Logger2.logException(e)
            // The exception is logged and rethrown, so onUpgrade's catch handles it and the
            // preference write and file deletion below are skipped.
            throw e
        }
        // 書籍の削除は別途実施
        try {
            // ビューワー更新時間を更新
            PreferenceManager2.getInstance().putString(
                "dotbook_viewer_changes",
                resetDate,
                PreferenceKey.VERSION_PREFERENCE
            )
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VERSION_PREFERENCE)
            // キャッシュをファイル削除
            if (deleteTargetBooks.isNotEmpty()) {
                // The request is only built when at least one id was collected, and the ids go
                // into the work data as a String array; the files are removed later by the worker,
                // after the database update.
                val inputValues = LinkedHashMap<String, Any?>()
                inputValues["KEY_CONTENTS_IDS"] = deleteTargetBooks.toTypedArray()
                val inputData = WorkData(inputValues)
                WorkData.toByteArrayInternal(inputData)
                val requestBuilder = WorkRequestBuilder(FileDeleteWorker::class.java)
                requestBuilder.setInputData(inputData)
                val fileDeleteRequest = requestBuilder.build()
                WorkScheduler.getInstance(context).enqueue(fileDeleteRequest)
            }
        } catch (e: Exception) {
            // Failures in the preference write or in enqueuing the work are logged and not
            // rethrown, so they do not undo the database reset above.
            Logger2.logException(e)
        }
    }

    fun addLastVolumeColumns(db: SQLiteDatabase) {
        // Adds four nullable text columns one by one; an ALTER fails with SQLException if its
        // column already exists, and the columns after it in the list are then not added.
        val lastVolumeColumns = arrayOf("last_vol_name", "last_dt_open", "last_image_url", "last_has_sample")
        for (item in lastVolumeColumns) {
            val sql = "alter table book_title_volume add column $item text default NULL;"
            db.execSQL(sql)
        }
    }

    // The bundle is loaded when the class is first used, and its databaseName and databaseVersion
    // values go to the SQLiteOpenHelper constructor. A missing key throws
    // MissingResourceException, and a non-numeric version throws NumberFormatException.
    companion object {

        // リソースバンドルの取得
        @JvmField
        val resourceBundle: ResourceBundle =
            ResourceBundle.getBundle("jp.telbevo.reader.resources.resources")
        // データーベースバージョン
        @JvmField
        val databaseVersion: Int =
            resourceBundle.getString("databaseVersion").toInt()

    }
}
