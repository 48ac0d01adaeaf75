/*
 * Runs one of two startup steps chosen by mode; a failing page-limit lookup in mode 0 is
 * swallowed, leaving the stored limit unchanged, and the default branch runs LaunchTask on the new
 * Timer's own background thread.
 */
package app.startup;

import app.display.DeviceUtil;

import app.prefs.ViewerSettings;

import java.util.Timer;

/** Mode 0 stores the detected page limit; any other mode schedules a LaunchTask after 300 ms. */
public final class StartupTask implements Runnable {

  public final int mode;
  public final BasePermissionActivity activity;

  public StartupTask(BasePermissionActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (this.mode) {
      case 0:
        BasePermissionActivity outer = this.activity;
        try {
          int pageLimit = DeviceUtil.getPageLimit(outer);
          ViewerSettings.INSTANCE.setPageLimit(outer.getApplicationContext(), pageLimit);
        } catch (Exception e) {
        }
        return;
      default:
        new Timer().schedule(new LaunchTask(this.activity, 0), 300);
        return;
    }
  }
}
