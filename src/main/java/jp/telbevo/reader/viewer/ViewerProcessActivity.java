/*
 * Acts as a short-lived entry activity with no screen of its own: on creation it checks the
 * required permissions and, only when every one is granted, initializes the shared viewer
 * environment; either way it finishes at once.
 */
package jp.telbevo.reader.viewer;

import app.storage.CommonEnvironmentViewer;

import android.content.Intent;
import android.os.Bundle;

import app.display.PermissionResult;
import app.display.PermissionChecker;

import app.base.ActivityContext;

public class ViewerProcessActivity extends ActivityContext {

    /** {@inheritDoc} */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            PermissionResult permissionCheckResult =
                        PermissionChecker.check(this, PermissionChecker.getRequiredPermissions());
            if (permissionCheckResult != PermissionResult.ALL_WITH_PERMISSION) {
                finish();
                return;
            }
            CommonEnvironmentViewer.initialize(this);
            finish();
        } catch (SecurityException e) {
            // SecurityException は無視する.
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest intent
        // instead of the one that started the activity.
        setIntent(intent);
    }
}
