/*
 * An EditText that shows the soft keyboard when a printing key arrives before the IME handles it,
 * and hides the keyboard when it loses focus. The InputMethodManager is fetched lazily in setIme.
 * Until setIme has run once, disposeIme does nothing and getInputMethodManager returns null.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 
 * EditTextを継承したIME表示機構付きEditTextクラス<br>
 * 強制的に表示、非表示しません。<br>
 * 
 *
 */
public class ImeEditText extends EditText{
    
    /** IME管理
     * 
     */
    private InputMethodManager _im;

    /**
     * コンストラクタ
     * @param context 利用するコンテキスト
     */
    public ImeEditText(Context context) {
        super(context);
    }
    /**
     * コンストラクタ
     * @param context 利用するコンテキスト
     * @param attrs XML定義 
     */
    public ImeEditText(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    /**
     * IMEを表示します。
     */
    public void setIme() {
        // Fetched only on the first call and reused after that.
        if (this._im == null) {
            this._im = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        this._im.showSoftInput(this, 0);
    }

    /**
     * IMEを隠します。
     */
    public void disposeIme() {
        // Null until setIme has run, so no hide is attempted before the keyboard was ever
        // requested.
        if (this._im != null) {
            this._im.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Hides the keyboard when focus moves away.
        if(!focused) {
            this.disposeIme();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        super.onKeyPreIme(keyCode, event);
        // Only keys that produce a character open the keyboard; back or arrow keys do not.
        if(event.isPrintingKey()) {
            this.setIme();
        }
        // Always false, whatever super returned, so the key still goes on to normal dispatch.
        return false;
    }
    
    /**
     * 利用しているInputMethodManagerを取得します。
     * @return InputMethodManager
     */
    public InputMethodManager getInputMethodManager() {
    	// Returns null if setIme has never been called.
    	return this._im;
    }
}
