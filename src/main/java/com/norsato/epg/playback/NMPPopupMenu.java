/*
 * Shows the subtitle tracks from a track array as tappable rows in a popup placed above an anchor
 * view. setContent rebuilds the rows, keeping only tracks whose type is 3, and wraps each row in
 * an NMPPopupItem holding its view and check icon. It also measures the popup and stores the
 * offsets that show later uses, so setContent must run before show. Tapping a row toggles that
 * item, clears all others and reports the tapped item to the listener given at construction.
 */
package com.norsato.epg.playback;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsato.epg.R;

import java.util.ArrayList;
import java.util.List;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTrackInfo;

public final class NMPPopupMenu extends PopupWindow
{
	private static final String     TAG = "NMPPopupMenu";
	private final Context           mContext;
	private final View              mAnchor;
	private final View              mPopupView;

	private final View              mSubtitleTitle;
	private final View              mSubtitleSeparator;
	protected final List<NMPPopupItem> mSubtitleItems = new ArrayList<NMPPopupItem>();
	private final LinearLayout      mSubtitleContainer;

	private final NMPPopupItem.PopupItemClickListener mOnClickListener;

	private int mPopupX;
	private int mPopupY;


	/**
	 * Constructs a popup menu that is anchored to any view in the specified context.
	 * @param context The context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 * @param anchor The anchor view for this menu.
	 * @param onClickListener Called when a popup item is clicked (and thus selected).
	 */
	public NMPPopupMenu(Context context, View anchor, NMPPopupItem.PopupItemClickListener onClickListener)
	{
		super(context);

		mContext = context;
		mAnchor = anchor;
		mOnClickListener = onClickListener;

		mPopupView = View.inflate(context, R.layout.popup, null);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupView.setLayoutParams(lp);
		setContentView(mPopupView);

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		// Fixed width; setContent measures the content at exactly this width.
		setWidth((int) mPopupView.getResources().getDimension(R.dimen.popup_width));
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.AppBaseTheme);

		mSubtitleContainer = (LinearLayout) mPopupView.findViewById(R.id.container);

		mSubtitleTitle = mPopupView.findViewById(R.id.subtitle_title);
		mSubtitleSeparator = mPopupView.findViewById(R.id.subtitle_separator);

	}

	public boolean setContent(NMPTrackInfo[] tinfo)
	{
		NMPLog.d(TAG, "Enter");

		// Rows and items are cleared together so each row matches one item, even when the array
		// turns out to be null.
		mSubtitleContainer.removeAllViews();
		mSubtitleItems.clear();

		if (tinfo == null)
		{
			NMPLog.w(TAG, "Leave with no track");
			return false;
		}
		boolean ret = false;

		for (int i = 0; i < tinfo.length; ++i)
		{
			NMPTrackInfo info = tinfo[i];
			NMPLog.i(TAG, i +" - lang "+ info.getLanguage());
			switch (info.getTrackType())
			{
				// subtitle track
				case 3:
					// The item's trackId is the track's index in the given array.
					NMPPopupItem subtitleItem = new NMPPopupItem(i, info.getActive());
					// Must run before addView, since it creates and assigns item.view.
					updatePopupItem(subtitleItem, info.getLanguage());
					mSubtitleItems.add(subtitleItem);
					mSubtitleContainer.addView(subtitleItem.view);
					break;

				default:
					break;
			}
		}

		// Only subtitle rows are children here, since the divider is added after this check, so
		// true means at least one subtitle row.
		if (mSubtitleContainer.getChildCount() > 0)
		{
			mSubtitleTitle.setVisibility(View.VISIBLE);
			mSubtitleSeparator.setVisibility(View.VISIBLE);

			View.inflate(mContext, R.layout.list_divider, mSubtitleContainer);
			ret = true;
		}
		else
		{
			mSubtitleTitle.setVisibility(View.GONE);
			mSubtitleSeparator.setVisibility(View.GONE);
		}

		// Exact width and unspecified height give the full content height before the popup is
		// shown.
		mPopupView.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		NMPLog.d(TAG, "mPopupView.getMeasuredHeight " + mPopupView.getMeasuredHeight());
		mPopupX = (int) (mAnchor.getMeasuredWidth() - mContext.getResources().getDimension(R.dimen.popupShareWidth));
		// A negative offset lifts the popup from below the anchor to above it: with anchor 100,
		// popup 300 and margin 20 px, y is -420.
		mPopupY = -(mAnchor.getMeasuredHeight() + mPopupView.getMeasuredHeight() + (int) mContext.getResources().getDimension(R.dimen.popupShareMarginBottom));
		NMPLog.d(TAG, "Leave with " + ret);
		return ret;
	}

	public void show()
	{
		showAsDropDown(mAnchor, mPopupX, mPopupY);
	}

	protected View.OnClickListener mSubtitleItemListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			NMPPopupItem clicked = null;
			for (NMPPopupItem item : mSubtitleItems)
			{
				if (item.view == v)
				{
					// Tapping the active row turns it off, yet the listener still gets that item,
					// now inactive; clicked stays null if no item owns the view.
					item.active = !item.active;
					item.icon.setVisibility(item.active ? View.VISIBLE : View.INVISIBLE);
					clicked = item;
				}
				else
				{
					// Every other item is cleared, so at most one subtitle is active.
					item.active = false;
					item.icon.setVisibility(View.INVISIBLE);
				}
			}

			if (mOnClickListener != null)
			{
				mOnClickListener.onClick(clicked);
			}
		}
	};

	private void updatePopupItem(NMPPopupItem item, String content)
	{
		View view = View.inflate(mContext, R.layout.popup_item, null);
		TextView contentTextView = (TextView) view.findViewById(R.id.content);
		ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);

		view.setOnClickListener(mSubtitleItemListener);
		contentTextView.setText(content);

		// INVISIBLE rather than GONE keeps the icon's space, so row text stays aligned.
		iconImageView.setVisibility(item.active ? View.VISIBLE : View.INVISIBLE);

		item.view = view;
		item.icon = iconImageView;
	}
}
