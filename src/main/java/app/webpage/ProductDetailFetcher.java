/*
 * Fetches a product's details through the shared BookApi session, turns a ready flag left on the
 * session after the call into an ApiServerException, and records the last online time only once
 * the fetch succeeds.
 */
package app.webpage;

import app.storage.ReaderModel;
import app.storage.BookApi;

import android.content.Context;

import app.display.Logger2;
import app.prefs.OfflineLimit;

import app.error.ApiException;
import app.api.ApiServerException;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.model.GeneralResponseModel;
import jp.telbevo.reader.model.ProductDetailModel;

/**
 * 商品詳細の取得処理。
 */
public final class ProductDetailFetcher {

    /**
     * 商品詳細を取得する。取得後に最終オンライン日時を記録する。
     */
    public static ProductDetailModel fetchProductDetail(Context ctx, String aTitleId, String aVolumeNo) throws ApiException {
        Logger2.trace();
        ProductDetailModel detailModel;
        try {
            BookApi api = BookApi.getInstance();
            ReaderModel session = api.getSession();
            session.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS;
            detailModel = api.fetchProductDetail(session, aTitleId, aVolumeNo, Boolean.FALSE);
            // The message comes from the session response, or from a string resource when no
            // response is present.
            if (session.ready) {
                GeneralResponseModel response = session.response;
                String msg = (response == null) ? ctx.getString(2131820743) : response.getErrorMessage();
                ApiServerException ex = new ApiServerException(msg);
                Logger2.logException(ex);
                throw ex;
            }
        } catch (ApiException e) {
            // Exceptions caught here are logged and rethrown unchanged, so callers still see the
            // failure.
            Logger2.logException(e);
            throw e;
        }
        // Uses the current clock in GMT; this line is reached only when no exception was thrown.
        Calendar serverTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        new OfflineLimit().setLastOnlineTime(serverTime);
        return detailModel;
    }
}
