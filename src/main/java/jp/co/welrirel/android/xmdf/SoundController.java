package jp.co.welrirel.android.xmdf;

/**************************************************************************************
 *
 *  SoundController class
 * 
 *  サウンドコントロールクラス
 *
 **************************************************************************************/
public interface SoundController {
	//
	// 音情報を取得します。
	//
	// @return 音情報
	// @see setSoundInfo
	//
	public int		getSoundInfo		();							//状態を取得する

	//
	// 音情報を設定します。
	//
	// @param soundinfo 音情報
	// @see getSoundInfo
	//
	public void		setSoundInfo		(int soundinfo);			//状態を設定する
	//
	// 音消音状態を取得します。
	//
	// @return true : ミュート , false : 通常
	// @see setSoundMute
	//
	public boolean	getSoundMute		();							//音消音状態を取得する
	//
	// 音消音状態を設定します。
	// 
	// @param mute ミュートフラグ(ミュートにする場合はtrueを渡す)
	// @see getSoundMute
	//
	public void		setSoundMute		(boolean mute);				//音消音状態を設定する
}
