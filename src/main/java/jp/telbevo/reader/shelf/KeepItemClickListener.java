/*
 * Forwards each AdapterView item click, with all four arguments unchanged, to
 * KeepFragment.invokeOnItemClick; it holds no state.
 */
package jp.telbevo.reader.shelf;

import android.view.View;
import android.widget.AdapterView;

public final class KeepItemClickListener
  implements android.widget.AdapterView.OnItemClickListener
{
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    KeepFragment.invokeOnItemClick(paramAdapterView, paramView, paramInt, paramLong);
  }
}
