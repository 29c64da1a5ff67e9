// A small stand-in for the QuickAction library (net.londatiga.android), written for this project's callers:
// a PopupWindow under the anchor with one TextView per ActionItem (built in code); a click calls the listener, then dismisses.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/** the view the popup was last shown under */
	public View anchor;

	private final Context context;
	private final LinearLayout track;
	private final PopupWindow window;
	private final List<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	public interface OnActionItemClickListener {
		public void onItemClick(QuickAction source, int pos, int actionId);
	}

	public QuickAction(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		track.setBackgroundColor(0xF0333333);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		final int pos = items.size();
		items.add(item);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		TextView tv = new TextView(context);
		tv.setText(item.getTitle());
		tv.setTextColor(Color.WHITE);
		tv.setPadding(pad, pad, pad, pad);
		tv.setCompoundDrawablePadding(pad);
		tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onItemClick(QuickAction.this, pos, item.getActionId());
				window.dismiss();
			}
		});
		track.addView(tv);
	}

	public ActionItem getActionItem(int pos) { return items.get(pos); }

	public void setOnActionItemClickListener(OnActionItemClickListener listener) { this.listener = listener; }

	/**
	 * This stub always drops the popup straight down under the anchor, with no arrow or animation;
	 * the QuickAction library chooses above or below the anchor by the room on screen and points
	 * an arrow at it.
	 */
	public void show(View anchor) {
		this.anchor = anchor;
		window.showAsDropDown(anchor);
	}
}
