/*
 * Adapts KeepFragment to two callback interfaces by forwarding checkbox changes and search-bar
 * execute requests, arguments unchanged, to KeepFragment's static invoke methods for the stored
 * fragment.
 */
package jp.telbevo.reader.shelf;

import jp.telbevo.reader.shelf.bar.SearchBarController;

public final class KeepCallbacks
  implements OnCheckedChangedListener, SearchBarController.SearchBarCallback
{
  public final KeepFragment fragment;
  
  public KeepCallbacks(KeepFragment paramKeepFragment)
  {
    fragment = paramKeepFragment;
  }
  
  public void onCheckedChanged(int paramInt, boolean paramBoolean)
  {
    KeepFragment.invokeOnCheckedChange(fragment, paramInt, paramBoolean);
  }
  
  public void onExecute(String paramString)
  {
    KeepFragment.invokeExecuteSearch(fragment, paramString);
  }
}
