/*
 * Holds one store search result as a mutable bean: a caller fills it through the setters and reads
 * it back through the getters, and no method does more than store or return a value. Most fields
 * are strings, so volume numbers, price and flags compare as text. The home id and display order
 * are the only ints. The class implements BookReaderModel, so it can be passed wherever that type
 * is expected.
 */
package jp.telbevo.reader.model;

public class StoreSearchModel implements BookReaderModel
{
	/**
	 * Price and promo flag are held as strings, so checks against these constants need equals, not
	 * ==; a price of "00" would not equal PRICE_FREE.
	 */
	public static final String PRICE_FREE = "0";
	public static final String PROMO_FLG_OFF = "0";
	public static final String PROMO_FLG_ON = "1";
	
	/**
	 * Stays -1 when the no-argument constructor is used, until setHomeId is called.
	 */
	private int mHome_id = -1;
	/**
	 * Each string field reads as null until its setter runs, and no getter substitutes a default.
	 */
	private String mTitle_id = null;
	private String mVol_no = null;
	private String mTitle_name = null;
	private int mDisp_order = 0;
	private String mAuthor_name = null;
	private String mPublish_type = null;
	private String mImage_url = null;
	private String mHas_sample = null;
	private String mMax_vol_no = null;
	private String mMin_vol_no = null;
	private String mPrice = null;
	private String mPromo_flg = null;
	
	
	public StoreSearchModel()
	{
	}
	public StoreSearchModel(int homeId)
	{
		mHome_id = homeId;
	}
	public String getAuthorName()
	{
		return mAuthor_name;
	}

	public int getDispOrder()
	{
		return mDisp_order;
	}

	public String getHas_sample()
	{
		return mHas_sample;
	}

	public int getHomeId()
	{
		return mHome_id;
	}

	public String getImageURL()
	{
		return mImage_url;
	}

	public String getMaxVolNo()
	{
		return mMax_vol_no;
	}

	public String getMinVolNo()
	{
		return mMin_vol_no;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public String getPromoFlg()
	{
		return mPromo_flg;
	}

	public String getPublishType()
	{
		return mPublish_type;
	}

	public String getTitleID()
	{
		return mTitle_id;
	}

	public String getTitleName()
	{
		return mTitle_name;
	}

	public String getVolNo()
	{
		return mVol_no;
	}

	public void setAuthorName(String authorName)
	{
		mAuthor_name = authorName;
	}

	
	public void setDispOrder(int dispOrder)
	{
		mDisp_order = dispOrder;
	}

	public void setHas_sample(String hasSample)
	{
		mHas_sample = hasSample;
	}

	public void setHomeId(int homeId)
	{
		mHome_id = homeId;
	}

	public void setImageURL(String imageURL)
	{
		mImage_url = imageURL;
	}

	public void setMaxVolNo(String maxVolNo)
	{
		mMax_vol_no = maxVolNo;
	}

	public void setMinVolNo(String minVolNo)
	{
		mMin_vol_no = minVolNo;
	}

	public void setPrice(String price)
	{
		mPrice = price;
	}

	public void setPromoFlg(String promoFlg)
	{
		mPromo_flg = promoFlg;
	}

	public void setPublishType(String publishType)
	{
		mPublish_type = publishType;
	}

	public void setTitleID(String titleID)
	{
		mTitle_id = titleID;
	}

	public void setTitleName(String titleName)
	{
		mTitle_name = titleName;
	}

	public void setVolNo(String volNo)
	{
		mVol_no = volNo;
	}
	
}
