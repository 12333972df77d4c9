/*
 * Adapter for theme course rows. Each getView builds a new IconTextView1 from the layout and the
 * item, so convertView is never reused.
 */
package kr.co.d2.jitong.wifi.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 테마 코스 리스트 어댑터 : each row is an IconTextView1 of the given layout.
 */
public class IconTextListAdapter1 extends BaseAdapter {
	private final Context mContext;
	private final int mLayout;
	private final List<IconTextItem1> mItems = new ArrayList<IconTextItem1>();

	public IconTextListAdapter1(Context context, int layout) {
		mContext = context;
		mLayout = layout;
	}

	/**
	 * Items keep insertion order. As with IconTextListAdapter, changes reach the list only after
	 * notifyDataSetChanged.
	 */
	public void addItem(IconTextItem1 item) {
		mItems.add(item);
	}

	public void ClearItems() {
		mItems.clear();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new IconTextView1(mLayout, mContext, mItems.get(position));
	}
}
