/*
 * Drives a bar of sort buttons over a book list. It chooses which buttons a shelf offers, restores
 * and highlights that shelf's saved order, and reloads the list in that order. A button tap or
 * startSortBooks starts a SortBookTitleThread, which runs sortBookList off the UI thread: it fills
 * mBooks (or mStoreBooks for a store search), saves the order, then posts SUCCESS, FAIL or CANCEL
 * to a SortBookTitleHandler. The handler updates status, highlight and toasts and reports to the
 * SortBarListener. startSortBooksSync runs the same load on the caller's thread. mShelfID stays -1
 * until setShelfID is called, and both the load and the saved order depend on it.
 */
package jp.telbevo.reader.shelf.bar;

import app.storage.ReaderModel;
import app.storage.BookApi;
import app.storage.BookDatabase;
import app.storage.SortOrder;
import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import app.error.ApiException;
import app.error.DatabaseException;

import app.display.DeviceUtil;
import app.display.Logger2;

import app.prefs.SortSettings;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleModelSmallCache;
import jp.telbevo.reader.shelf.BSFragment;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.SearchFragment;
import jp.telbevo.reader.shelf.ShelfInfo;

import toast.ui.ToastManager;

public class SortBarController
{
    final private static String LOG_TAG = "SortBarControl";
	/**
	 * Message.what codes sent by SortBookTitleThread; the handler treats any other value as
	 * SUCCESS.
	 */
	final private static int SUCCESS = 0;
	final private static int FAIL = 1;
	final private static int CANCEL = 2;
	


	/**
	 * Read by setShelfID and sortBookList for shelf id -1 only, to choose which SortSettings field
	 * is read and written.
	 */
	public enum EXT_MODE
	{
		EXT_NONE,
		EXT_SEARCH,
		EXT_ADD_BOOKS,
	}
	
	public enum VIEW_MODE
	{
		MODE_THUMBNAIL,
		MODE_LIST,
	}

	static public enum SORT_STATUS
	{
		STAT_NONE,
		STAT_SORTING,
		STAT_CANCEL,
		STAT_FAILED,
		STAT_SUCCESS,
	}
	
	private final String mToastId = "SortBarController";
    /**
     * Changed only by the UI-thread paths (tap, startSortBooks, cancel, handler). STAT_SORTING
     * together with isButtonAction is what blocks a new sort.
     */
    private SORT_STATUS mStatus = SORT_STATUS.STAT_NONE;
    private SortBarController mSortBar = null;
	/**
	 * The background thread clears and refills this list under its own lock. The same instance is
	 * passed to onNotifySortComplete and returned by startSortBooksSync, so a later sort
	 * overwrites what callers hold.
	 */
	private ArrayList<BookTitleModelSmall> mBooks = null;
	private BookTitleModelSmallCache mBooksCache = new BookTitleModelSmallCache();
	/**
	 * Store search results, refilled only by the store branch of sortBookList; setPageNo(true)
	 * reads its size to decide whether another page exists.
	 */
	private ArrayList<BookTitleModel> mStoreBooks = null;
	private BookDatabase mShelfInstance = null;
	private ShelfInfo mShelfInfo = null;
    private SortBarListener mEventListener = null;
    private Activity mActivity = null;
    private SortBarView mSortView = null;
    private ArrayList<String> mSearchKey = null;
    /**
     * mPageNo is the store page to request next, starting at 1. mLastPageNo is the page last
     * requested, with 0 meaning none, so a page equal to it is not fetched again.
     */
    private int mPageNo = 1;
    private int mLastPageNo = 0;
    private VIEW_MODE mViewMode = VIEW_MODE.MODE_LIST;
    private int mShelfID = -1;
    private SortBookTitleThread mSortBookTitleThread = null;
    private SortBookTitleHandler mSortBookTitleHandler = null;
    /**
     * Page size for store search: a result of exactly this many titles means more may follow.
     */
    public final int GET_PAGE_MAX_VOL = 20;
    /**
     * Cleared after a network error dialog is posted for page 2 or later, and set again when page
     * 1 is loaded or the device is online while it is cleared.
     */
    private boolean isShowErrorDialog = true;
    /**
     * Button id of the last committed order. A tap on this id is ignored, and a failed or
     * cancelled tap restores the highlight to it.
     */
    private int mCurrentID = R.id.title_button;
    /**
     * Created for each store search request and read by the handler after success; it is cleared
     * once its ready flag has been handled.
     */
    private ReaderModel mRequestContext = null;
    /**
     * True while the running sort was started by a button tap; isSorting and the choice of toast
     * text depend on it.
     */
    private boolean isButtonAction = false;
    private boolean isToastShow = false;
    /**
     * One-shot flag: showSortMessage shows a toast only while it is set and clears it on use.
     */
    private boolean isMessage = false;
    private jp.telbevo.reader.shelf.bar.SortBarController.EXT_MODE mExtMode = EXT_MODE.EXT_NONE;
    /**
     * Builds the bar view, wires one click listener per sort button and starts the bar hidden.
     * When parent is null the view is not attached, so the caller must add getSortView itself.
     */
    public SortBarController( Activity activity, ViewGroup parent )
    {
    	mActivity = activity;

	    mShelfInstance = BookDatabase.getInstance();
	    mShelfInfo = ShelfInfo.getInstance();
            
		mBooks = new ArrayList<BookTitleModelSmall>();
		mStoreBooks = new ArrayList<BookTitleModel>();
        
        mSortView = new SortBarView(mActivity);

        mSortView.setTitleButtonEvent(new SortTitleControl());
        mSortView.setAuthorButtonEvent(new SortAuthorControl());
        mSortView.setPurchaseButtonEvent(new SortPurchaseControl());
        mSortView.setGenreButtonEvent(new SortGenreControl());
        mSortView.setShelfButtonEvent(new SortShelfControl());
        mSortView.setDateButtonEvent(new SortDateControl());
        mSortView.setSizeButtonEvent(new SortSizeControl());
        mSortView.setReadingButtonEvent(new SortReadingControl());
        mSortView.setDLSizeButtonEvent(new SortDlSizeControl());
        mSortView.setDlStartDateButtonEvent(new SortDlStartDateControl());
        mSortView.setRelationButtonEvent(new SortRelationControl());
        mSortView.setSalesButtonEvent(new SortPopularControl());
        mSortView.setNewButtonEvent(new SortNewControl());
        mSortView.setLastDtOpenEvent(new SortLastDtOpenControl());
        setBarVisible(false);
        // Passed to every listener callback as the controller.
        mSortBar = this;

        if(parent != null)
        {
            parent.addView(mSortView);
        }
    }
    
    /**
     * isMessage is set before halting, so the CANCEL posted by halt shows its toast only when
     * isShow is true. Status becomes STAT_CANCEL at once, even with no thread running, and that
     * makes isSorting false so a new sort can start.
     */
    public void cancel(boolean isShow)
    {
        isMessage = isShow;
        if (mSortBookTitleThread != null)
        {
			try
			{
				mSortBookTitleThread.halt();
			}
			catch( InterruptedException e )
			{
        		Logger2.logError();
			}
        }
        mStatus = SORT_STATUS.STAT_CANCEL;
    }
    
    public int getCurrentID()
    {
        return mCurrentID;
    }

    public int getLastPageNo()
    {
        return mLastPageNo;
    }
    
    public int getPageNo()
    {
        return mPageNo;
    }
    
    /**
     * Maps a sort button id to its order; an unknown id gives ORDER_BY_TITLE_KANA, the same as the
     * title button.
     */
    public SortOrder getSortOrderByID( int viewId )
    {
        SortOrder order = SortOrder.ORDER_BY_TITLE_KANA;

        switch( viewId )
        {
	        case R.id.title_button:
	            order = SortOrder.ORDER_BY_TITLE_KANA;
	            break;
	            
	        case R.id.author_button:
	            order = SortOrder.ORDER_BY_AUTHOR_NAME_KANA;
	            break;
	
	        case R.id.purchase_button:
	            order = SortOrder.ORDER_BY_PURCHASE_DATE;
	            break;
	
	        case R.id.genre_button:
	            order = SortOrder.ORDER_BY_GENRE;
	            break;
	
	        case R.id.shelf_button:
	            order = SortOrder.ORDER_BY_SHELF;
	            break;
	
	        case R.id.date_button:
	            order = SortOrder.ORDER_BY_KEEP_DATE;
	            break;
	
	        case R.id.size_button:
	            order = SortOrder.ORDER_BY_DL_SIZE;
	            break;
	
	        case R.id.reading_button:
	            order = SortOrder.ORDER_BY_READING_DATE;
	            break;
	
	        case R.id.dl_size_button:
	            order = SortOrder.ORDER_BY_DOWNLOADED_SIZE;
	            break;
	            
	        case R.id.dl_startdate_button:
	            order = SortOrder.ORDER_BY_DL_START_DATE;
	            break;
	            
            case R.id.relation_button:
	            order = SortOrder.ORDER_BY_RELATION;
	            break;
	            
            case R.id.sales_button:
	            order = SortOrder.ORDER_BY_SALES;
	            break;
	            
            case R.id.new_button:
	            order = SortOrder.ORDER_BY_NEW;
	            break;
	            
            case R.id.last_dt_open_button:
	            order = SortOrder.ORDER_BY_LAST_DT_OPEN;
	            break;
	            	        	
	        default:
	            break;
        }

        return order;
    }
    
    public SortBarView getSortView()
    {
        return mSortView;
    }
    
    /**
     * Never returns null. It hands out the same list that the store branch refills, so its
     * contents change on the next store search.
     */
    public ArrayList<BookTitleModel> getStoreBooks()
    {
    	if(mStoreBooks == null)
    	{
    		mStoreBooks = new ArrayList<BookTitleModel>();
    	}
        return mStoreBooks;
    }

    public boolean isBarVisible()
    {
        return (mSortView.getVisibility() == View.VISIBLE);
    }

    /**
     * True for any running sort, including one started by startSortBooks. isSorting below also
     * needs a button tap, so only tap-started sorts block new ones.
     */
    public boolean isSearching()
    {
        return (mStatus == SORT_STATUS.STAT_SORTING);
    }
    
    public boolean isSorting()
    {
        return ((mStatus == SORT_STATUS.STAT_SORTING) && (isButtonAction == true));
    }
    
    public void setBarVisible( boolean show )
    {
        if(show)
        {
        	mSortView.setVisibility(View.VISIBLE);
        }
        else
        {
        	mSortView.setVisibility(View.GONE);
        }
    }

    public void setEventListener( SortBarListener listener )
    {
        mEventListener = listener;
    }

    public void setExtMode(jp.telbevo.reader.shelf.bar.SortBarController.EXT_MODE mode)
    {
        mExtMode  = mode;
    }
    
    /**
     * With true it advances one page, but only when the last store result filled a whole page: 20
     * titles move page 1 to 2, while 13 titles leave it at 1. With false it resets to page 1 and
     * forgets the last requested page, so page 1 is fetched again.
     */
    public void setPageNo(boolean isPlusPageNo)
    {
    	if (isPlusPageNo)
    	{
			if ((mStoreBooks != null) && (mStoreBooks.size() == GET_PAGE_MAX_VOL))
			{
    			mPageNo++;
			}
    	}
    	else
    	{
        	mLastPageNo = 0;
        	mPageNo = 1;
    	}
    }
    
    public void setSearchKeys( ArrayList<String> keys )
    {
        mSearchKey = keys;
    }
    
    /**
     * Restores the saved order for the shelf, picks the bar type, replaces any order that bar
     * lacks, then highlights the result. Shelf ids -2, -1, -4 and 7 read their order from
     * SortSettings; other shelves read it from their database row. If that read throws,
     * ORDER_BY_PURCHASE_DATE stays. For id -1 with EXT_NONE no setting is read at all.
     */
    public void setShelfID( int shelfID )
    {
        if(mSortView == null)
        {
        	return;
        }
        
        mShelfID = shelfID;
        SortOrder order = SortOrder.ORDER_BY_PURCHASE_DATE;
        // Restore the last sort order saved for this shelf
        switch(mShelfID)
        {
            case -2:
                order = getSortOrderEnum(SortSettings.getInstance().bookmarkShelfSort);
                break;

            case -1:
            	// For id -1 the setting depends on the ext mode and, in search mode, on the active
            	// search tab; this matches where sortBookList saves it.
            	EXT_MODE mode = mExtMode;
            	if(mode == EXT_MODE.EXT_ADD_BOOKS)
            	{
           			order = getSortOrderEnum(SortSettings.getInstance().addBooksSort);
            	}
            	else if(mode == EXT_MODE.EXT_SEARCH)
            	{
            		if(getActiveTab() == SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_STORE)
            		{
            			order = getSortOrderEnum(SortSettings.getInstance().searchStoreSort);
            		}
            		else
            		{
            			order = getSortOrderEnum(SortSettings.getInstance().searchShelfSort);
            		}
            	}
            	break;
            case -4:
            	order = getSortOrderEnum(SortSettings.getInstance().downloadedBooksSort);
                break;
            case 7:
            	order = getSortOrderEnum(SortSettings.getInstance().unpurchasedSequelSort);
                break;
            default:
            	try
            	{
           			order = getSortOrderEnum(mShelfInstance.getShelfModel(mShelfID).getSort());
				}
            	catch (DatabaseException e)
            	{
	                Logger2.logError();
				}
                break;
        }
        
        SortBarView.SORT_BAR_TYPE type = SortBarView.SORT_BAR_TYPE.SORT_TYPE_ALL;
        // Fall back to the shelf's default order when the saved one is not offered on its bar
        if (mShelfID == mShelfInfo.getKeepShelfId())
        {
            // The keep and sample shelf ids are checked before the fixed ids. On the keep bar, any
            // order other than title, author or genre becomes ORDER_BY_KEEP_DATE: a saved 10
            // (ORDER_BY_DL_SIZE), for example, shows the date button.
            type = SortBarView.SORT_BAR_TYPE.SORT_TYPE_KEEP;
            if ( !((order == SortOrder.ORDER_BY_TITLE_KANA) || 
            	   (order == SortOrder.ORDER_BY_AUTHOR_NAME_KANA) ||
            	   (order == SortOrder.ORDER_BY_GENRE)) )
            {
		    	if(order != SortOrder.ORDER_BY_KEEP_DATE)
		    	{
			    	order = SortOrder.ORDER_BY_KEEP_DATE;
		    	}
            }
        }
        else if (mShelfID == mShelfInfo.getSampleShelfId())
        {
            type = SortBarView.SORT_BAR_TYPE.SORT_TYPE_SAMPLE;
            if ( !((order == SortOrder.ORDER_BY_TITLE_KANA)
            	|| (order == SortOrder.ORDER_BY_AUTHOR_NAME_KANA)
            	|| (order == SortOrder.ORDER_BY_DL_SIZE)
            	|| (order == SortOrder.ORDER_BY_GENRE)) )
            {
            	order = SortOrder.ORDER_BY_TITLE_KANA;
            }
        }
        else if(mShelfID == -1)
        {
            if (getActiveTab() == SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_STORE)
            {
                type = SortBarView.SORT_BAR_TYPE.SORT_TYPE_STORE;
                if(!((order == SortOrder.ORDER_BY_RELATION)	|| 
                	 (order == SortOrder.ORDER_BY_SALES)		|| 
                	 (order == SortOrder.ORDER_BY_NEW)			))
                {
                    order = SortOrder.ORDER_BY_RELATION;
                }
            }
            else
            {
                type = SortBarView.SORT_BAR_TYPE.SORT_TYPE_SEARCH;
                if ( !(	((order == SortOrder.ORDER_BY_TITLE_KANA) 			||
                		(order == SortOrder.ORDER_BY_AUTHOR_NAME_KANA)		) || 
                	   	((order == SortOrder.ORDER_BY_PURCHASE_DATE) 		||
                		(order == SortOrder.ORDER_BY_DL_SIZE) 				||
                		(order == SortOrder.ORDER_BY_SHELF)	    			)) )

                {
                    order = SortOrder.ORDER_BY_PURCHASE_DATE;
                }
            }
        }
        else if(mShelfID == -4)
        {
            type = SortBarView.SORT_BAR_TYPE.SORT_TYPE_DOWNLOADED;
            if( ! ((order == SortOrder.ORDER_BY_DOWNLOADED_SIZE) || (order == SortOrder.ORDER_BY_DL_START_DATE)) )
            {
                    order = SortOrder.ORDER_BY_DL_START_DATE;
            }
        }
        else if(mShelfID == 7)
        {
        	type = SortBarView.SORT_BAR_TYPE.SORT_TYPE_UNPURCHASED_SEQUEL;
        	// Keeps last opened, title and author; any other order becomes ORDER_BY_LAST_DT_OPEN.
        	if( ! ((order == SortOrder.ORDER_BY_LAST_DT_OPEN|| (order == SortOrder.ORDER_BY_TITLE_KANA) || (order == SortOrder.ORDER_BY_AUTHOR_NAME_KANA)) ))
        	{
        		order = SortOrder.ORDER_BY_LAST_DT_OPEN;
        	}
        }
        else if(mShelfID == -2)
        {
            type = SortBarView.SORT_BAR_TYPE.SORT_TYPE_BOOKMARK;
        	if(!(	((order == SortOrder.ORDER_BY_TITLE_KANA) 			|| 
        			 (order == SortOrder.ORDER_BY_AUTHOR_NAME_KANA)		) || 
					(	((order == SortOrder.ORDER_BY_PURCHASE_DATE)	||
						(order == SortOrder.ORDER_BY_SHELF)	)	) ) )
            {
                    order = SortOrder.ORDER_BY_PURCHASE_DATE;
            }
        }
        else if(mShelfID == mShelfInfo.getFreeReadingShelfId())
        {
            type = SortBarView.SORT_BAR_TYPE.SORT_TYPE_FREE_HISTORY;
            if( ! ((order == SortOrder.ORDER_BY_TITLE_KANA) || (order == SortOrder.ORDER_BY_AUTHOR_NAME_KANA) ||(order == SortOrder.ORDER_BY_READING_DATE)) )

            {
                    order = SortOrder.ORDER_BY_READING_DATE;
            }
        }
        else
        {
            // Any other shelf gets the full bar. Title, author, purchase date, size and genre are
            // kept; anything else becomes purchase date.
            type = SortBarView.SORT_BAR_TYPE.SORT_TYPE_SHELF;
            if ( !(	((order == SortOrder.ORDER_BY_TITLE_KANA) 			||
        			 (order == SortOrder.ORDER_BY_AUTHOR_NAME_KANA)		) || 
			 	   	((order == SortOrder.ORDER_BY_PURCHASE_DATE) 		||
			 		 (order == SortOrder.ORDER_BY_DL_SIZE)				||
			 		 (order == SortOrder.ORDER_BY_GENRE)	    		)) )
            {
                    order = SortOrder.ORDER_BY_PURCHASE_DATE;
            }
        }
        // Highlighting also records the selected id in mCurrentID, so a later tap on that button
        // is ignored until another order is committed.
        mSortView.changeSortBarType( type );
        setSortBarHighLight(order);
     }

    
    public void setSortMessageShow(boolean flag)
    {
        isMessage = flag;
    }
    
    /**
     * When isMessage is unset nothing is shown. A SUCCESS then still ends the button action, but
     * FAILED and CANCEL leave isButtonAction unchanged. When isMessage is set it is consumed, and
     * any sorting toast still shown under mToastId is hidden first so the outcome toast replaces
     * it.
     */
    public void showSortMessage(SORT_STATUS status)
    {
        if(!isMessage)
        {
        	if(status == SORT_STATUS.STAT_SUCCESS)
        	{
        		isButtonAction = false;
        	}
            return;
        }
        isMessage = false;
        
        if(isToastShow)
        {
        	ToastManager.getInstance().hide(mToastId);
        	isToastShow = false;
        }
        
        switch(status)
        {
			// Failed and cancelled sorts show the same two-second texts; the text depends on
			// whether a button started the sort.
			case STAT_FAILED:
			    if (isButtonAction)
				{
	                ToastManager.getInstance().showDuration(mActivity.getString(R.string.CLOUD_CATEGORY_ERR), false, 2000);
	            }
	            else
	            {
	                ToastManager.getInstance().showDuration(mActivity.getString(R.string.CLOUD_CATEGORY_DATA_ERR), false, 2000);
	            }
			    break;
		        
			case STAT_CANCEL:
	            if (isButtonAction)
	            {
	                ToastManager.getInstance().showDuration(mActivity.getString(R.string.CLOUD_CATEGORY_ERR), false, 2000);
	            }
	            else
	            {
	                ToastManager.getInstance().showDuration(mActivity.getString(R.string.CLOUD_CATEGORY_DATA_ERR), false, 2000);
	            }
		        break;
		        
			// The sorting toast appears only inside a BSFragmentActivity, but isToastShow is set
			// either way, so the next call tries to hide it.
			case STAT_SORTING:
			    if (isButtonAction)
			    {
			    	if (mActivity instanceof BSFragmentActivity)
			    	{
                 ToastManager.getInstance().show(mActivity.getString(R.string.CLOUD_CATEGORY_SORTING), mToastId, ((BSFragmentActivity)mActivity).getShelfToastView());
                        }
                }
                else
                {
                    if (mActivity instanceof BSFragmentActivity)
                    {
				    ToastManager.getInstance().show(mActivity.getString(R.string.CLOUD_CATEGORY_DATASORT_MSG), mToastId, ((BSFragmentActivity)mActivity).getShelfToastView());
                    }
                }
                isToastShow = true;
                // The button action stays active while sorting is in progress
		        return;
		        
			default:
				break;
        }
        isButtonAction = false;
    }

    /**
     * Does nothing without a listener or while a tap-started sort runs. The sorting toast is
     * requested before the thread starts and before onNotifySortStart. isButtonAction is left
     * unchanged here, so this sort does not make isSorting true unless a tap had set it.
     */
    public void startSortBooks(VIEW_MODE viewMode)
    {
        if ((mEventListener != null) && (!isSorting()))
        {
            mStatus = SORT_STATUS.STAT_SORTING;
            mViewMode = viewMode;
            
            showSortMessage(mStatus);
            try
			{
            	startSortBookTitleThread(mViewMode);
			}
			catch( InterruptedException e )
			{
        		Logger2.logError();
			}

            mEventListener.onNotifySortStart(mSortBar);
        }
    }

    /**
     * Loads on the caller's thread and returns mBooks. It returns null when a tap-started sort is
     * running or the load fails. Unlike the threaded path it neither changes mStatus nor calls the
     * listener. Thumbnail mode swaps the selected button's order for ORDER_BY_USER_SETTING.
     */
    public ArrayList<BookTitleModelSmall> startSortBooksSync(VIEW_MODE viewMode)
    {
    	if (isSorting())
    	{
    		return null;
    	}
    	
		mViewMode = viewMode;
		SortOrder order = getSortOrderByID( mSortView.getSelected() );
		if(mViewMode ==VIEW_MODE.MODE_THUMBNAIL)
		{
			order = SortOrder.ORDER_BY_USER_SETTING;
		}
		
		if(sortBookList( mShelfID, mBooks, order, mSearchKey ) == false)
		{
			return null;
		}
		return mBooks;
    }
    
	/**
	 * Receives the outcome of a background sort. Messages reaching a handler that has since been
	 * replaced are ignored. Otherwise the thread reference is cleared first, so a later
	 * start or cancel does not act on the finished thread.
	 */
	public class SortBookTitleHandler extends Handler
	{
		@Override
		public void handleMessage( Message msg )
		{
			if (this != mSortBookTitleHandler)
			{
			    return;
			}
			clearSortBookTitleThread();
			if (msg == null)
			{
			    return;
			}
			
			// Without a listener the result is dropped, although the thread reference has already
			// been cleared above.
			if (mEventListener == null)
			{
			    return;
			}

			// Unknown codes fall into the same case as SUCCESS.
			switch( msg.what )
			{
				case SUCCESS:
				default:
					
					// A successful sort commits the selected button as the current order, so a
					// later failed tap returns to it.
					mCurrentID = mSortView.getSelected();
					mStatus = SORT_STATUS.STAT_SUCCESS;
					showSortMessage(mStatus);
					
					boolean bNotifyErrorMessage = false;
					// On page 2 or later the error dialog is posted once and then disabled until
					// page 1 is loaded or the device is online again.
					if (mPageNo >= 2)
					{
						bNotifyErrorMessage = true;
					}

					if (mRequestContext != null)
					{
						if (mRequestContext.ready)
						{
							// Lowers mLastPageNo so the same page can be requested again. For
							// example, after page 3 with the ready flag set, mLastPageNo drops
							// from 3 to 2 and a retry of page 3 goes through.
							if (mLastPageNo == mPageNo)
							{
								mLastPageNo = mPageNo - 1;
							}
							// The dialog is posted only inside a BSFragmentActivity with no dialog
							// showing and while isShowErrorDialog is set. Integer.parseInt throws
							// NumberFormatException if the error code is not a decimal number.
							if (  (mActivity instanceof BSFragmentActivity)
				            &&	  (!((BSFragmentActivity)mActivity).isShowingDialog())
				            &&	  (isShowErrorDialog))
							{
								if(bNotifyErrorMessage)
								{
	                            	disableShowErrorDialog();
								}
								((BSFragmentActivity)mActivity).postNetworkErrorDialog( Integer.parseInt(mRequestContext.response.getErrorCode()), mRequestContext.response.getErrorMessage(), null);
							}
							// Cleared whether or not a dialog was shown, so a later success does
							// not report the same response again.
							clearRequestContext();
						}
					}

					mEventListener.onNotifySortComplete(mSortBar, mBooks);
					break;
					
				case FAIL:
					// A failed tap restores the highlight of the last committed order; the same
					// happens for a cancel below.
					if (isButtonAction)
					{
						mSortView.setAllUnSelected();
						mSortView.setSelected(mCurrentID);
					}
					mStatus = SORT_STATUS.STAT_FAILED;
					showSortMessage(mStatus);
					mEventListener.onNotifySortFailed(mSortBar);
					break;
					
				case CANCEL:
					if (isButtonAction)
					{
						mSortView.setAllUnSelected();
						mSortView.setSelected(mCurrentID);
					}
					mStatus = SORT_STATUS.STAT_CANCEL;
					showSortMessage(mStatus);
					mEventListener.onNotifySortCancel(mSortBar);
					break;
			}
			
		}

	}
	
	/**
	 * Runs sortBookList once with the shelf, list, order and keys captured at creation, then posts
	 * one result message to its own handler. A later setShelfID therefore does not change the
	 * shelf a running thread loads.
	 */
	public class SortBookTitleThread extends Thread
	{
		private Handler mHandler;
		private int mShelf = -1;
		private ArrayList<BookTitleModelSmall> mBookTitle;
		private SortOrder mOrder = SortOrder.ORDER_BY_DB;
		private boolean isHalt = false;
		private ArrayList<String> mKey = null;

		public SortBookTitleThread( Handler handler, int shelf, ArrayList<BookTitleModelSmall> book, SortOrder order, ArrayList<String> key )
		{
			mHandler = handler;
			mShelf = shelf;
			mBookTitle = book;
			mOrder = order;
			mKey = key;
		}

		/**
		 * isHalt makes run skip its own message if halt came first, and the CANCEL sent here
		 * reaches the handler that was current when the thread was created.
		 */
		public void halt() throws InterruptedException
		{
			isHalt = true;
			interrupt();
			Message message = new Message();
			message.what = CANCEL;
			mHandler.sendMessage(message);
		}

		@Override
		public void run()
		{
			boolean res = sortBookList(mShelf, mBookTitle, mOrder, mKey);
			if(isHalt)
			{
				return;
			}
			Message message = new Message();
			if( res )
			{
				message.what = SUCCESS;
			}
			else
			{
				message.what = FAIL;
			}
			mHandler.sendMessage(message);
		}
	}


	/**
	 * Loads a shelf's books in the given order and, on success, saves that order for the shelf.
	 * Each branch replaces the list contents under the list's lock and clears mBooksCache with it.
	 * Returns false for a null list, a null query result or a DatabaseException. The early returns
	 * for a null query result skip the saving step.
	 */
	@SuppressWarnings("unchecked")
	private boolean sortBookList(int shelf, ArrayList<BookTitleModelSmall> bookTitleModelArrayList, SortOrder order, ArrayList<String> key)
	{
		boolean result = false;
		if( bookTitleModelArrayList != null )
		{
			try
			{
				ArrayList<BookTitleModelSmall> bookList = null;
				// Only the keep shelf passes the search keys to the shelf load.
				if (shelf == mShelfInfo.getKeepShelfId())
				{
					BookShelfModel shelfModel = mShelfInstance.loadBookShelf(getSortMode(order), order, key);
					synchronized (bookTitleModelArrayList)
					{
						bookTitleModelArrayList.clear();
						mBooksCache.clearBookTitleModelCache();
						bookTitleModelArrayList.addAll( shelfModel.getSmallBooks() );
					}
					result = true;
				}
				else if (shelf == mShelfInfo.getSampleShelfId())
				{
					BookShelfModel shelfModel = mShelfInstance.loadSampleShelfBooks(getSortMode(order), order);
					synchronized (bookTitleModelArrayList)
					{
						bookTitleModelArrayList.clear();
						mBooksCache.clearBookTitleModelCache();
						bookTitleModelArrayList.addAll( shelfModel.getSmallBooks() );
					}
					result = true;
				}
				else if(shelf == -2)
				{
					bookList = mShelfInstance.getShelfBooks(getSortMode(order), order);
					if(bookList == null)
					{
						return false;
					}
					synchronized (bookTitleModelArrayList)
					{
						bookTitleModelArrayList.clear();
						mBooksCache.clearBookTitleModelCache();
						bookTitleModelArrayList.addAll(bookList);
					}
					result = true;
				}
				else if(shelf != -1)
				{
					BookShelfModel shelfModel = null;
					if (shelf == 6)
					{
						// Shelf 6 always loads by reading date, whatever the bar chose, and that
						// order is what is saved below.
						order = SortOrder.ORDER_BY_READING_DATE;
						shelfModel = mShelfInstance.loadShelfBooks(shelf, order, getSortMode(order));
						synchronized (bookTitleModelArrayList)
						{
							bookTitleModelArrayList.clear();
							mBooksCache.clearBookTitleModelCache();
							bookTitleModelArrayList.addAll(shelfModel.getSmallBooks());
						}
						result = true;
					}
					else if(shelf == mShelfInfo.getRecommendShelfId())
					{
						// The recommend shelf likewise ignores the chosen order and saves
						// ORDER_BY_RECOMMEND.
						order = SortOrder.ORDER_BY_RECOMMEND;
						shelfModel = mShelfInstance.loadShelfBooks( shelf, order, getSortMode(order));

						synchronized (bookTitleModelArrayList)
						{
							bookTitleModelArrayList.clear();
							mBooksCache.clearBookTitleModelCache();
							// The recommend shelf shows at most 10 titles
							if(shelfModel.getSmallBooks().size() > 10)
							{
								for (int i=0; i<10; i++)
								{
									bookTitleModelArrayList.add( shelfModel.getSmallBooks().get(i) );
								}
							}
							else
							{
								bookTitleModelArrayList.addAll( shelfModel.getSmallBooks() );
							}
						}

						result = true;
					}
					else if	(shelf == -3)
					{
						// These two branches fill the list through the activity. result is true
						// even when the activity is not a BSFragmentActivity and the list is left
						// untouched.
						if (mActivity instanceof BSFragmentActivity)
						{
							((BSFragmentActivity)mActivity).getRecents(bookTitleModelArrayList, true);
						}
						result = true;
					}
					else if(shelf == 7)
					{
						if (mActivity instanceof BSFragmentActivity)
						{
							((BSFragmentActivity)mActivity).getUnPurchasedSequel(bookTitleModelArrayList, order);
						}
						result = true;
					}
					else if(shelf == -4)
					{
						int sortMode = getSortMode(order);
						// Queries on the shared database instance run under its lock here and in
						// the search branch.
						synchronized (mShelfInstance)
						{
							bookList = mShelfInstance.queryShelfTitles(order, sortMode, key, true, false, 0);
						}
						if(bookList == null)
						{
							return false;
						}
						synchronized (bookTitleModelArrayList)
						{
							bookTitleModelArrayList.clear();
							mBooksCache.clearBookTitleModelCache();
							bookTitleModelArrayList.addAll(bookList);
						}
						result = true;
					}
					else
					{
						// Thumbnail mode passes sort mode 1 whatever the order.
						if (mViewMode == VIEW_MODE.MODE_THUMBNAIL)
						{
							shelfModel = mShelfInstance.loadShelfBooks(shelf, order, 1);
						}
						else
						{
							shelfModel = mShelfInstance.loadShelfBooks(shelf, order, getSortMode(order));
						}

						synchronized (bookTitleModelArrayList)
						{
							bookTitleModelArrayList.clear();
							mBooksCache.clearBookTitleModelCache();
							bookTitleModelArrayList.addAll( shelfModel.getSmallBooks() );
						}
						result = true;
					}
				}
				else if(getActiveTab() != SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_STORE)
				{
					// Shelf id -1 reads local titles unless the store tab is active. getActiveTab
					// returns the store tab when no SearchFragment is showing, so that case also
					// goes to the store branch.
					int sortMode = getSortMode(order);
					synchronized (mShelfInstance)
					{
						result = true;
						bookList = mShelfInstance.queryShelfTitles(order, sortMode, key, true, true, 0);
					}
					if(bookList == null)
					{
						return false;
					}
					synchronized (bookTitleModelArrayList)
					{
						bookTitleModelArrayList.clear();
						mBooksCache.clearBookTitleModelCache();
						bookTitleModelArrayList.addAll(bookList);
					}
				}
				else
				{
					// Store branch: results go to mStoreBooks, not to the passed list, and result
					// is true even when nothing was fetched.
					mRequestContext = new ReaderModel();
					mRequestContext.pageIndex = ApiHttpClient.DEFAULT_TIMEOUT_MS;
					
					{
						ArrayList<BookTitleModel> books = new ArrayList<BookTitleModel>();

						// Re-enables the error dialog for page 1, or when the device is online
						// while the dialog is disabled.
						if( (DeviceUtil.isOnline(mActivity) && (!isShowErrorDialog ) )
						||	mPageNo == 1)
						{
							isShowErrorDialog = true;
						}
						// With null or empty keys nothing is fetched. The same holds when the page
						// equals mLastPageNo. In both cases books stays empty, so mStoreBooks is
						// emptied below.
						if ((key != null) && (!key.isEmpty()))
						{
							// Each store page is requested only once
							if (mLastPageNo != mPageNo)
							{
								mLastPageNo = mPageNo;
								try
								{
									books = BookApi.getInstance().searchBookTitles(mRequestContext, key, order, mPageNo);
								}
								catch (Exception e)
								{
									// searchBookTitles throws ApiException (undeclared) when the
									// server refuses the request: the store list is then empty.
									if (!(e instanceof ApiException))
									{
										throw e;
									}
									Logger2.logException(e);
								}
							}
						}
		                // A null result is treated as an empty list, so the clear-and-add below
		                // still runs.
		                if(books == null)
		                {
		                	books = new ArrayList<BookTitleModel>();
		                }
						// Locked because getStoreBooks hands out this same list.
						synchronized (mStoreBooks)
						{
							mStoreBooks.clear();
							mStoreBooks.addAll(books);
						}
					}
					result = true;
				}
				
				// Remember the chosen sort order
				if(shelf == -4)
				{
					// Each saved order is written both to the SortSettings field that setShelfID
					// reads and to the preference store, which is then committed.
					SortSettings.getInstance().downloadedBooksSort = getSortOrderInt(order);
					PreferenceManager2.getInstance().putInt("sort_downloaded_books", SortSettings.getInstance().downloadedBooksSort, PreferenceKey.SORT_SHELF_PREFERNCE);
					PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SORT_SHELF_PREFERNCE);
				}
				else if(shelf == 7)
				{
					SortSettings.getInstance().unpurchasedSequelSort = getSortOrderInt(order);
					PreferenceManager2.getInstance().putInt("sort_unpurchased_sequel_books", SortSettings.getInstance().unpurchasedSequelSort, PreferenceKey.SORT_SHELF_PREFERNCE);
					PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SORT_SHELF_PREFERNCE);
				}
				else if (shelf == -2)
				{
					SortSettings.getInstance().bookmarkShelfSort  = getSortOrderInt(order);
					PreferenceManager2.getInstance().putInt("sort_bookmark_shelf", SortSettings.getInstance().bookmarkShelfSort, PreferenceKey.SORT_SHELF_PREFERNCE);
					PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SORT_SHELF_PREFERNCE);
				}
				else if(shelf == -1)
				{
					EXT_MODE mode = mExtMode;
					if(mode == EXT_MODE.EXT_ADD_BOOKS)
					{
						SortSettings.getInstance().addBooksSort = getSortOrderInt(order);
						PreferenceManager2.getInstance().putInt("sort_add_books", SortSettings.getInstance().addBooksSort, PreferenceKey.SORT_SHELF_PREFERNCE);
						PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SORT_SHELF_PREFERNCE);
					}
					else if(mode == EXT_MODE.EXT_SEARCH)
					{
						if(getActiveTab() == SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_STORE)
						{
							SortSettings.getInstance().searchStoreSort = getSortOrderInt(order);
							PreferenceManager2.getInstance().putInt("sort_search_store", SortSettings.getInstance().searchStoreSort, PreferenceKey.SORT_SHELF_PREFERNCE);
							PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SORT_SHELF_PREFERNCE);
						}
						else
						{
							SortSettings.getInstance().searchShelfSort = getSortOrderInt(order);
							PreferenceManager2.getInstance().putInt("sort_search_shelf", SortSettings.getInstance().searchShelfSort, PreferenceKey.SORT_SHELF_PREFERNCE);
							PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SORT_SHELF_PREFERNCE);
						}
					}
				}
				else
				{
					// Other shelves keep their order in the database row that setShelfID reads
					// back through getShelfModel. An order with no number, such as
					// ORDER_BY_RECOMMEND, is stored as 1.
					BookShelfModel shelfModel = new BookShelfModel();
                    shelfModel.setId(shelf);
                    shelfModel.setSort(getSortOrderInt(order));
                    shelfModel.setSortMode(getSortMode(order));
                    BookDatabase.getInstance().updateShelfSort(shelfModel);
				}
			}
			catch( DatabaseException ex )
			{
				result = false;
        		Logger2.logError();
			}
		}
		return result;
	}

	/**
	 * Inverse of getSortOrderInt for the numbers that method produces. Any number without a case,
	 * such as 2 or 5, gives ORDER_BY_DB. No sort bar keeps ORDER_BY_DB, so setShelfID replaces it
	 * with that bar's fallback.
	 */
	private SortOrder getSortOrderEnum( int orderNum )
	{
		SortOrder order = SortOrder.ORDER_BY_DB;

		switch(orderNum)
		{
			case 3:
				order = SortOrder.ORDER_BY_TITLE_KANA;
				break;
	
			case 1:
				order = SortOrder.ORDER_BY_PURCHASE_DATE;
				break;
	
			case 7:
				order = SortOrder.ORDER_BY_GENRE;
				break;
	
			case 8:
				order = SortOrder.ORDER_BY_SHELF;
				break;
	
			case 4:
				order = SortOrder.ORDER_BY_AUTHOR_NAME_KANA;
				break;
	
			case 9:
				order = SortOrder.ORDER_BY_KEEP_DATE;
				break;
	
			case 10:
				order = SortOrder.ORDER_BY_DL_SIZE;
				break;
	
			case 11:
				order = SortOrder.ORDER_BY_READING_DATE;
				break;
	
			case 12:
				order = SortOrder.ORDER_BY_DOWNLOADED_SIZE;
				break;
	
			case 13:
				order = SortOrder.ORDER_BY_DL_START_DATE;
				break;
	
			case 14:
				order = SortOrder.ORDER_BY_RELATION;
	            break;
	
			case 15:
				order = SortOrder.ORDER_BY_SALES;
	            break;
	
			case 16:
				order = SortOrder.ORDER_BY_NEW;
	            break;
	            
			case 17:
				order = SortOrder.ORDER_BY_LAST_DT_OPEN;
	            break;
	            
			default:
				break;
		}
		return order;
	}

	/**
	 * An order without a case, such as ORDER_BY_DB or ORDER_BY_USER_SETTING, is saved as 1, which
	 * reads back as ORDER_BY_PURCHASE_DATE.
	 */
	private int getSortOrderInt(SortOrder orderEnum )
	{
		int order = 1;

		switch(orderEnum)
		{
			case ORDER_BY_TITLE_KANA:
				order = 3;
				break;
	
			case ORDER_BY_PURCHASE_DATE:
				order = 1;
				break;
	
			case ORDER_BY_GENRE:
				order = 7;
				break;
	
			case ORDER_BY_SHELF:
				order = 8;
				break;
	
			case ORDER_BY_AUTHOR_NAME_KANA:
				order = 4;
				break;
	
			case ORDER_BY_DL_SIZE:
				order = 10;
				break;
	
			case ORDER_BY_KEEP_DATE:
				order = 9;
				break;
	
			case ORDER_BY_READING_DATE:
				order = 11;
				break;

			case ORDER_BY_DOWNLOADED_SIZE:
				order = 12;
				break;

			case ORDER_BY_DL_START_DATE:
				order = 13;
				break;

			case ORDER_BY_RELATION:
				order = 14;
	            break;
	
			case ORDER_BY_SALES:
				order = 15;
	            break;
	
			case ORDER_BY_NEW:
				order = 16;
	            break;
	            
			case ORDER_BY_LAST_DT_OPEN:
				order = 17;
	            break;
	            
			default:
				break;
		}
		return order;
	}

	/**
	 * Returns SEARCH_STORE unless the current fragment of a BSFragmentActivity is a
	 * SearchFragment, in which case that fragment's tab is returned.
	 */
	private SearchFragment.ACTIVE_SEARCH_TAB getActiveTab()
	{
		SearchFragment.ACTIVE_SEARCH_TAB activeTab = SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_STORE;
		if(mActivity instanceof BSFragmentActivity)
		{
			BSFragment fragment = ((BSFragmentActivity)mActivity).getCurFragment();
			if(fragment instanceof SearchFragment)
			{
				activeTab = ((SearchFragment)fragment).getActiveTab();
			}
		}
		return activeTab;
	}
	
	// 0 groups books by category, 1 orders them by history
	private int getSortMode(SortOrder orderEnum )
	{
		int nodeType = 0;
		
		// ORDER_BY_DL_SIZE gives 1, but ORDER_BY_DOWNLOADED_SIZE, ORDER_BY_DL_START_DATE and the
		// store orders fall to the default 0.
		switch(orderEnum)
		{
			case ORDER_BY_TITLE_KANA:
			case ORDER_BY_AUTHOR_NAME_KANA:
			case ORDER_BY_GENRE:
			case ORDER_BY_SHELF:
				nodeType =  0;
				break;
				
		
			case ORDER_BY_PURCHASE_DATE:
			case ORDER_BY_KEEP_DATE:
			case ORDER_BY_READING_DATE:
			case ORDER_BY_DL_SIZE:
				nodeType =  1;
				break;
				
			default:
				nodeType =  0;
	            break;
		}
		return nodeType;
	}
	
	/**
	 * Drops any previous thread and handler before starting a new one. The old handler is no
	 * longer mSortBookTitleHandler, so its late messages are ignored. The order is read from the
	 * currently selected button, so callers must select it first.
	 */
	private void startSortBookTitleThread( VIEW_MODE viewMode ) throws InterruptedException
	{
		if(mSortBookTitleThread != null)
		{
			if(mSortBookTitleThread.isAlive())
			{
				// Unlike halt, interrupt sends no CANCEL, so a replaced sort produces no listener
				// callback.
				mSortBookTitleThread.interrupt();
			}
			mSortBookTitleThread = null;
			mSortBookTitleHandler = null;
		}

		SortOrder order = getSortOrderByID( mSortView.getSelected() );
		if (viewMode == VIEW_MODE.MODE_THUMBNAIL)
		{
			order = SortOrder.ORDER_BY_USER_SETTING;
		}
			
		mSortBookTitleHandler = new SortBookTitleHandler();
		mSortBookTitleThread = this.new SortBookTitleThread( mSortBookTitleHandler, mShelfID, mBooks, order, mSearchKey );
		mSortBookTitleThread.start();
	}
	
    /**
     * Selects the button for the order and records it as mCurrentID. An order with no button
     * selects the date button on the keep shelf and the purchase button elsewhere.
     */
    private void setSortBarHighLight(SortOrder orderEnum )
    {
		switch(orderEnum)
		{
			case ORDER_BY_TITLE_KANA:
		    	mSortView.setSelected(R.id.title_button);
				break;
	
			case ORDER_BY_AUTHOR_NAME_KANA:
		    	mSortView.setSelected(R.id.author_button);
				break;
	
			case ORDER_BY_PURCHASE_DATE:
		    	mSortView.setSelected(R.id.purchase_button);
				break;
	
			case ORDER_BY_GENRE:
		    	mSortView.setSelected(R.id.genre_button);
				break;
	
			case ORDER_BY_SHELF:
		    	mSortView.setSelected(R.id.shelf_button);
				break;
	
			case ORDER_BY_KEEP_DATE:
		    	mSortView.setSelected(R.id.date_button);
				break;

			case ORDER_BY_DL_SIZE:
	            mSortView.setSelected(R.id.size_button);
				break;
	
			case ORDER_BY_READING_DATE:
	            mSortView.setSelected(R.id.reading_button);
				break;
	
			case ORDER_BY_DOWNLOADED_SIZE:
	            mSortView.setSelected(R.id.dl_size_button);
				break;
	
			case ORDER_BY_DL_START_DATE:
	            mSortView.setSelected(R.id.dl_startdate_button);
				break;
	            
			case ORDER_BY_RELATION:
	            mSortView.setSelected(R.id.relation_button);
	            break;
	            
			case ORDER_BY_SALES:
	            mSortView.setSelected(R.id.sales_button);
	            break;
	            
			case ORDER_BY_NEW:
	            mSortView.setSelected(R.id.new_button);
	            break;
	            
			case ORDER_BY_LAST_DT_OPEN:
	            mSortView.setSelected(R.id.last_dt_open_button);
	            break;
	            
			default:
				if (mShelfID == mShelfInfo.getKeepShelfId())
				{
			        mSortView.setSelected(R.id.date_button);
				}
				else
				{
			        mSortView.setSelected(R.id.purchase_button);
			    }
				break;
		}
        mCurrentID = mSortView.getSelected();
    }

	public class SortTitleControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_TITLE_KANA);
		}
	}

	public class SortAuthorControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_AUTHOR_NAME_KANA);
		}
	}
	
	public class SortPurchaseControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_PURCHASE_DATE);
		}
	}
	
	public class SortGenreControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_GENRE);
		}
	}
	
	public class SortShelfControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_SHELF);
		}
	}
	
	public class SortDateControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_KEEP_DATE);
		}
	}
	
	public class SortSizeControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_DL_SIZE);
		}
	}
	
	public class SortReadingControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_READING_DATE);
		}
	}
	public class SortDlSizeControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_DOWNLOADED_SIZE);
		}
	}
	
	public class SortDlStartDateControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_DL_START_DATE);
		}
	}

	public class SortRelationControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_RELATION);
		}
	}
	
	public class SortPopularControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_SALES);
		}
	}
	
	public class SortNewControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_NEW);
		}
	}
	
	public class SortLastDtOpenControl implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			onSortBarClick(view, SortOrder.ORDER_BY_LAST_DT_OPEN);
		}
	}
	/**
	 * Ignores taps when there is no listener, while a tap-started sort runs, or on the current
	 * button. The page resets to 1, and the tapped button is selected before the thread starts,
	 * because startSortBookTitleThread takes the order from the selection.
	 */
	private void onSortBarClick(View v, SortOrder order)
	{
		if(mEventListener == null)
        {
            return;
        }
        
		if(isSorting())
    	{
            return;
    	}

		int viewId = v.getId();
       if (viewId == mCurrentID)
        {
            return;
        }

       setPageNo(false);

		// Setting both the status and the button action here makes isSorting true at once, so
		// further taps are dropped until the handler or cancel ends the sort.
		mStatus = SORT_STATUS.STAT_SORTING;
        mSortView.setAllUnSelected();
        mSortView.setSelected(viewId);
        v.setSelected(true);
        isButtonAction = true;

		try
        {
			startSortBookTitleThread( VIEW_MODE.MODE_LIST );
		}
		catch( InterruptedException e )
		{
    		Logger2.logError();
		}

        showSortMessage(mStatus);

		mEventListener.onNotifySortStart(mSortBar);
	}
	
	private void disableShowErrorDialog()
	{
		isShowErrorDialog = false;
	}
	
	/**
	 * Called by the current handler before it acts on a result, so a later cancel finds no thread
	 * to halt.
	 */
	private void clearSortBookTitleThread()
    {
		mSortBookTitleThread = null;
    }

	private void clearRequestContext()
	{
		mRequestContext = null;
	}
}
