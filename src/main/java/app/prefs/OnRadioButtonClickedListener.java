/*
 * Callback that receives the radio button preference that was clicked.
 */
package app.prefs;

import jp.telbevo.reader.preference.RadioButtonPreference;

/**
 * ラジオボタンクリック時のListenerです.
 */
public interface OnRadioButtonClickedListener {

  void onRadioButtonClicked(RadioButtonPreference emiter);
}
