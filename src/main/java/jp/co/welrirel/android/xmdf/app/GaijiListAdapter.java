/*
 * Builds the rows of a search-result list, where each row is a GaijiView with a red title line and
 * a black short-explanation line. In the text, a 0xFFFF marker means the next char is a gaiji
 * code: the static setView splits the text into TextViews around ImageViews whose pixels come from
 * SearchListView. Rows are kept in one of two parallel stores, arrays with a HashMap view cache,
 * or lists with a null-padded view list; setIsItemDeletableMode copies data between them and
 * delete forces the list store. The static builder and flags in setView are shared by every call,
 * so calls must not overlap.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.SearchListView;

/**
 * 画面推奨サンプル<br>
 *<br>
 *   表示専用のアダプタとして、外字表示を可能とする<br>
 *   したもの<br>
 *   (内部にGaijiViewクラスを実装)<br>
 *<br>
 */

public class GaijiListAdapter extends BaseAdapter implements Filterable{

    /**
     * item取得時を想定した外字文字の変換する旨の値をモードとして設定<br>
     * デフォルト＝＞item取得時に変換しない<br>
     * 元の文字列のオブジェクトを返却<br>
     */
    public static final byte GET_ITEM_MODE_ORIGINAL_STRING = 0;

    /**
     * item取得時を想定した外字文字の変換する旨の値をモードとして設定<br>
     * 外字文字を削除<br>
     * 　(内部のオブジェクト自体は変更しない)<br>
     */
    public static final byte GET_ITEM_MODE_NO_GAIJI_STRING = 1;

    /**
     * item取得時を想定した外字文字の変換する旨の値をモードとして設定<br>
     * 外字文字が含まれた場合は空文字とする<br>
     * 　(内部のオブジェクト自体は変更しない)<br>
     */
    public static final byte GET_ITEM_MODE_ORIGINAL_STRING_IF_NO_GAIJI = 2;

    /**
     * item取得時を想定した外字文字の変換する旨の値をモードとして設定<br>
     * 設定時に設定されたオブジェクトを返却<br>
     */
    public static final byte GET_ITEM_MODE_SET_ITEM = 3;

    /**
     * 既定のフィルタ動作<br>
     * 絞込み処理を何も実行しない<br>
     */
    private Filter mFilter = new Filter() {
        // Reports only the current item count with no values, and publishResults does nothing, so
        // filtering never changes what the list shows.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            int size = getCount();
            results.count = size;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults result) {
        }
    };

    /**
     * 外字置換文字
     */
    public final static char GAIZI_CODE = (char) 0xFFFF;

    /**
     * Row text while not in deletable mode; the constructor never leaves it null.
     */
    private String[] mResultStringArray = null;
    /**
     * Row text in deletable mode, kept index-aligned with mFlowIdList, mBlockIdList and mViewList.
     */
    private ArrayList<String> mResultStringList = new ArrayList<String>();
    private Context mContext = null;

    /**
     * Used both as the TextView text size and, through FontInfoDef.FloatToInt, as the pixel height
     * of gaiji bitmaps.
     */
    private float mCharSize = -1;

    /**
     * コンテンツ名
     */
    private String mContentsName=null;

    private long[] mFlowIdArray = null;
    private ArrayList<Long> mFlowIdList = new ArrayList<Long>();

    private int[] mBlockIdArray = null;
    private ArrayList<Integer> mBlockIdList = new ArrayList<Integer>();

    /**
     * Row-view cache in normal mode, keyed by position; a missing key means the view is not built
     * yet.
     */
    private HashMap<Integer, GaijiView> mViewMap = new HashMap<Integer, GaijiView>();
    /**
     * Row-view cache in deletable mode; a null entry is a padded slot with no view yet, and
     * removing an entry shifts later views down with their rows.
     */
    private ArrayList<GaijiView> mViewList = new ArrayList<GaijiView>();

    /**
     * When true, new rows are built in fast mode and getView does not upgrade cached rows through
     * reloadDetail.
     */
    private boolean mIsSimpleCreate = false;

    /**
     * One bookmark shared by every explanation lookup of this adapter; each lookup overwrites its
     * flow, block and contents name.
     */
    private BookMark mBookMark = new BookMark();

    private SearchListView mSearchListView = null;

    /**
     * If set, new GaijiViews use it for both of their rows; rows built earlier keep their old
     * params.
     */
    private LinearLayout.LayoutParams mViewLayout = null;

    /**
     * リスト編集可否<br>
     * ture   => リスト編集可能
     * false  => リスト編集不可
     */
    private boolean mIsItemDeletableMode = false;

    private byte mGetItemMode = GET_ITEM_MODE_ORIGINAL_STRING;

    /**
     * Returned by getItem for every valid position when the mode is GET_ITEM_MODE_SET_ITEM.
     */
    private Object mGetItemObject = null;

    /**
     * Gets the exceptions caught in getCount, getItem and getView.
     */
    private XmdfUIBase.OnXmdfExceptionListener mOnXmdfExceptionListener = null;

    // contextが例外リスナを実装していれば、それを例外リスナとして使用する
    public GaijiListAdapter(Context context,
            SearchListView searchListView, String[] resultStringArray,
            float charSize, String contentsName, long[] flowIdArray, int[] blockIdArray){
    	// Delegates with a null listener, then uses the context as the listener when it implements
    	// the interface.
    	this(context, searchListView, resultStringArray, charSize, contentsName,
    			flowIdArray, blockIdArray, null);
    	if ( context instanceof XmdfUIBase.OnXmdfExceptionListener) {
    		mOnXmdfExceptionListener= (XmdfUIBase.OnXmdfExceptionListener)context;
    	}
    }

    /**
     * Static scratch for setView: the pixel array of the glyph being drawn.
     */
    private static int[] mColor = null;
    /**
     * True right after a marker has been read, so the next char is taken as a gaiji code.
     */
    private static boolean mGaiziFlg = false;
    /**
     * Reused for glyph ImageViews and rebuilt only when a bitmap's width differs from the cached
     * width.
     */
    private static LinearLayout.LayoutParams mGaiziLayout = null;
    private static LinearLayout.LayoutParams mTextLayout = null;

    /**
     * Set when a gaiji code was skipped rather than drawn; setView returns it.
     */
    private static boolean mIsOmitGaizi = false;

    private static int mWidth;

    /**
     * Collects plain text between gaiji so each run becomes one TextView.
     */
    private static StringBuilder mStrBuilder = new StringBuilder();
        
    // 同義語を表示する場合のフォントサイズ
    private static final int SIMPLE_MEAN_FONT_SIZE = 16;

    /**
     * Text of the explanation row in fast mode, shown until reloadDetail loads the real
     * explanation.
     */
    private static final String SIMPLE_MEAN = "";
    
    /**
     * 同義語取得
     *
     * @param bMark ブックマーククラスのOB
     * @param searchListView 取得を行うためのOB
     * @param flowId フローID
     * @param blockNo ブロック番号
     * @param contentsName コンテンツ名
     * @return 同義語文字列
     */
    public static char[] loadSimpleExplanation(
            BookMark bMark,
            SearchListView searchListView, long flowId, int blockNo,
            String contentsName) {

        char[] result = null;

        // Only delegates; the lookup is done by getSimpleExplanation.
        result = getSimpleExplanation(bMark, searchListView, flowId, blockNo, contentsName);

        return result;
    }

    /**
     * 同義語取得<br>
     *<br>
     *     ブックマークにフロー、ブロック、コンテンツ名を設定し<br>
     *     SearchListViewから同義語を取得する<br>
     *<br>
     * @param bMark ブックマーククラスのOB<br>
     *              <br>
     *              フローや、ブロックを設定する<br>
     * @param searchListView Ｉ／Ｆでの取得を行うためのＯＢ<br>
     * @param flowId フローＩＤ<br>
     * @param blockNo ブロック番号<br>
     * @param contentsName コンテンツ名<br>
     * @return 同義語文字列<br>
     */
    private static char[] getSimpleExplanation(
            BookMark bMark,
            SearchListView searchListView, long flowId, int blockNo,
            String contentsName) {
        
        // Writes the row's location into the shared bookmark, then asks SearchListView for the
        // explanation text as chars.
        char[] result = null;

        // Ｆ系を設定
        bMark.setFlowID(flowId);
        bMark.setBlockNo(blockNo);
        bMark.setContentsName(contentsName);
        
        // I/F呼び出し
        result = searchListView
                .getSimpleExplanation(bMark)
                .toCharArray();
        
        return result;
    }

    /**
     * 外字判定<br>
     *<br>
     *    XMDF内の外字変換文字で外字を判定<br>
     * @param charList 判定する文字列<br>
     * @return true：外字判定<br>
     *        false：通常文字判定<br>
     */
    public static boolean isExistsGaiji(char[] charList) {
        // Stops at the first marker; {'a', 0xFFFF, 'x'} gives true, and an empty array gives
        // false.
        for (int i = 0; i < charList.length; i++) {
            if (charList[i] == GAIZI_CODE) {
                return true;
            }
        }
        return false;
    }

    /**
     * 白に近い画素を透明に変換する<br>
     *
     * @param colors 変換する画素データ<br>
     */

    private static void transparentConvert(int colors[]) {

        // Any pixel with red, green and blue all at least 200 becomes fully transparent, whatever
        // its alpha: (240,240,240) is cleared, while (200,200,199) is kept.
        for (int i = 0; i < colors.length; i++) {
            int r = Color.red(colors[i]);
            int b = Color.blue(colors[i]);
            int g = Color.green(colors[i]);

            if (r >= 200 && b >= 200 && g >= 200) {
                colors[i] = Color.TRANSPARENT;
            }
        }
    }

    /**
     * Same as setView with ellipsizing on and Gravity.NO_GRAVITY.
     */
    public static boolean setSimpleView(SearchListView searchListView, char[] charList,
            LinearLayout viewLayout, int color, boolean addEnd, Context context, 
            float charSize, String contentsName, boolean isOmitGaizi) {
        boolean res = false;

        res = GaijiListAdapter.setView(searchListView, charList,
                viewLayout, color, addEnd, context, charSize,contentsName, isOmitGaizi);

        return res;
    }


    private static boolean setView(SearchListView searchListView, char[] charList,
            LinearLayout viewLayout, int color, boolean addEnd, Context context, 
            float charSize, String contentsName, boolean isOmitGaizi) {

        // Fixes isEllipsize to true and gravity to NO_GRAVITY for the full setView.
        boolean omit = setView(searchListView, charList, viewLayout, color, addEnd, context, charSize, 
        		contentsName, isOmitGaizi, true, Gravity.NO_GRAVITY);


        return omit;
    }

    /**
     * When isOmitGaizi is true, each gaiji is drawn as an image; when it is false, each gaiji is
     * dropped and the result becomes true. Trace {'A','B',0xFFFF,'k','C'} with true: TextView
     * "AB", glyph for 'k', TextView "C", returns false. With false it gives a single TextView
     * "ABC" and returns true. A trailing marker with no code after it adds nothing.
     */
    public static boolean setView(SearchListView searchListView, char[] charList,
            LinearLayout viewLayout, int color, boolean addEnd, Context context, 
            float charSize, String contentsName, boolean isOmitGaizi, boolean isEllipsize,int gravity) {

        // clear処理
        mStrBuilder.delete(0, mStrBuilder.length());

        // Flags are static too, so they are reset for each call.
        mGaiziFlg = false;
        mIsOmitGaizi = false;

        // Made once and shared by every TextView added by any call.
        if (mTextLayout == null) {

            // 境界を生成
            mTextLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // A marker that follows another marker is read as the gaiji code itself.
        for (int i = 0; i < charList.length; i++) {
            char ch = charList[i];

            if (mGaiziFlg) {

                // 外字置換文字の次の文字を外字として処理

                if (isOmitGaizi) {
                    final ImageView gaiziImg = new ImageView(context);

                    // Queries the glyph width at the pixel height FloatToInt(charSize);
                    // createBitmap below needs at least width × height pixels in mColor.
                    mWidth = searchListView.getGaijiDataWidth(contentsName,ch,
                            FontInfoDef.FloatToInt(charSize));
                    mColor = searchListView.getGaijiData(contentsName,ch,
                            FontInfoDef.FloatToInt(charSize), mWidth,
                            0);

                    // 背景色を透明に変換
                    GaijiListAdapter.transparentConvert(mColor);

                    Bitmap bmp = Bitmap.createBitmap(mColor, mWidth,
                            FontInfoDef.FloatToInt(charSize), Bitmap.Config.ARGB_4444);

                    gaiziImg.setImageBitmap(bmp);

                    // Keeps the cached params while widths match, which avoids a new object per
                    // glyph.
                    if (mGaiziLayout == null) {
                        mGaiziLayout = new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
                    } else {
                        if (mGaiziLayout.width != bmp.getWidth()) {
                            mGaiziLayout = new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
                        }
                    }

                    mGaiziLayout.gravity = Gravity.CENTER;

                    // Layoutパラメータを指定して追加
                    viewLayout.addView(gaiziImg,
                            mGaiziLayout);
                } else {
                    // 外字を省略した
                    mIsOmitGaizi = true;
                }
                // Only one char after a marker is treated as gaiji; the chars after it are text
                // again.
                mGaiziFlg = false;
            } else {
                // 対象文字を分岐分け
                if (ch == GAIZI_CODE) {

                    // Text is flushed only when an image follows, which keeps text and glyphs in
                    // reading order; when gaiji are dropped, the text on both sides stays in one
                    // builder.
                    if (isOmitGaizi) {

                        // 前回文字のStringBuilderを追加
                        TextView textView = new TextView(context);
                        textView.setTextSize(charSize);
                        textView.setGravity(gravity);
                        textView.setText(mStrBuilder);
                        // One line, cut with an ellipsis at the end when too long.
                        if(isEllipsize){
                        	textView.setEllipsize(TextUtils.TruncateAt.END);
                        	textView.setSingleLine();
                        }
                        textView.setTextColor(color);
                        viewLayout.addView(textView,
                                mTextLayout);

                        mStrBuilder.delete(0, mStrBuilder.length());
                    }

                    // 外字フラグ
                    mGaiziFlg = true;
                } else {

                    // 通常文字
                    mStrBuilder.append(ch);
                }
            }
        }
        // Always added, even when empty, so every call leaves at least one TextView in the layout;
        // an empty charList gives a single empty TextView.
        TextView textView = new TextView(context);
        textView.setTextSize(charSize);
        textView.setGravity(gravity);
        textView.setText(mStrBuilder);
        if(isEllipsize){
        	textView.setEllipsize(TextUtils.TruncateAt.END);
        	textView.setSingleLine();
        }
        textView.setTextColor(color);

        // 最終文字ＳｂのＴｅｘｔＶｉｅｗ化追加
        viewLayout.addView(textView,
                mTextLayout);

        // True only if at least one gaiji code was skipped.
        return mIsOmitGaizi;
    }


    /**
     * A null context throws NullPointerException. Null text becomes an empty array, and null
     * contents name becomes "". Null id arrays become zero-filled arrays sized to the rows.
     */
    public GaijiListAdapter(Context context, SearchListView searchListView,
            String[] resultStringArray, float charSize, String contentsName,
            long[] flowIdArray, int[] blockIdArray,XmdfUIBase.OnXmdfExceptionListener xmdfExceptionListener) {
        
        if(context != null){
            mContext = context;
        }else{
            throw new NullPointerException("");
        }

        mResultStringArray = resultStringArray;
        mCharSize = charSize;
        mContentsName = contentsName;
        mFlowIdArray = flowIdArray;
        mBlockIdArray = blockIdArray;
        mSearchListView = searchListView;
        mOnXmdfExceptionListener = xmdfExceptionListener;

        // nullの場合考慮
        if(resultStringArray == null){
            mResultStringArray = new String[0];
        }

        // nullの場合考慮
        if(contentsName == null){
            mContentsName="";
        }


        if(mFlowIdArray == null){
            // Zero-filled, so getFlowId returns 0 for every valid row when no ids were given.
            mFlowIdArray = new long[mResultStringArray.length];
        }

        if(mBlockIdArray == null){
            mBlockIdArray = new int[mResultStringArray.length];
        }
    }

    @Override
    public int getCount() {
    	// Any exception goes to the listener and the list then reports no rows.
    	try {
    		return getResultStringSize();
		} catch (Exception e) {
			XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
			return 0;
		}
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so after delete the later rows take new ids.
        return position;
    }

    @Override
    public Object getItem(int position) {
    	try {
    		// Out-of-range positions give null in every mode.
    		if (!checkIsEnableIndex(position)) return null;

    		switch (mGetItemMode) {
    		case GET_ITEM_MODE_NO_GAIJI_STRING:
    			// Drops each marker and its code, so "ab", marker, 'x', "c" gives "abc".
    			return getNoGaijiString(getResultString(position));

    		case GET_ITEM_MODE_ORIGINAL_STRING_IF_NO_GAIJI:
    			// Any row that contains gaiji comes back as "" rather than as partial text.
    			if (isExistsGaiji(getResultString(position).toCharArray())) {
    				return "";
    			}
    			return getResultString(position);

    		case GET_ITEM_MODE_SET_ITEM:
    			return mGetItemObject;

    		case GET_ITEM_MODE_ORIGINAL_STRING:
    		default:
    			// Unknown mode values also land here and return the stored string.
    			return getResultString(position);
    		}
		} catch (Exception e) {
			XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
			return null;
		}
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	try {
    		// convertView is ignored: each position keeps its own cached GaijiView, built with the
    		// application context of the parent.
    		if (!checkIsEnableIndex(position)) return null;

    		// In deletable mode this lookup also pads the view list up to the position.
    		if (getCacheView(position) != null) {
    			if (!mIsSimpleCreate) {//simpleの場合はreloadしない
    				getCacheView(position).reloadDetail();
    			}
    		}else {
    			GaijiView newGaijiView = new GaijiView(parent.getContext()
    					.getApplicationContext(),getResultString(position).toCharArray(),getFlowId(position),getBlockNo(position),mIsSimpleCreate);
    			addCacheView(position, newGaijiView);
    		}
    		
    		return getCacheView(position);
		} catch (Exception e) {
			XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
			return null;
		}
    }


    /**
     * 外字文字を除外した文字列を取得する<br>
     * @param text 外字が含まれる可能性のある文字列<br>
     * @return String 外字を除去した文字列<br>
     */
    public static String getNoGaijiString(String text) {
        // Skips each marker and the one char after it, so a trailing marker is simply dropped.
        StringBuilder builder = new StringBuilder();
        char[] textChar = text.toCharArray();

        boolean flg = false;
        for(int i = 0; i < textChar.length; i++){
            if(flg){
            	flg = false;
            	continue;
            }else{
                if(textChar[i] == GAIZI_CODE){
                    flg=true;
                    continue;
                }else{
                	builder.append(textChar[i]);
                }
            }
        }
        return builder.toString();
    }

    /**
     * キャッシュのView指定されたポジションのViewとして再設定する<br>
     * @param position 追加する位置<br>
     * @param view 追加するView<br>
     */
    private void addCacheView(int position, GaijiView view){
        if(mIsItemDeletableMode){
            // set(position) replaces the slot in place; it relies on updateCacheViewList
            // having padded the list through getCacheView first.
            mViewList.set(position, view);
        }else{
            // Overwrites any view already cached for this position.
            mViewMap.put(position, view);
        }
    }

    /**
     * キャッシュのViewから指定されたポジションのViewを取得<br>
     * @param position ViewのIndex<br>
     * @return ViewのIndexに該当するView<br>
     */
    private GaijiView getCacheView(int position){

        // Padding first makes get(position) valid for any position below the row count.
        if(mIsItemDeletableMode){
            updateCacheViewList(position);
            return mViewList.get(position);
        }else{
        	if (mViewMap.containsKey(position)) {
        		return mViewMap.get(position);
        	}else {
        		return null;
			}
        }
    }

    /**
     * Row count of the store that is active in the current mode.
     */
    private int getResultStringSize(){
        if(mIsItemDeletableMode){
            return mResultStringList.size();
        }else{
            return mResultStringArray.length;
        }
    }

    /**
     * Returns null for out-of-range positions.
     */
    public String getResultString(int position){
        if (!checkIsEnableIndex(position)) return null;

    	if(mIsItemDeletableMode){
            return mResultStringList.get(position);
        }else{
            return mResultStringArray[position];
        }
    }

    /**
     * Returns -1 for out-of-range positions.
     */
    public long getFlowId(int position){
        if (!checkIsEnableIndex(position)) return -1;

        if(mIsItemDeletableMode){
            return mFlowIdList.get(position);
        }else{
            return mFlowIdArray[position];
        }
    }


    /**
     * Returns -1 for out-of-range positions.
     */
    public int getBlockNo(int position){

        if (!checkIsEnableIndex(position)) return -1;
    	
        if(mIsItemDeletableMode){
            return mBlockIdList.get(position);
        }else{
            return mBlockIdArray[position];
        }
    }


    public boolean isItemDeletableMode(){
        return mIsItemDeletableMode;
    }

    /**
     * Any byte is accepted; values that match no mode behave like GET_ITEM_MODE_ORIGINAL_STRING.
     */
    public void setGetItemMode(byte getItemMode){
        mGetItemMode = getItemMode;
    }

    public void setViewLayoutParam(LinearLayout.LayoutParams layout){
        mViewLayout = layout;
    }

    /**
     * The only test for syncing is whether array length and list size differ; when they match, the
     * target store is kept as it is.
     */
    public void setIsItemDeletableMode(boolean isItemDeletableMode){
        if(mIsItemDeletableMode != isItemDeletableMode){
            mIsItemDeletableMode = isItemDeletableMode;

            if(isItemDeletableMode){
                //リスト削除モードに切り替える

                //結果リストとの同期チェック
                if(mResultStringArray.length != mResultStringList.size()){
                    //結果文字列
                    mResultStringList = new ArrayList<String>(Arrays.asList(mResultStringArray));

                    //フローIDリスト
                    mFlowIdList.clear();
                    mBlockIdList.clear();
                    for(int i =0; i < mResultStringArray.length;i++){
                        mFlowIdList.add(mFlowIdArray[i]);
                        mBlockIdList.add(mBlockIdArray[i]);
                    }

                    //表示用リストの生成
                    mViewList = new ArrayList<GaijiView>();
                    // Sorted keys give the highest cached position; with keys {2,5} and 8 rows the
                    // list is padded to 6 slots and slots 2 and 5 are filled.
                    TreeSet<Integer> keys = new TreeSet<Integer>(mViewMap.keySet());
                    int lastIndex = 0;
                    if(keys.size() > 0){
                        lastIndex = keys.last();
                    }
                    // Pads the view list through the highest cached position so that set(p, …)
                    // below has a valid index.
                    updateCacheViewList(lastIndex);

                    //表示用リストへの登録
                    for(Integer p : mViewMap.keySet()){
                        // Each view replaces its padded slot, so the list keeps the padding length.
                        mViewList.set(p, mViewMap.get(p));
                    }
                }
            }else{
                //通常モードに切り替える

                //結果リストとの同期チェック
                if(mResultStringArray.length != mResultStringList.size()){
                    //結果文字列
                    mResultStringArray = mResultStringList.toArray(new String[mResultStringList.size()]);

                    //フローIDリスト
                    mFlowIdArray = new long[mResultStringList.size()];
                    mBlockIdArray = new int[mResultStringList.size()];
                    for(int i =0; i < mResultStringList.size();i++){
                        mFlowIdArray[i] = mFlowIdList.get(i);
                        mBlockIdArray[i] = mBlockIdList.get(i);
                    }

                    // Rebuilds the map from the non-null list slots, with keys that match the
                    // shifted positions.
                    mViewMap.clear();
                    for(int i = 0; i < mViewList.size(); i++){
                        if(mViewList.get(i) != null){
                            mViewMap.put(i, mViewList.get(i));
                        }
                    }
                }
            }
        }
    }

    public void setIsSimpleCreate(boolean isSimple){
        mIsSimpleCreate = isSimple;
    }

    public void setItemForGetItem(Object item){
        mGetItemObject = item;
    }


    /**
     * キャッシュのViewリストを、指定されたIndexまで<br>
     * (結果リストの最後のIndexを上限として)<br>
     * nullで埋める<br>
     * @param nowPosition 現在アクセスのIndex<br>
     */
    private void updateCacheViewList(int nowPosition){
    	// The target is capped at the last row: with 4 rows, position 9 pads to index 3, and a
    	// list of size 1 gains 3 nulls. With no rows the target is -1, so nothing is added.
    	int currentPosition=0;

    	//結果リストサイズとnowPositionを比べて小さい方を設定
    	if(nowPosition >= getResultStringSize()){
    		currentPosition = getResultStringSize()-1;
    	}else{
    		currentPosition = nowPosition;
    	}

        //キャッシュViewリストの
        //currentPositionの要素まで、
        //nullを詰める処理を行う。
        if(mViewList.size() <= currentPosition){
            int dataCount = currentPosition - mViewList.size()+1;

            for(int i = 0; i < dataCount; i++){
                mViewList.add(null);
            }
        }
    }

    /**
     * 指定された位置の項目を削除する
     *
     * @param position 削除する位置
     */
    public void delete(int position){

        // The switch copies the arrays into the lists first, so the removals act on current data.
        if(!mIsItemDeletableMode){
            setIsItemDeletableMode(true);
        }

        // Padding makes sure mViewList has a slot at the position before it is removed. The
        // position must lie in [0, count); the four removals keep the parallel lists aligned.
        updateCacheViewList(position);
        mResultStringList.remove(position);
        mViewList.remove(position);
        mFlowIdList.remove(position);
        mBlockIdList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * GaijiViewクラス
     * （タイトル行と同義語行を外字付きで表示するView）
     */

    public class GaijiView extends LinearLayout {
        /**
         * Vertical container of two horizontal rows: the title and the explanation.
         */
        private LinearLayout mTitleLayout = new LinearLayout(getContext());
        private LinearLayout mMeanLayout = new LinearLayout(getContext());

        private char[] mCharList;

        private long mFlowId;
        private int mBlockNo;

        /**
         * True when setView skipped gaiji in the title, so reloadDetail redraws it with glyphs.
         */
        private boolean mIsSimpleTitle = false;
        /**
         * True while the explanation row shows the fast-mode text rather than the loaded
         * explanation.
         */
        private boolean mIsSimpleMeans;


        public GaijiView(Context context, char[] title, long flowId, int blockNo, boolean isFastMode) {
            super(context);

            mCharList = title;
            mFlowId = flowId;
            mBlockNo = blockNo;
            mIsSimpleMeans = isFastMode;

            // メインレイアウトを縦並びに設定
            this.setOrientation(VERTICAL);

            //タイトル行と同義語行のレイアウトを横並びに設定
            mTitleLayout.setOrientation(HORIZONTAL);
            mMeanLayout.setOrientation(HORIZONTAL);

            // With no adapter layout params set, the rows are added with default params.
            if(getViewLayout(GaijiListAdapter.this) == null){
                this.addView(mTitleLayout);
                this.addView(mMeanLayout);
            }else{
                this.addView(mTitleLayout, getViewLayout(GaijiListAdapter.this));
                this.addView(mMeanLayout, getViewLayout(GaijiListAdapter.this));
            }

            // タイトル行設定
            mIsSimpleTitle = setSimpleView(getSearchListView(GaijiListAdapter.this), mCharList, mTitleLayout,
                    Color.RED, true, context,
                    getCharSize(GaijiListAdapter.this), getContentsName(GaijiListAdapter.this), !isFastMode);


            // In fast mode the title leaves out gaiji and the explanation row gets the
            // placeholder; otherwise the title draws glyphs, and the explanation is loaded through
            // the shared bookmark and drawn with glyphs at size 16.
            if(isFastMode){
                //同義語行設定
                setSimpleView(getSearchListView(GaijiListAdapter.this), SIMPLE_MEAN.toCharArray(), mMeanLayout,
                        Color.BLACK, true, context,
                        SIMPLE_MEAN_FONT_SIZE, getContentsName(GaijiListAdapter.this), false);
            }else{
                //同義語行設定
                char[] simpleMean = loadSimpleExplanation(getBookMark(GaijiListAdapter.this),
                        getSearchListView(GaijiListAdapter.this), mFlowId, mBlockNo,
                        getContentsName(GaijiListAdapter.this));
                setSimpleView(getSearchListView(GaijiListAdapter.this), simpleMean, mMeanLayout,
                        Color.BLACK, false, context,
                        SIMPLE_MEAN_FONT_SIZE, getContentsName(GaijiListAdapter.this), true);
            }
        }


        /**
         * Upgrades only what fast mode left out, and both flags end false, so a second call does
         * nothing.
         */
        public void reloadDetail(){

            if(mIsSimpleTitle){
                mTitleLayout.removeAllViews();
                mIsSimpleTitle = setSimpleView(getSearchListView(GaijiListAdapter.this), mCharList, mTitleLayout,
                        Color.RED, true, getContext(),
                        getCharSize(GaijiListAdapter.this), getContentsName(GaijiListAdapter.this), true);
            }

            if( mIsSimpleMeans ){
                // Cleared before loading, so the explanation is fetched at most once per view.
                mIsSimpleMeans = false;
                mMeanLayout.removeAllViews();
                char[] simpleMean = loadSimpleExplanation(getBookMark(GaijiListAdapter.this),
                        getSearchListView(GaijiListAdapter.this), mFlowId, mBlockNo,
                        getContentsName(GaijiListAdapter.this));
                setSimpleView(getSearchListView(GaijiListAdapter.this), simpleMean, mMeanLayout,
                        Color.BLACK, false, getContext(),
                        SIMPLE_MEAN_FONT_SIZE, getContentsName(GaijiListAdapter.this), true);
            }
        }
    }

    /**
     * キャッシュのすべてのViewを再読み込みし、<br>
     * 未生成のViewは生成してキャッシュに追加する<br>
     */
    public void loadDetailAll(){

        // Upgrades existing views and builds each missing one in full mode with the adapter's own
        // context, which costs one explanation lookup per new row.
        GaijiView mGaijiView;

        int cnt = getCount();

        for(int i = 0; i < cnt; i++){
            mGaijiView = getCacheView(i);

            if(mGaijiView != null){
                mGaijiView.reloadDetail();
            }else{
                mGaijiView =
                        new GaijiView(
                                mContext,
                                getResultString(i).toCharArray(),
                                getFlowId(i),
                                getBlockNo(i),
                                false
                                );
                addCacheView(i, mGaijiView);
            }
        }
    }

    /**
     * Static accessors that GaijiView uses to read the enclosing adapter's state.
     */
    public static BookMark getBookMark(GaijiListAdapter adapter){
        return adapter.mBookMark;
    }

    public static SearchListView getSearchListView(GaijiListAdapter adapter){
        return adapter.mSearchListView;
    }

    public static float getCharSize(GaijiListAdapter adapter){
        return adapter.mCharSize;
    }

    public static String getContentsName(GaijiListAdapter adapter){
        return adapter.mContentsName;
    }

    public static LinearLayout.LayoutParams getViewLayout(GaijiListAdapter adapter){
        return adapter.mViewLayout;
    }

    /**
     * Checks bounds against the list in deletable mode and against the array otherwise.
     */
    private boolean checkIsEnableIndex(int nowPosition){
    	if(mIsItemDeletableMode){
    		if(nowPosition >= 0 && nowPosition < mResultStringList.size()){
    			return true;
    		}else{
    			return false;
    		}
    	}else{
    		if(nowPosition >= 0 && nowPosition < mResultStringArray.length){
    			return true;
    		}else{
    			return false;
    		}
    	}
    }

    /**
     * A negative start is clamped to 0, the end is inclusive, and positions without a cached view
     * are skipped.
     */
    public void reloadDetail(int startPosition, int endPosition){

        if(startPosition < 0){
            startPosition = 0;
        }

        for(int i = startPosition; i <= endPosition; i++){
            GaijiView gaijiView = getCacheView(i);
            if(gaijiView != null){
                gaijiView.reloadDetail();
            }
        }
    }

    /**
     * Always returns the same filter, which changes nothing.
     */
    @Override
    public Filter getFilter() {
        return mFilter;
    }


}
