package app.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import app.display.DeviceUtil;
import app.display.LoginSource;
import app.display.Logger2;
import app.errors.DatabaseException;
import app.errors.DrmException;
import app.errors.ServerException;
import app.format.EbookFormat;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleNoPurchasedModel;
import jp.telbevo.reader.model.FreeReadingModel;
import jp.telbevo.reader.shelf.GroupViewContentsArrayElement;

public final class BookDatabase extends BookDatabaseBase
{

    public static jp.telbevo.reader.control.helper.DatabaseHelper dbHelper;
    public static final String[] TITLE_VOLUME_COLUMNS =
            { "contents_id", "purchase_date", "supported", "last_modified", "image_url",
              "current_file_last_modified", "download_file_last_modified", "current_file_format_type", "viewer_flg",
              "download_status", "drm_type" };
    public static final String QUERY_TEXT;
    public static final String QUERY_TEXT_ALT;
    public static final String QUERY_TEXT_EXTRA;
    public static final String QUERY_TEXT_SUFFIX;
    public SQLiteDatabase db;
    public int counter = 0;
    public int freereadingId = 0;
    public final ThreadPoolExecutor executor;


    /**
     * Fills purchased with a model for every purchased, non-kept volume of the title and returns
     * parallel key arrays of title id, volume number and padded display order in the same order.
     * Returns null when purchased is null. A non-zero num adds the shelf filter; isDesc 0 sorts
     * ascending, anything else descending.
     */
    public final synchronized ArrayList loadVolumeKeys( String titleId, int isDesc, ArrayList purchased, int num )
    {
        String sql1;
        SQLException sqlException;

        Logger2.trace();
        if ( purchased == null )
        {
            return null;
        }
        if ( dbHelper == null )
        {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper( context );
        }
        // Both queries take the same single argument, so the filter appended for num must add no
        // further placeholders.
        String[] args =
                { titleId };
        String query = "select bt.title_id, bt.vol_no, bt.disp_order, bt.title_name, bt.title_kana, bt.author_name, bt.author_name_kana, bt.contents_id, bt.title_vol_name, bt.vol_name, bt.publisher_name, bt.image_url, bt.dt_open, bt.dt_close, bt.last_modified, bt.read_expiration, bt.publish_type, bt.file_size, bt.order_group, bt.purchase_date, bt.supported, bt.page_num, bt.restrict_num, bt.download_status, bt.contents_length, bt.etag, bt.category_id, bt.downloaded_size, bt.viewer_flg, bt.current_file_format_type, bt.current_file_last_modified, bt.download_file_format_type, bt.download_file_last_modified, bt.file_redownload_alert_status, bt.sequel_arrival, bt.drm_type, bt.keep_flg, bt.keep_date, bt.log_sequence, bt.order_by_genre, bt.has_series, bt.related_pay_title_id  "
                           + " from book_title_volume bt  " + "  where bt.title_id = ? ";

        //invisible book num
        String sqlKeep = "select count(vol_no) from book_title_volume  " + "where keep_flg = 1 and title_id = ?  " +
                         "  and purchase_date is not null";
        StringBuilder sb = new StringBuilder( query );
        // The shelf filter is appended before the keep and purchase conditions, so it must begin
        // with its own "and".
        if ( num != 0 )
        {
            sb.append( buildShelfFilter( num, titleId ) );
        }
        sb.append( "     and bt.keep_flg = 0    " ).append( "  and bt.purchase_date is not null " );
        if ( isDesc == 0 )
        {
            sql1 = "     order by bt.disp_order asc, bt.vol_no asc";
            sb.append( sql1 );
        }
        else
        {
            sql1 = "     order by bt.disp_order desc, bt.vol_no desc";
            sb.append( sql1 );
        }
        ArrayList ret = new ArrayList();
        Cursor cursor2 = null;
        Cursor cursor3 = null;
        int isCount = 0;

        try
        {
            if ( db == null )
            {
                db = dbHelper.getWritableDatabase();
            }

            cursor3 = db.rawQuery( sqlKeep, args );
            // cursor2 tracks whichever cursor is open so the finally block closes it even when a
            // later query throws.
            cursor2 = cursor3;
            if ( cursor3 != null )
            {
                if ( cursor3.getCount() > 0 )
                {
                    cursor3.moveToFirst();
                    isCount = cursor3.getInt( 0 );
                }
            }

            // The count cursor is closed before it is replaced; otherwise only the second cursor
            // would be closed in finally.
            if ( cursor3 != null )
            {
                cursor3.close();
            }
            cursor3 = db.rawQuery( sb.toString(), args );
            cursor2 = cursor3;
            if ( cursor3 != null )
            {
                if ( cursor3.getCount() > 0 )
                {
                    cursor3.moveToFirst();
                    for ( int i = 0; i < cursor3.getCount(); i++ )
                    {
                        int colIndex = 0;
                        BookTitleModel bt = new BookTitleModel();
                        colIndex = cursor3.getColumnIndex( "title_id" );
                        bt.setTitleID( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "title_name" );
                        bt.setTitle( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "image_url" );
                        bt.setImageURL( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "author_name" );
                        bt.setAuthorName( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "contents_id" );
                        bt.setContentsID( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "download_status" );
                        // valueOf throws IllegalArgumentException for a status string with no
                        // matching constant and NullPointerException for a null column, and
                        // neither is caught here.
                        bt.setStatus( BookTitleModel.STATUS.valueOf( cursor3.getString( colIndex ) ) );
                        colIndex = cursor3.getColumnIndex( "file_size" );
                        bt.setSize( cursor3.getInt( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "vol_no" );
                        bt.setVolNo( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "disp_order" );
                        bt.setDispOrder( cursor3.getInt( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "title_vol_name" );
                        bt.setContentsName( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "contents_length" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setContentsLength( null );
                        }
                        else
                        {
                            bt.setContentsLength( cursor3.getLong( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "category_id" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setCategory_id( -1 );
                        }
                        else
                        {
                            bt.setCategory_id( cursor3.getInt( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "vol_name" );
                        bt.setVolName( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "publisher_name" );
                        bt.setCompany( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "read_expiration" );
                        if ( cursor3.isNull( colIndex ) != true )
                        {
                            bt.setRead_expiration( cursor3.getString( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "downloaded_size" );
                        if ( cursor3.isNull( colIndex ) == true )
                        {
                            bt.setDownloaded_size( -1 );
                        }
                        else
                        {
                            bt.setDownloaded_size( cursor3.getInt( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "dt_open" );
                        bt.setRelease_date( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "viewer_flg" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setViewer_flg( 0 );
                        }
                        else
                        {
                            bt.setViewer_flg( cursor3.getInt( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "keep_flg" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setKeep_flg( 0 );
                        }
                        else
                        {
                            bt.setKeep_flg( cursor3.getInt( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "keep_date" );

                        bt.setKeep_date( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "purchase_date" );
                        if ( cursor3.isNull( colIndex ) != true )
                        {
                            // A new SimpleDateFormat is built per row because the class is not
                            // thread-safe to share.
                            DateFormat format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
                            try
                            {
                                Date date = format.parse( cursor3.getString( colIndex ) );
                                bt.setPurchaseDate( new java.sql.Date( date.getTime() ) );
                            }
                            catch ( ParseException e )
                            {
                                Logger2.logError( e );
                            }
                        }
                        colIndex = cursor3.getColumnIndex( "restrict_num" );
                        bt.setRestrictNumber( cursor3.getInt( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "etag" );
                        bt.setEtag( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "title_kana" );
                        bt.setTitle_kana( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "author_name_kana" );
                        bt.setAuthor_name_kana( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "publish_type" );
                        bt.setPublish_type_id( cursor3.getString( colIndex ) );


                        colIndex = cursor3.getColumnIndex( "has_series" );
                        bt.setHasSeries( cursor3.getInt( colIndex ) );

                        colIndex = cursor3.getColumnIndex( "supported" );
                        bt.setSupported( cursor3.getString( colIndex ) );

                        colIndex = cursor3.getColumnIndex( "page_num" );
                        bt.setPage_num( cursor3.getInt( colIndex ) );

                        colIndex = cursor3.getColumnIndex( "current_file_format_type" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setCurrentFileFormatType( EbookFormat.UNDEFINED );
                        }
                        else
                        {
                            bt.setCurrentFileFormatType( EbookFormat.of( cursor3.getInt( colIndex ) ) );
                        }
                        colIndex = cursor3.getColumnIndex( "current_file_last_modified" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setCurrentFileLastModified( null );
                        }
                        else
                        {
                            bt.setCurrentFileLastModified( cursor3.getLong( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "download_file_format_type" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setDownloadFileFormatType( EbookFormat.UNDEFINED );
                        }
                        else
                        {
                            bt.setDownloadFileFormatType( EbookFormat.of( cursor3.getInt( colIndex ) ) );
                        }
                        colIndex = cursor3.getColumnIndex( "download_file_last_modified" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setDownloadFileLastModified( null );
                        }
                        else
                        {
                            bt.setDownloadFileLastModified( cursor3.getLong( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "file_redownload_alert_status" );
                        bt.setFileRedownloadAlertStatus( cursor3.getInt( colIndex ) );
                        // Every volume gets the total row count of this query, not its own
                        // position, so all models of one title carry the same group size.
                        bt.setGroupTitleNum( cursor3.getCount() );
                        // The keep count comes from the separate count query above, since the main
                        // query excludes rows with keep_flg = 1.
                        bt.setGroupKeepNum( isCount );

                        colIndex = cursor3.getColumnIndex( "related_pay_title_id" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setRelated_pay_title_id( null );
                        }
                        else
                        {
                            bt.setRelated_pay_title_id( cursor3.getString( colIndex ) );
                        }

                        colIndex = cursor3.getColumnIndex( "sequel_arrival" );
                        bt.setSequel_arrival( cursor3.getInt( colIndex ) == 1 );

                        colIndex = cursor3.getColumnIndex( "drm_type" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setDrm_type( null );
                        }
                        else
                        {
                            bt.setDrm_type( BookTitleModel.DRM.valueOf( cursor3.getString( colIndex ) ) );
                        }

                        purchased.add( bt );
                        // The display order is zero-padded to ten digits so the keys sort as text
                        // in numeric order, e.g. 42 becomes "0000000042"; getGroupViewContents
                        // parses it back with Integer.parseInt.
                        String st = String.format( "%010d", bt.getDispOrder() );
                        String[] stbm =
                                new String[]
                                        { bt.getTitleID(), bt.getVolNo(), st };
                        ret.add( stbm );
                        cursor3.moveToNext();
                    }
                }
            }
        }
        catch ( SQLException e )
        {
            // SQL errors become DatabaseException, thrown unchecked since this method declares no
            // checked exceptions.
            sqlException = e;
            throw rethrowUnchecked( new DatabaseException( (Throwable) sqlException ) );
        }
        finally
        {
            if ( cursor2 != null )
            {
                cursor2.close();
            }
        }
        Logger2.trace();
        return ret;
    }

    /**
     * Runs deleteNotPurchasedRecords in one transaction so its deletions are committed together or
     * not at all.
     */
    public final void updateInTransaction( String title ) throws DatabaseException
    {
        if ( dbHelper == null )
        {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper( context );
        }
        try
        {
            if ( db == null )
            {
                db = dbHelper.getWritableDatabase();
            }
            db.beginTransaction();
            deleteNotPurchasedRecords( db, title );
            db.setTransactionSuccessful();

        }
        catch ( Exception e )
        {
            throw new DatabaseException( e );
        }
        finally
        {
            // endTransaction commits only when setTransactionSuccessful was reached; an exception
            // in between rolls back.
            if ( db != null && db.inTransaction() )
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Counts distinct title and volume pairs with a reading date; on SQL error it logs and returns
     * 0, so 0 means either none or failure.
     */
    public final int countFreeReadingTitles()
    {
        Cursor c = null;
        int cnt = 0;
        String sql =
                " SELECT DISTINCT title_id, vol_no FROM book_free_reading WHERE reading_date IS NOT NULL";
        int n = 0;

        try
        {
            if ( dbHelper == null )
            {
                dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper( context );
            }
            if ( db == null )
            {
                db = dbHelper.getWritableDatabase();
            }
            c = db.rawQuery( sql, null );
            if ( c != null )
            {
                if ( c.getCount() > 0 )
                {
                    n = c.getCount();
                }
            }
        }
        catch ( SQLException exception )
        {
            Logger2.logError( exception );
            return 0;
        }
        finally
        {
            if ( c != null )
            {
                c.close();
            }
        }
        cnt = n;
        return cnt;
    }

    /**
     * Purchased titles come first, then, only in shelf mode, titles not purchased; the purchased
     * list is passed along so those can be matched against it.
     */
    public final synchronized ArrayList loadBookTitleModels( String titleID, int sortType, int shelfId,
                                                             boolean shelfMode ) throws DatabaseException
    {
        Logger2.trace();
        ArrayList bookTitles = new ArrayList();

        ArrayList buyTitles = queryBookTitles( sortType, shelfId, titleID );

        if ( buyTitles != null )
        {
            int length = buyTitles.size();
            for ( int i = 0; i < length; i++ )
            {
                bookTitles.add( (BookTitleModel) buyTitles.get( i ) );
            }
        }

        if ( shelfMode )
        {
            ArrayList freeTitles = loadNotPurchasedTitles( sortType, titleID, buyTitles );
            if ( freeTitles != null )
            {
                int length = freeTitles.size();
                for ( int i = 0; i < length; i++ )
                {
                    bookTitles.add( (BookTitleModel) freeTitles.get( i ) );
                }
            }
        }
        Logger2.trace();
        return bookTitles;
    }

    /**
     * For each DCF title on a purchasable shelf the license is removed first, on the caller's
     * thread; a DrmException does not stop the loop or the removal task.
     */
    public final void removeShelfItemsAsync( ArrayList titles, boolean delContents )
    {
        for ( Object object : titles )
        {
            ShelfBookTitle sbt = (ShelfBookTitle) object;
            if ( sbt != null && isPurchasableType( sbt.getShelfID() ) &&
                 BookTitleModel.DRM.DCF.equals( sbt.getDrm_type() ) )
            {
                try
                {
                    MarlinManager.getInstance().lastCall = LoginSource.ShelfManager_removePhysicalAllAsync;
                    MarlinManager.getInstance().removeLicense(
                            MarlinManager.buildContentsId( sbt.getTitleID(), sbt.getVolNo(), false ) );
                }
                catch ( DrmException e )
                {
                    //ignored
                }
            }
        }
        // Removal of the records and files runs on the executor, so this returns before the titles
        // are gone.
        ShelfRemoveTask task = new ShelfRemoveTask( 0, this, titles, delContents );
        executor.execute( task );
    }

    /**
     * Returns every free-reading row with a reading date; a missing reading date falls back to an
     * empty string and a missing home id to -1.
     */
    public final ArrayList getFreeReadingModels() throws DatabaseException
    {
        if ( dbHelper == null )
        {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper( context );
        }

        ArrayList list = new ArrayList();
        Cursor cursor = null;
        try
        {
            if ( db == null )
            {
                db = dbHelper.getWritableDatabase();
            }

            String sql = "SELECT *  FROM book_free_reading WHERE reading_date IS NOT NULL";
            cursor = db.rawQuery( sql, null );
            if ( cursor != null && cursor.getCount() > 0 )
            {
                FreeReadingModel.ColumnIndex ci = new FreeReadingModel.ColumnIndex( cursor );
                cursor.moveToFirst();

                for ( int i = 0; i < cursor.getCount(); i++ )
                {
                    FreeReadingModel freeReadingModel = new FreeReadingModel();
                    freeReadingModel.setTitleID( DeviceUtil.getString( cursor, ci.titleId, null ) );
                    freeReadingModel.setVolNo( DeviceUtil.getString( cursor, ci.volNo, null ) );
                    freeReadingModel.setHomeId( DeviceUtil.getInt( cursor, ci.homeId, -1 ) );
                    freeReadingModel.setListOrder( DeviceUtil.getInt( cursor, ci.listOrder, 0 ) );
                    freeReadingModel.setGroupListOrder( DeviceUtil.getInt( cursor, ci.groupListOrder, 0 ) );
                    freeReadingModel.setPrice( DeviceUtil.getString( cursor, ci.price, null ) );
                    freeReadingModel.setPromoFlg( DeviceUtil.getString( cursor, ci.promoFlg, null ) );
                    freeReadingModel.setReadingDate( DeviceUtil.getString( cursor, ci.readingDate, "" ) );
                    list.add( freeReadingModel );
                    cursor.moveToNext();
                }
            }
        }
        catch ( SQLException exception )
        {
            throw new DatabaseException( (Throwable) exception );
        }
        finally
        {
            if ( cursor != null && !cursor.isClosed() )
            {
                cursor.close();
            }
        }

        return list;
    }

    public final synchronized ArrayList getBookTitleModels( String titleID, boolean isShelf, int isDesc )
            throws DatabaseException
    {
        // isDesc is passed as the sort type and shelf id is fixed at 1.
        return loadBookTitleModels( titleID, isDesc, 1, isShelf );
    }

    public final void updateShelfData( String titleId )
            throws ServerException, DatabaseException
    {
        synchronized ( this )
        {
            LinkedHashMap dirMap = ShelfUtil2.getStorageDirectories( context );
            removeContentsVolume( titleId, dirMap );
        }
    }

    /**
     * The shelf id is cached after the first lookup that finds a row; while none exists, 0 is
     * returned and the query repeats on each call.
     */
    public final int getFreeReadingShelfId()
    {
        // Zero doubles as "not cached", so a real shelf id of 0 would never be cached.
        if ( freereadingId != 0 )
        {
            return freereadingId;
        }

        if ( dbHelper == null )
        {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper( context );
        }
        int shelfID = 0;
        Cursor cursor = null;
        try
        {
            if ( db == null )
            {
                db = dbHelper.getWritableDatabase();
            }
            String sql = "SELECT shelf_id, shelf_attribute FROM book_shelf WHERE shelf_attribute = ?";
            String s_shelf_attr = BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString();
            String[] args =
                    { s_shelf_attr };
            cursor = db.rawQuery( sql, args );
            if ( cursor != null )
            {
                if ( cursor.getCount() > 0 )
                {
                    cursor.moveToFirst();
                    shelfID = cursor.getInt( 0 );
                    freereadingId = shelfID;
                }
            }
        }
        catch ( SQLException exception )
        {
            throw rethrowUnchecked( new DatabaseException( (Throwable) exception ) );
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }
        return shelfID;
    }

    /**
     * Builds the group view for one title: purchased volumes, plus not-purchased ones for a group
     * shelf, sorted by ShelfOrderComparator. Returns null when no purchased volume is found, even
     * if unpurchased volumes exist.
     */
    public final synchronized ArrayList getGroupViewContents( String titleId, boolean isGroupShelf, int isDesc,
                                                              ArrayList purchased, ArrayList notPurchased, int num )
            throws DatabaseException
    {
        Logger2.trace();
        ArrayList groupViewArray = new ArrayList();
        ArrayList groupViewArrayS = new ArrayList();
        ArrayList pt = loadVolumeKeys( titleId, isDesc, purchased, num );
        if ( pt != null && pt.size() > 0 )
        {
            int length = 0;
            int i = 0;
            for ( i = 0; i < pt.size(); i++ )
            {
                String[] stbm =
                        new String[]
                                { titleId, ( (String[]) pt.get( i ) )[1], ( (String[]) pt.get( i ) )[2] };
                groupViewArray.add( stbm );
            }
            if ( isGroupShelf )
            {
                ArrayList pts = new ArrayList();
                // A copy of purchased is passed so loadNotPurchasedBooks cannot alter the caller's
                // list.
                pts.addAll( purchased );
                loadNotPurchasedBooks( titleId, isDesc, pts, notPurchased );
                // This check comes after notPurchased was already handed on, and the matching loop
                // below reads notPurchased.size() without a check.
                if ( notPurchased != null )
                {
                    length = notPurchased.size();
                    for ( i = 0; i < length; i++ )
                    {
                        String st = String.format( "%010d",
                                                   ( (BookTitleNoPurchasedModel) notPurchased.get(
                                                           i ) ).getDispOrder() );
                        String[] stbm = new String[]
                                { titleId,
                                  ( (BookTitleNoPurchasedModel) notPurchased.get( i ) ).getVolNo(), st };
                        groupViewArray.add( stbm );
                    }
                }
            }

            int len = groupViewArray.size();
            // contentsId, contentsTitle and flag are declared outside the loop, so an entry with
            // no match keeps the values of the previous entry.
            String contentsId = null;
            String contentsTitle = null;
            boolean flag = false;
            for ( int b = 0; b < len; b++ )
            {
                String tid = ( (String[]) groupViewArray.get( b ) )[0];
                String volno = ( (String[]) groupViewArray.get( b ) )[1];
                int dispOrder = Integer.parseInt( ( (String[]) groupViewArray.get( b ) )[2] );

                for ( int c = 0; c < purchased.size(); c++ )
                {
                    if ( tid.equals( ( (BookTitleModel) purchased.get( c ) ).getTitleID() ) )
                    {
                        if ( volno.equals( ( (BookTitleModel) purchased.get( c ) ).getVolNo() ) )
                        {
                            contentsId = ( (BookTitleModel) purchased.get( c ) ).getContentsID();
                            contentsTitle = ( (BookTitleModel) purchased.get( c ) ).getTitle();
                            flag = true;
                        }
                    }
                }

                // A not-purchased match is found by volume number alone and is checked last, so it
                // overrides a purchased match with the same number.
                for ( int c = 0; c < notPurchased.size(); c++ )
                {
                    if ( volno.equals( ( (BookTitleNoPurchasedModel) notPurchased.get( c ) )
                                               .getVolNo() ) )
                    {
                        contentsId = ( (BookTitleNoPurchasedModel) notPurchased.get( c ) )
                                .getContentsID();
                        contentsTitle = "";
                        flag = false;
                    }
                }

                // A null volume number becomes "0" so Integer.valueOf does not throw; a
                // non-numeric volume number still throws NumberFormatException.
                if ( volno == null )
                {
                    volno = "0";
                }
                GroupViewContentsArrayElement gvc =
                        new GroupViewContentsArrayElement( contentsId, flag, Integer.valueOf( volno ),
                                                           contentsTitle, dispOrder );
                groupViewArrayS.add( gvc );
            }

            final Object[] array = groupViewArrayS.toArray();
            Arrays.sort( array, new ShelfOrderComparator( this, isDesc ) );

            groupViewArray.clear();
            groupViewArrayS = new ArrayList();

            // Sorted elements are copied into new objects with the same five fields, so the
            // returned list shares no element with the sorted array.
            for ( i = 0; i < array.length; i++ )
            {
                GroupViewContentsArrayElement gva = new GroupViewContentsArrayElement();
                gva.setContentId( ( (GroupViewContentsArrayElement) array[i] ).getContentId() );
                gva.setIsPurchased( ( (GroupViewContentsArrayElement) array[i] ).isIsPurchased() );
                gva.setVolNum( ( (GroupViewContentsArrayElement) array[i] ).getVolNum() );
                gva.setDispOrder( ( (GroupViewContentsArrayElement) array[i] ).getDispOrder() );
                gva.setTitle( ( (GroupViewContentsArrayElement) array[i] ).getTitle() );
                groupViewArrayS.add( gva );
            }
            Logger2.trace();
            return groupViewArrayS;
        }
        else
        {
            return null;
        }
    }

}
