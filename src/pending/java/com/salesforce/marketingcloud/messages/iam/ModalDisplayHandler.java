/*
 * Supplies the modal layout's view ids and size dimensions to the shared DisplayHandler logic, so
 * the base code can find views and size text for this layout. Each font size method maps a
 * message's size setting to a modal dimension resource and treats a null setting as s.
 * Resources.getDimension returns pixels scaled for the current display metrics, which suits a
 * pixel-based text size. Ids and spacing values come straight from resources with no computation.
 */
package com.salesforce.marketingcloud.messages.iam;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;

import com.salesforce.marketingcloud.R_2;

class ModalDisplayHandler extends DisplayHandler {

	public ModalDisplayHandler(View.OnClickListener clickListener, Typeface typeface) {
		super(clickListener, typeface);
	}

	@Override
	public float bodyFontSize(final Resources res, final InAppMessage.Size bodyFontSize) {
		//<editor-fold defaultstate="collapsed" desc="Code">
		InAppMessage.Size size = bodyFontSize == null ? InAppMessage.Size.s : bodyFontSize;
		switch (size) {
			case l:
				return res.getDimension(R_2.dimen.mcsdk_iam_modal_body_font_large);
			case m:
				return res.getDimension(R_2.dimen.mcsdk_iam_modal_body_font_medium);
			case s:
			default:
				return res.getDimension(R_2.dimen.mcsdk_iam_modal_body_font_small);
		}
		//</editor-fold>
	}

	@Override
	public int bodyViewId() {
		return R_2.id.mcsdk_iam_body;
	}

	@Override
	public float buttonFontSize(final Resources res, final InAppMessage.Size fontSize) {
		//<editor-fold defaultstate="collapsed" desc="Code">
		InAppMessage.Size size = fontSize == null ? InAppMessage.Size.s : fontSize;
		switch (size) {
			case l:
				return res.getDimension(R_2.dimen.mcsdk_iam_modal_btn_font_large);
			case m:
				return res.getDimension(R_2.dimen.mcsdk_iam_modal_btn_font_medium);
			case s:
			default:
				return res.getDimension(R_2.dimen.mcsdk_iam_modal_btn_font_small);
		}
		//</editor-fold>
	}

	@Override
	public int buttonGroupId() {
		return R_2.id.mcsdk_iam_buttons;
	}

	@Override
	public int closeButtonId() {
		return R_2.id.mcsdk_iam_close;
	}

	@Override
	public float closeButtonTouchPadding(final Resources res) {
		// Returned in pixels, so the caller can grow the close button's touch area without any
		// further conversion.
		return res.getDimension(R_2.dimen.mcsdk_iam_modal_closebtn_hitbox_increase);
	}

	@Override
	public float horizontalButtonSpacing(final Resources res) {
		// Unlike the font sizes, button spacing reads button-group dimensions that carry no modal
		// prefix.
		return res.getDimension(R_2.dimen.mcsdk_button_group_horizontal_divider);
	}

	@Override
	public int mediaGroupId() {
		return R_2.id.mcsdk_iam_media_group;
	}

	@Override
	public int mediaImageViewId() {
		return R_2.id.mcsdk_iam_media;
	}

	@Override
	public int messageContentContainerId() {
		return R_2.id.mcsdk_iam_container;
	}

	@Override
	public int messageParentContainerId() {
		return R_2.id.mcsdk_iam_parent;
	}

	@Override
	public float titleFontSize(final Resources res, final InAppMessage.Size fontSize) {
		//<editor-fold defaultstate="collapsed" desc="Code">
		InAppMessage.Size size = fontSize == null ? InAppMessage.Size.s : fontSize;
		// Titles have only two dimensions: l and m both resolve to the large title dimension,
		// while s, null and any other value resolve to the small one.
		switch (size) {
			case l:
			case m:
				return res.getDimension(R_2.dimen.mcsdk_iam_modal_title_font_large);
			case s:
			default:
				return res.getDimension(R_2.dimen.mcsdk_iam_modal_title_font_small);
		}
		//</editor-fold>
	}

	@Override
	public int titleViewId() {
		return R_2.id.mcsdk_iam_title;
	}

	@Override
	public float verticalButtonSpacing(final Resources res) {
		// Vertical spacing between buttons, in pixels, from the same button-group dimension set as
		// the horizontal spacing.
		return res.getDimension(R_2.dimen.mcsdk_button_group_vertical_divider);
	}
}
