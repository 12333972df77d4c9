/*
 * Supplies ShoppingGuideActivity's list with rows for ShoppingGuideItem entries, sized from the
 * screen width. getView reuses or inflates a row and fills its texts. It then shows a loading
 * image followed by either the item's cached drawable or a fresh ImageDownloader run for the
 * item's list URL.
 */
package kr.co.d2.jitong.wifi.shopping;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.d2.jitong.wifi.R;
import kr.co.d2.jitong.wifi.ShoppingGuideActivity;
import kr.co.d2.jitong.wifi.util.FontAutoResizeTextView;
import kr.co.d2.jitong.wifi.util.Util;

public class ShoppingGuideListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ShoppingGuideItem> items;
    /**
     * Computed once in the constructor from the screen width: row width, row height at 550/720 of
     * the width, and image height at 380/720.
     */
    private int width, height, imageViewHeight;
	
	public ShoppingGuideListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<ShoppingGuideItem>();
        setListCellSize();
	}

    public List<ShoppingGuideItem> getItems() {
        return items;
    }

    public void setItems(List<ShoppingGuideItem> items) {
        this.items = items;
    }

    /**
     * The context must be a ShoppingGuideActivity, else the cast throws. Example: a 1080 px wide
     * screen gives a row height of round(1080*550/720f) = 825 and an image height of 570.
     */
    private void setListCellSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((ShoppingGuideActivity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.width = displaymetrics.widthPixels;
        this.height = Math.round(displaymetrics.widthPixels * 550 / 720f);
        this.imageViewHeight = Math.round(displaymetrics.widthPixels * 380 / 720f);
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ShoppingGuideItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the item's hashCode; ShoppingGuideItem does not override it, so each id
		// follows object identity.
		return items.get(position).hashCode();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View resView = view;

		// Only newly inflated rows get layout params; recycled rows keep the ones they were given.
		if(view == null) {
			resView = inflater.inflate(R.layout.shopping_listitem, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, height);
			resView.setLayoutParams(param);
		}

		ShoppingGuideItem item = getItem(position);
		
		if(item != null) {
			final ImageView listImage = (ImageView) resView.findViewById(R.id.iconItem);
			TextView distance = (TextView) resView.findViewById(R.id.nearShopDistance);
			FontAutoResizeTextView shopBrand = (FontAutoResizeTextView) resView.findViewById(R.id.shopBrandText);
			TextView shopName = (TextView) resView.findViewById(R.id.shopTitleText);
            ViewGroup.LayoutParams parameter = listImage.getLayoutParams();
            parameter.height = imageViewHeight;
            listImage.setLayoutParams(parameter);
			
			shopBrand.setSubTitle(shopName);
			shopBrand.setText(item.getShopBrand());
			shopName.setText(item.getShopTitle());

            // The placeholder is set on every bind so a recycled row never shows the previous
            // item's image; ImageDownloader also checks for this placeholder before replacing it.
            listImage.setImageDrawable(context.getResources().getDrawable(R.drawable.shopping_loading));
			if(item.getListImg() == null) {
				ImageDownloader imageDownloader = new ImageDownloader();
				// A new downloader is created for each bind; the decode target passed is the row
				// width and row height, not the image view height.
				imageDownloader.downloadImage(item.getList(), listImage, item, context, width, height);
			}
			else {
				listImage.setImageDrawable(item.getListImg());
			}
			
			// m to km
			distance.setText(Util.mToKm(String.valueOf(((int)Math.round(item.getDistance())))));
		}
		
		return resView;
	}

}
