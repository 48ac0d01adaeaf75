/*
 * Shows a beginner guide with two buttons. One opens the free-book instruction screen on the
 * activity's fragment stack. The other copies a URL string resource to the clipboard and shows a
 * toast. Each tap first sets the analytics screen and logs its own event. onViewCreated gives each
 * button its own GuideClickListener with a distinct code, and the listener calls back through the
 * static perform methods. The remaining lifecycle overrides do nothing or return false.
 */
package jp.telbevo.reader.shelf;

import app.analytics.AnalyticsTracker;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import app.onboarding.freebookinstruction.FreeBookInstructionView;
import toast.ui.ToastManager;

public class BeginnerGuideFragment
  extends BSFragment
{
  Button btnCopyTelbevo;
  Button btnShowFreebooks;
  
  public BeginnerGuideFragment(int paramInt, BSFragmentActivity paramBSFragmentActivity)
  {
    super(paramInt, paramBSFragmentActivity);
  }
  
  /**
   * Pushes a new FreeBookInstructionView built on the same activity, so the guide stays below it
   * on the stack.
   */
  private void goToFreeBooksInstruction(BSFragmentActivity paramBSFragmentActivity)
  {
    paramBSFragmentActivity.addFragmentToStack(new FreeBookInstructionView(paramBSFragmentActivity));
  }
  
  // Entry points called by GuideClickListener
  public static void performCopyUrlClick(BeginnerGuideFragment paramBeginnerGuideFragment, View paramView)
  {
    paramBeginnerGuideFragment.onCopyUrlClicked(paramView);
  }
  
  public static void performShowFreeBooksClick(BeginnerGuideFragment paramBeginnerGuideFragment, View paramView)
  {
    paramBeginnerGuideFragment.onShowFreeBooksClicked(paramView);
  }
  
  private void onShowFreeBooksClicked(View paramView)
  {
    AnalyticsTracker.getInstance().setCurrentScreen(mActivity, "first_guide", "BeginnerGuideFragment");
    AnalyticsTracker.getInstance().logEvent("tap_free_guide");
    goToFreeBooksInstruction(mActivity);
  }
  
  private void onCopyUrlClicked(View paramView)
  {
    AnalyticsTracker.getInstance().setCurrentScreen(mActivity, "first_guide", "BeginnerGuideFragment");
    AnalyticsTracker.getInstance().logEvent("copy_url");
    // The copied text is a string resource of the activity, not a value built here.
    String url = mActivity.getString(2131821109);
    ClipboardManager clipboardManager = (ClipboardManager)mActivity.getApplicationContext().getSystemService("clipboard");
    // If the clipboard service is missing, nothing is copied, but the toast below is still shown.
    if (clipboardManager != null) {
      clipboardManager.setPrimaryClip(ClipData.newPlainText("", url));
    }
    ToastManager.getInstance().showDuration(getString(2131821063), false, 2000);
  }
  
  public boolean isPager()
  {
    return false;
  }
  
  public void onActive(int paramInt) {}
  
  public boolean onBackPressed()
  {
    return false;
  }
  
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    // Inflates through the activity's inflater with a null root, so the container argument is
    // ignored and no parent layout params are applied.
    return mActivity.getLayoutInflater().inflate(2131492895, null);
  }
  
  public void onMoveCancel() {}
  
  public boolean onPrepareSynchronization(int paramInt)
  {
    return false;
  }
  
  public void onRefresh() {}
  
  public void onRefreshData() {}
  
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    // These lookups search the activity's view hierarchy rather than paramView, so the button ids
    // must be reachable there when this runs.
    btnShowFreebooks = ((Button)mActivity.findViewById(2131296490));
    btnCopyTelbevo = ((Button)mActivity.findViewById(2131296487));
    btnShowFreebooks.setOnClickListener(new GuideClickListener(this, 0));
    btnCopyTelbevo.setOnClickListener(new GuideClickListener(this, 1));
  }
}
