/*
 * Shows a given view inside a dialog, placed in the content area of an inflated lightbox layout
 * and sized to the scaled 800x1200 lightbox from WindowSize. The dialog is as tall as the lightbox
 * plus a 45 dip header. Tapping the close button dismisses the dialog and, if jsInterface has been
 * set, calls closeLightbox on it.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.telbevo.reader2.R;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.EpubFileJavascriptInterfaceWrapper;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.WindowSize;
import jp.co.welvimex.android.epubviewer.libs.util.DisplayInfo;

public class Lightbox {

	private static final int HEADER_HEIGHT_DIP = 45;

	private Dialog mDialog;

	/**
	 * A public field that the caller assigns after construction; if it stays null, closing only
	 * dismisses the dialog.
	 */
	public EpubFileJavascriptInterfaceWrapper jsInterface;

	public Lightbox(Activity activity, View view) {

		View root = View.inflate(activity, R.layout.bps_epubviewer_rich_lightbox_1, null);
		ViewGroup contentView = (ViewGroup)root.findViewById(R.id.content);
		contentView.addView(view);

		root.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
				if (jsInterface != null) {
					jsInterface.closeLightbox();
				}
			}
		});

		DisplayInfo display = DisplayInfo.create(activity);
		WindowSize.Size windowSize = WindowSize.getLightboxSize(display);
		FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(
				windowSize.width,
				windowSize.height);

		view.setLayoutParams(vp);
		// Example: density 2.0 gives a 90 px header, so on a 1080x1920 display the dialog is 960
		// by 1530.
		int titleSize = (int) (HEADER_HEIGHT_DIP * display.density);
		int originWidth = windowSize.width;
		int originHeight = windowSize.height + titleSize;

		mDialog = new Dialog(activity, R.style.Theme_RichEpubLightboxDialog);
		mDialog.setContentView(root, new ViewGroup.LayoutParams(originWidth, originHeight));
	}

	public void show() {
		mDialog.show();
	}
}
