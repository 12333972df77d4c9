/*
 * List adapter over IconTextItem rows. Items appear in the order they were added, and getView
 * fills one row of the given layout per item. The layout must contain iconItem and the nine text
 * views in TEXT_IDS, because each is looked up and cast directly. Recycled rows are reused as they
 * are, so every view is set again on each call, which leaves no old values behind.
 */
package kr.co.d2.jitong.wifi.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.d2.jitong.wifi.R;

/**
 * IconTextItem 리스트 어댑터. Rows are inflated from the given layout; slot N of the item goes to
 * dataItem0(N+1), slot 7 to dataSeq and slot 8 to dataId.
 */
public class IconTextListAdapter extends BaseAdapter {
	/**
	 * Index i here takes slot i of IconTextItem.getData(), so both must keep nine entries in the
	 * same order.
	 */
	private static final int[] TEXT_IDS = { R.id.dataItem01, R.id.dataItem02, R.id.dataItem03,
			R.id.dataItem04, R.id.dataItem05, R.id.dataItem06, R.id.dataItem07, R.id.dataSeq, R.id.dataId };

	private final Context mContext;
	private final int mLayout;
	private final List<IconTextItem> mItems = new ArrayList<IconTextItem>();

	public IconTextListAdapter(Context context, int layout) {
		mContext = context;
		mLayout = layout;
	}

	/**
	 * Adding or clearing does not notify the list view; callers call notifyDataSetChanged
	 * afterwards for the change to show.
	 */
	public void addItem(IconTextItem item) {
		mItems.add(item);
	}

	public void ClearItems() {
		mItems.clear();
	}

	/** The backing list itself, so callers may clear it. */
	public List<IconTextItem> getListItems() {
		return mItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when items are cleared or added earlier in
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		IconTextItem item = mItems.get(position);
		((ImageView) row.findViewById(R.id.iconItem)).setImageDrawable(item.getIcon());
		for (int i = 0; i < TEXT_IDS.length; i++) {
			((TextView) row.findViewById(TEXT_IDS[i])).setText(item.getData()[i]);
		}
		return row;
	}
}
