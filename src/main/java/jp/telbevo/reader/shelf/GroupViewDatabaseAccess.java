/*
 * Loads the volume lists of a series from the book database or from the server. When asked, each
 * list method adds a placeholder entry with contents ID "lead" and display order 0. Each method
 * catches any exception, logs it and returns null, so callers must handle null rather than a
 * thrown error. The server method stores the lead's volume number with updateRelatedPayMaxVolNo.
 * The database method reads it back with getRelatedPayMaxVolNo when the first purchased title has
 * publish type "5".
 */
package jp.telbevo.reader.shelf;

import app.display.Logger2;
import app.display.StringUtil;
import app.storage.ReaderModel;
import app.storage.BookApi;
import app.storage.BookDatabase;

import java.util.ArrayList;

import jp.telbevo.reader.model.BookTitleListModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleNoPurchasedModel;

public class GroupViewDatabaseAccess {

    private static final String SERIES_ALL = "1";
    private static final String VOL_NUM_FROM = "0";

    public static final int ASCENDING = 0;
    public static final int DESCENDING = 1;

    /**
     * Returns the database's title models for title_id in sortType order, or null on any
     * exception.
     */
    public static ArrayList<BookTitleModel> getTitleVolumeListFromDB(final String title_id, boolean getNoPurchasedInfo, int sortType) {
        try {
            return BookDatabase.getInstance().getBookTitleModels(title_id, getNoPurchasedInfo, sortType);

        } catch (Exception e) {
            Logger2.logError();
            return null;
        }
    }

    /**
     * Builds the contents list from the database. When disLead is set, it adds the lead entry to
     * that list and, if notPurchasedAry is given, a matching lead model to it.
     */
    public static ArrayList<GroupViewContentsArrayElement> getTitleVolumeSmallListFromDB(final String seriesId, final boolean showAll, final int sortType,
                                                                                         final int maxVol, final ArrayList<BookTitleModel> purchasedAry, final ArrayList<BookTitleNoPurchasedModel> notPurchasedAry, final int checkStock, final boolean disLead) {
        try {
            ArrayList<GroupViewContentsArrayElement> retArray = BookDatabase.getInstance().getGroupViewContents(seriesId, showAll, sortType, purchasedAry, notPurchasedAry, checkStock);
            if (disLead) {
                // The lead volume defaults to "001", which Integer.valueOf below turns into 1. A
                // stored value that is not a number throws there, and the method then returns
                // null.
                String retVol = "001";
                // Only the first purchased model decides the publish type. An empty list makes
                // get(0) throw, so the method returns null.
                BookTitleModel titleModel = purchasedAry != null ? purchasedAry.get(0) : null;
                if (titleModel != null && (titleModel.getPublish_type_id() != null) && (titleModel.getPublish_type_id().equals("5"))) {
                    retVol = BookDatabase.getInstance().getRelatedPayMaxVolNo(seriesId);
                    if (StringUtil.isEmpty(retVol)) {
                        retVol = "001";
                    }
                }
                if (notPurchasedAry != null) {
                    BookTitleNoPurchasedModel bookTitleModel = new BookTitleNoPurchasedModel();
                    bookTitleModel.setContentsID("lead");
                    bookTitleModel.setVolNo(retVol);
                    bookTitleModel.setDispOrder(0);
                    notPurchasedAry.add(bookTitleModel);
                }
                GroupViewContentsArrayElement gvcModel = new GroupViewContentsArrayElement();
                gvcModel.setContentId("lead");
                gvcModel.setIsPurchased(false);
                gvcModel.setVolNum(Integer.valueOf(retVol));
                gvcModel.setDispOrder(0);
                gvcModel.setTitle("");
                retArray.add(gvcModel);
            }
            return retArray;

        } catch (Exception e) {
            Logger2.logError();
            return null;
        }
    }

    /**
     * Fetches cnt non-purchased titles for seriesId through the database object. When disLead is
     * set, it appends a lead model.
     */
    public static ArrayList<BookTitleNoPurchasedModel> getTitleVolumeSmallListFromServer(final ReaderModel request, final String seriesId, final int cnt,
                                                                                         final String relatedSeriesId, final boolean disLead, final boolean setLeadMaxPay) {
        try {
            ArrayList<BookTitleNoPurchasedModel> retAry = BookDatabase.getInstance().getNoPurchasedBookTitles(cnt, request, seriesId);
            if (disLead) {
                String retVol = "001";
                // With setLeadMaxPay set and a non-empty relatedSeriesId, this asks the API for
                // one volume of the related series and uses its volume number, storing it for
                // seriesId for the database method to read. The volume stays "001" otherwise, or
                // when the title list or its first element is null. An empty title list throws at
                // get(0), and the method returns null.
                if (setLeadMaxPay && (StringUtil.isEmpty(relatedSeriesId) == false)) {
                    BookTitleListModel model = BookApi.getInstance().fetchTitleVolumes(request, relatedSeriesId, 1, SERIES_ALL, VOL_NUM_FROM);
                    if (model.getBookTitles() != null) {
                        BookTitleModel titleModel = model.getBookTitles().get(0);
                        if (titleModel != null) {
                            retVol = model.getBookTitles().get(0).getVolNo();
                            BookDatabase.getInstance().updateRelatedPayMaxVolNo(seriesId, retVol);
                        }
                    }
                }
                BookTitleNoPurchasedModel bookTitleModel = new BookTitleNoPurchasedModel();
                bookTitleModel.setContentsID("lead");
                bookTitleModel.setVolNo(retVol);
                bookTitleModel.setDispOrder(0);

                retAry.add(bookTitleModel);
            }
            return retAry;

        } catch (Exception e) {
            Logger2.logError();
            return null;
        }
    }
}
