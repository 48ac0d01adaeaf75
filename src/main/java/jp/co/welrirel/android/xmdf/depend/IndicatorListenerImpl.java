/*
 * Accepts indicator updates and ignores them, since both bodies are empty.
 */
package jp.co.welrirel.android.xmdf.depend;

import jp.co.welrirel.android.xmdf.IndicatorEventListener;

public class IndicatorListenerImpl implements IndicatorEventListener {
    public IndicatorListenerImpl() {
    }
    @Override
    public void updateIndicator(int indicatorType, int indicatorState, int value, int extra) {
    }
}
