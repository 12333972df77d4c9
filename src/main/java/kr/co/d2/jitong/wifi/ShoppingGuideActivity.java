/*
 * Shows a list of shopping-guide entries read from a JSON feed, ordered by distance from the
 * position in cond.locDTO. The feed comes from the cache in Util when present; otherwise
 * GetDataTask downloads and caches it. Each entry with a "poi_list" is moved to its nearest point
 * of interest before its distance is measured. Entries marked "fixedtop" stay at the head of the
 * list. totalArray holds every entry and currentArray holds the subset picked by a row of group
 * buttons, which the adapter displays. Pull-to-refresh measures and sorts again without
 * downloading, and onDestroy recycles the list bitmaps.
 */
package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.charon.pulltorefreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.shopping.ShoppingGuideItem;
import kr.co.d2.jitong.wifi.shopping.ShoppingGuideListAdapter;
import kr.co.d2.jitong.wifi.util.JsonParser;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiVo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingGuideActivity extends CommonActivity implements View.OnClickListener{
	private final static String TAG = "ShoppingGuide";

	Drawable typeImage;

	private Activity ctx = this;

	ImageButton btnTopLeft, btnSearch, btnMap;

	private PullToRefreshListView listview;
	private ShoppingGuideListAdapter listViewAdapter;
	
	/**
	 * dataArray holds the "data" array from the most recent parse, whether it came from the cache
	 * or the download.
	 */
	JSONArray dataArray, detailArray;
	ArrayList<String> nums=new ArrayList<String>();
	Resources res;
	JSONObject item;
	
	private Activity act = this;
	/**
	 * True while a ListRefreshTask runs: set in its onPreExecute and cleared in its onPostExecute,
	 * so a second pull gesture cannot start an overlapping refresh.
	 */
	private boolean listRefreshing = false;
	
	/**
	 * Index into groupingNameList of the selected group button. It starts at 0, which is "all"
	 * whenever groups exist, so a first tap on "all" leaves the list untouched.
	 */
	private int currentButtonIndex;
	private LinearLayout groupingMenuLayout;
	private HorizontalScrollView groupingMenuScroll;
	/**
	 * Button size in pixels, computed once from the screen width by setGroupingMenuButtonSize.
	 */
	private int groupingMenuWidth;
	private int groupingMenuHeight;
	/**
	 * Holds "all" followed by the feed's group names, with "food" shown as "restaurant" and "visa"
	 * shown as "etc". Each name is also the prefix of the button's drawable name.
	 */
	private List<String> groupingNameList;
	/**
	 * Every parsed entry, fixed-top entries first and the rest in ascending distance. currentArray
	 * is the same instance the adapter holds, refilled in place when the group changes.
	 */
	private List<ShoppingGuideItem> totalArray;
	private List<ShoppingGuideItem> currentArray;

	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_activity);

		cond = (Condition)getApplicationContext();
		res = getResources();
		
		init();
	}
	
	@Override
    protected void onDestroy() {
        // LIST에 있는 BitMap Image들에 대해 Recycle 처리.
    	for(ShoppingGuideItem item : totalArray){
    		Drawable shopImageDrawable = item.getListImg();
            if (shopImageDrawable != null && (shopImageDrawable instanceof BitmapDrawable)) {
                Bitmap shopImage = ((BitmapDrawable) shopImageDrawable).getBitmap();
                if (shopImage != null && !shopImage.isRecycled()) {
                    Util.LogD(TAG, "onDestroy() bitmap recycle - " + shopImage);
                    shopImage.recycle();
                }
            }            
    	}
    	
        // 부모 호출 -onDestroy()
        super.onDestroy();

    }

	/**
	 * Order matters here. totalArray, currentArray, groupingNameList and the adapter must exist
	 * before setShoppingData or GetDataTask fills them, because both add to these lists and call
	 * makeGroupingMenu.
	 */
	private void init(){
		listview = (PullToRefreshListView)findViewById(R.id.listview);
		btnTopLeft = (ImageButton)findViewById(R.id.btnTopLeft);
		btnSearch = (ImageButton)findViewById(R.id.btnSearch);
		btnMap = (ImageButton)findViewById(R.id.btnMap);
		
		btnTopLeft.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		
		totalArray = new ArrayList<ShoppingGuideItem>();
		currentArray = new ArrayList<ShoppingGuideItem>();
		
		// Creates groupingNameList, which setGroupingNameList appends to during either load path.
		initGroupingMenu();		
		
		listViewAdapter = new ShoppingGuideListAdapter(this);
		listview.setAdapter(listViewAdapter);
		listview.setDivider(new ColorDrawable(0xffc3c3c5));
		// Divider is 0.67 dp, converted to pixels for this display.
		listview.setDividerHeight(Util.dpToPixel(ctx, (float)0.67));
		
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!listRefreshing)
					new ListRefreshTask().execute();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				ShoppingGuideItem item = (ShoppingGuideItem)listview.getAdapter().getItem(position);
				if(!Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected)))
					return;		// not connected network!
				// A null list image means the row's image is still loading, so the tap is ignored
				// until it arrives.
				if(item.getListImg() == null)
					return;		// wait loading image progress.
				Intent i = new Intent(ShoppingGuideActivity.this, ShoppingGuideDetail.class);
				i.putExtra("detailUrl", item.getDetail());
				i.putExtra("poiId", item.getPoiId());
				startActivity(i);
			}
		});

		// use cached shop data if available, otherwise download it
		if(Util.getShopData()!=null){			
			setShoppingData();
		}else{
			new GetDataTask().execute();
		}
		
	}

	/**
	 * Builds the list on the UI thread from the cached feed, using the same steps as GetDataTask.
	 * Any exception, such as a missing key, ends the loop and skips the sort and adapter update,
	 * so nothing new is shown.
	 */
	private void setShoppingData() {
		try {
			dataArray = Util.getShopData().getJSONArray("data");
			// Returns false when "grouping_new" is absent; getJSONArray then throws before "all"
			// is added, so the list stays empty, the menu is hidden and every entry gets a null
			// grouping.
			boolean isGrouping = setGroupingNameList(Util.getShopData());
			
			makeGroupingMenu();

			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject tmpJson;
				String dataItemList,dataItemLink, poiId, dataItemLatitude, dataItemLongitude;
					tmpJson = dataArray.getJSONObject(i);
				// extract keys
				dataItemList = tmpJson.getString("list2");
				dataItemLink = tmpJson.getString("detail_v4");
				
				String poi_id_key = "poi_id";
				poiId = tmpJson.getString(poi_id_key);
				dataItemLatitude = tmpJson.getString("latitude");
				dataItemLongitude = tmpJson.getString("longitude");

				// Each space in the "list2" value becomes "%20", so "a b.png" is stored as
				// "a%20b.png".
				dataItemList = dataItemList.replace(" ", "%20");
				ShoppingGuideItem items  = new ShoppingGuideItem(dataItemList, dataItemLink, poiId, isGrouping?tmpJson.getString("grouping"):null, dataItemLatitude, dataItemLongitude);
		
				items.setShopBrand(tmpJson.getString("shop_brand"));
				items.setShopTitle(tmpJson.getString("shop_title"));
				items.setFixedtop(tmpJson.getString("fixedtop"));
				String poiList = tmpJson.getString("poi_list");
				items.setPoiList(poiList);
				
				// A non-empty poi_list lets setNearShopInfo replace the feed's poi id and
				// coordinates with those of the closest listed POI, so the distance below is
				// measured to that branch.
				if (poiList != null && !"".equals(poiList))
					setNearShopInfo(poiList, items);
				// The distance must be set before sortingDistanceFromCurrent, which orders by it.
				items.setDistance(getDistanceFromCurrent(items));
				
				totalArray.add(items);
			}
			sortingDistanceFromCurrent();
			currentArray.addAll(totalArray);
			listViewAdapter.setItems( currentArray );
			listViewAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Util.LogE(TAG,""+e);
		}
	}
	
	/**
	 * Splits the comma list and looks each entry up in JiTongDB; entries with no record are
	 * skipped. The closest one found sets the item's poi id and coordinates, with 0 meaning none
	 * picked yet. For "12,15" at 800 m and 300 m, the item ends with 15's id and position. If no
	 * entry is found, the feed values stay.
	 */
	private void setNearShopInfo(String poiList, ShoppingGuideItem item) {
		String [] pois = poiList.split(",");
		double shortDistance = 0;
		for (String poi : pois) {
			PoiVo vo = JiTongDB.get(getApplicationContext()).getPoiDataWithSeq(poi);
			if (vo != null) {
				Location location = new Location("point A");
				// Without a known location "0" is used, as in the download task; the coordinates
				// must also be numeric strings or Double.valueOf throws.
				location.setLatitude(Double.valueOf(cond.locDTO == null ? "0" : cond.locDTO.getLatitude()));
				location.setLongitude(Double.valueOf(cond.locDTO == null ? "0" : cond.locDTO.getLongitude()));

				Location location2 = new Location("point B");
				location2.setLatitude(Double.valueOf(vo.getLati()));
				location2.setLongitude(Double.valueOf(vo.getLongi()));

				// distanceTo gives the approximate straight-line distance in meters.
				double distanceMeters = location.distanceTo(location2);
				
				if (shortDistance == 0) {
					shortDistance = distanceMeters;
					item.setPoiId(poi);	// POI_ID
					item.setLatitude(vo.getLati());	// LATITUDE
					item.setLongitude(vo.getLongi());	// LONGITUDE
				} else if (shortDistance > distanceMeters) {
					shortDistance = distanceMeters;
					item.setPoiId(poi);	// POI_ID
					item.setLatitude(vo.getLati());	// LATITUDE
					item.setLongitude(vo.getLongi());	// LONGITUDE
				}					
			}
		}
	}

	/**
	 * Counts entries whose fixedtop parses as true ("true" in any case; "1" counts as false). It
	 * then sorts only the sublist after that count, in place through the subList view. With 10
	 * entries and 2 fixed-top, positions 0 and 1 keep feed order and 2 to 9 are sorted nearest
	 * first. This relies on the feed listing fixed-top entries first.
	 */
	private void sortingDistanceFromCurrent() {
		int listMin = 0;
		for (ShoppingGuideItem item : totalArray) {
			Util.LogD(TAG, "====== fixedtop - " + item.getFixedtop());
			if (item.getFixedtop() != null && Boolean.parseBoolean(item.getFixedtop())){
				listMin++;
			}
		}
		Collections.sort(totalArray.subList(listMin, totalArray.size()), new Comparator<ShoppingGuideItem>() {
			@Override
			public int compare(ShoppingGuideItem lhs, ShoppingGuideItem rhs) {
				return Double.compare(lhs.getDistance(), rhs.getDistance());
			}
		});
	}
	
	/**
	 * Returns meters between the current position, or 0,0 when unknown, and the item's latitude
	 * and longitude. A non-numeric coordinate string makes Double.valueOf throw to the caller's
	 * catch.
	 */
	private double getDistanceFromCurrent(ShoppingGuideItem item) {
		Location location = new Location("point A");
		location.setLatitude(Double.valueOf(cond.locDTO == null ? "0" : cond.locDTO.getLatitude()));
		location.setLongitude(Double.valueOf(cond.locDTO == null ? "0" : cond.locDTO.getLongitude()));

		Location location2 = new Location("point B");
		location2.setLatitude(Double.valueOf(item.getLatitude()));
		location2.setLongitude(Double.valueOf(item.getLongitude()));

		return location.distanceTo(location2);
	}

	private void initGroupingMenu() {
		setGroupingMenuButtonSize();
		groupingMenuScroll = (HorizontalScrollView)findViewById(R.id.groupScrollView);
		groupingMenuLayout = (LinearLayout)findViewById(R.id.groupMenuLayout);
		groupingNameList = new ArrayList<String>();
	}

	/**
	 * Adds one button per group name and marks the first child, the "all" button, as selected.
	 * With no names, the whole scroll view is hidden. It touches views, so GetDataTask reaches it
	 * through publishProgress.
	 */
	private void makeGroupingMenu() {
		int listSize = groupingNameList.size();
		if (listSize > 0) {
			for (int i=0; i<groupingNameList.size(); i++)
				addGroupingMenuButton(i);
			setGroupingMenuButtonBackgroundImage(groupingMenuLayout.getChildAt(0));	// set first selected menu
		} else {
			groupingMenuScroll.setVisibility(View.GONE);	// hide grouping menu
		}
	}
	
	/**
	 * The tag stores the button's index for the click handler. An image id of 0 means no drawable
	 * named "<name>_off" exists, and the button falls back to plain blue.
	 */
	private void addGroupingMenuButton(int index) {
		Button btn = new Button(getApplicationContext());
		btn.setLayoutParams(new LinearLayout.LayoutParams(groupingMenuWidth, groupingMenuHeight));
		int imgId = getGroupingMenuButtonImageId(index, false);
		if (imgId == 0)
			btn.setBackgroundColor(Color.BLUE);
		else
			btn.setBackgroundResource(imgId);
		btn.setFocusable(false);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setGroupingMenuButtonBackgroundImage(v);
				int btnIndex = (Integer)v.getTag();

				// scroll to center button if selected left or right end button.
				if (btnIndex == 1 || btnIndex == 2)
					groupingMenuScroll.smoothScrollTo(0, 0);
				else if (btnIndex == 3)
					groupingMenuScroll.smoothScrollTo(groupingMenuWidth, 0);
				else if (btnIndex == 4 || btnIndex == 5)
					groupingMenuScroll.smoothScrollTo(groupingMenuWidth * 2, 0);

				// The list is rebuilt only when the selection changes; tapping the current button
				// again only re-styles the buttons.
				if (currentButtonIndex != btnIndex) {
					currentButtonIndex = btnIndex;
					setGroupingCurrentArray(btnIndex);	// add proper data on current array.
					listViewAdapter.setItems(currentArray);
					listViewAdapter.notifyDataSetChanged();
					listview.smoothScrollToPosition(0);
				}
			}
		});
		btn.setTag(index);
		groupingMenuLayout.addView(btn);
	}
	
	/**
	 * Compares every child with the tapped view: the match gets the "<name>_on" drawable, the
	 * others "<name>_off", and any missing drawable falls back to blue.
	 */
	private void setGroupingMenuButtonBackgroundImage(View selectedBtn) {
		for (int i=0; i<groupingMenuLayout.getChildCount(); i++) {
			View v = groupingMenuLayout.getChildAt(i);
			int imgId = 0;
			if (selectedBtn.equals(v))
				imgId = getGroupingMenuButtonImageId(i, true);
			else
				imgId =  getGroupingMenuButtonImageId(i, false);
			if (imgId == 0)
				((Button)v).setBackgroundColor(Color.BLUE);
			else
				((Button)v).setBackgroundResource(imgId);
		}
	}
	
	/**
	 * The width is a fifth of the screen and the height keeps the 144:162 ratio. At 1080 px, the
	 * width is 216 and the height is round(216*162/144) = 243.
	 */
	private void setGroupingMenuButtonSize() {	// width : 144, height : 162
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		groupingMenuWidth = Math.round(metrics.widthPixels / 5f);
		groupingMenuHeight = Math.round((groupingMenuWidth * 162) / 144f);
	}

	/**
	 * For "restaurant" selected, it looks up drawable "restaurant_on". getIdentifier gives 0 when
	 * no such resource exists, and an index out of range also ends in 0.
	 */
	private int getGroupingMenuButtonImageId(int index, boolean isSelected) {
		try {
			String name = groupingNameList.get(index) + "_" + (isSelected?"on":"off");
			return getResources().getIdentifier(name, "drawable", getPackageName());
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Maps the shown names back to feed keys ("restaurant" to "food", "etc" to "visa"), undoing
	 * setGroupingNameList. "all" copies everything; any other name copies the entries whose
	 * grouping matches. Iterating totalArray keeps the filtered list in sorted order.
	 */
	private void setGroupingCurrentArray(int index) {
		String selectedGroup = groupingNameList.get(index);
		
		if ("restaurant".equals(selectedGroup)){
		selectedGroup = "food" ;	// match to shopping guide key name
		}else if("etc".equals(selectedGroup)){
			selectedGroup = "visa";
		}
		
		if (currentArray.size() > 0)
			currentArray.clear();
		
		if ("all".equals(selectedGroup))
			currentArray.addAll(totalArray);
		else {
			for (ShoppingGuideItem item : totalArray) {
				if (selectedGroup.equals(item.getGrouping()))
					currentArray.add(item);
			}
		}
	}
	
	/**
	 * Reads "grouping_new" and puts "all" before its names. If a later getString throws, it
	 * returns false but keeps the names added so far.
	 */
	private boolean setGroupingNameList(JSONObject data) {
		try {
			JSONArray arr = data.getJSONArray("grouping_new");
			groupingNameList.add("all");
			for (int i=0; i<arr.length(); i++) {
				String name = arr.getString(i);
				if(name != null && name.equals("food")){
					name = "restaurant";
				}else if(name != null && name.equals("visa")){
				    name = "etc";
				}
				groupingNameList.add(name);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/** @description Json 파싱하여 Array 생성
	 */
	private class GetDataTask extends AsyncTask<Void, Object, Void> {
		/**
		 * Records that this task showed the progress dialog, so onPostExecute and onCancelled
		 * dismiss it only then.
		 */
		private boolean isonProgressDialogStarted = false;
		
		@Override
		protected Void doInBackground(Void... noparam) {
			try {

				// The query carries the position ("0" when unknown), the saved "app_language"
				// (default "ch") and the device id.
				String latitude = cond.locDTO == null ? "0" : cond.locDTO.getLatitude();
				String longitude  = cond.locDTO == null ? "0" : cond.locDTO.getLongitude();
				String apiUrl = Util.makeURI("shop/json_v6?store=google&lang="+
						SP.getData(getApplicationContext(), "app_language", "ch")+
						"&uid="+ 
						Util.getDeviceID(getApplicationContext())+						
						"&lati="+ latitude +"&long="+
						longitude+"&appname=wifi");

						// Fetched off the UI thread. A non-null result is cached through
						// Util.setShopData, so a later init uses setShoppingData instead of
						// downloading again.
						JSONObject data = JsonParser.getJSONfromURL(apiUrl); 
						if (data != null) {
							Util.setShopData(data);
							Util.LogD(">>>data >>", data.getString("data"));
							
							dataArray = data.getJSONArray("data");
							boolean isGrouping = setGroupingNameList(data);
							
							// Builds the group buttons on the UI thread while parsing carries on
							// here.
							publishProgress("onMenuUpdate");

							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject tmpJson;
								String dataItemList,dataItemLink, poiId, dataItemLatitude, dataItemLongitude;
									tmpJson = dataArray.getJSONObject(i);
								// extract keys
								dataItemList = tmpJson.getString("list2");
								dataItemLink = tmpJson.getString("detail_v4");
								
								String poi_id_key = "poi_id";
								poiId = tmpJson.getString(poi_id_key);
								dataItemLatitude = tmpJson.getString("latitude");
								dataItemLongitude = tmpJson.getString("longitude");
																
								dataItemList = dataItemList.replace(" ", "%20");
								ShoppingGuideItem item  = new ShoppingGuideItem(dataItemList, dataItemLink, poiId, isGrouping?tmpJson.getString("grouping"):null, dataItemLatitude, dataItemLongitude);
								
								item.setShopBrand(tmpJson.getString("shop_brand"));
								item.setShopTitle(tmpJson.getString("shop_title"));
								item.setFixedtop(tmpJson.getString("fixedtop"));
								String poiList = tmpJson.getString("poi_list");
								item.setPoiList(poiList);
								
								if (poiList != null && !"".equals(poiList))
									setNearShopInfo(poiList, item);
								item.setDistance(getDistanceFromCurrent(item));

								totalArray.add(item);
							} 
							sortingDistanceFromCurrent();
							currentArray.addAll(totalArray);
							listViewAdapter.setItems( currentArray );
							// The adapter already holds currentArray; the refresh itself is posted
							// to the UI thread.
							publishProgress("onUpdateListView");
						}
			} catch (Exception e) {
				// Any failure leaves the list as far as it got; onPostExecute still dismisses the
				// dialog.
				e.printStackTrace();				
			} 
			return null;
		}
	
		@Override
		protected void onPreExecute() {
			Util.showProgressDialog(ShoppingGuideActivity.this);
			isonProgressDialogStarted = true;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			
			if (isonProgressDialogStarted) {
			      Util.dismissProgressDialog();
			}
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			// The first value is a command string naming the UI step to run on the main thread.
			if ("onUpdateListView".equals(values[0])) {
				listViewAdapter.notifyDataSetChanged();
			} else if ("onMenuUpdate".equals(values[0])){
				makeGroupingMenu();
			} else if ("onProgressDialogStop".equals(values[0])){
				Util.dismissProgressDialog();
				isonProgressDialogStarted = false;
			} else if ("onProgressDialogStart".equals(values[0])){
				Util.showProgressDialog(ShoppingGuideActivity.this);
			}
		}
		
		@Override
        protected void onCancelled() {
            Util.LogD(TAG, "AsyncTask onCancelled call~~~~");
            
        	if (isonProgressDialogStarted) {
        		Util.dismissProgressDialog();
		    }
            super.onCancelled();
        }
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
		// Only btnTopLeft has a case; clicks on the other registered buttons match nothing and do
		// nothing here.
		case R.id.btnTopLeft:
			finish();
			break;
		
		}
		
	}
	
	/**
	 * Waits 1000 ms, then measures and sorts again in the background. It refills the shown list on
	 * the UI thread and ends the pull indicator.
	 */
	private class ListRefreshTask extends AsyncTask<Void, Object, Void> {
		
		@Override
		protected Void doInBackground(Void... noparam) {
			try {
				SystemClock.sleep(1000);
				refreshListData();
			} catch (Exception e) {
				Util.LogE(TAG,""+e);
			}
			return null;
		}
	
		@Override
		protected void onPreExecute() {
			listRefreshing = true;
			super.onPreExecute();
		}
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The shown list is built again from the re-sorted totalArray.
			if (groupingNameList.isEmpty()) {
				currentArray.clear();
				currentArray.addAll(totalArray);
			} else
				setGroupingCurrentArray(currentButtonIndex);
			listViewAdapter.notifyDataSetChanged();
			listview.onRefreshComplete();
			// Cleared only after onRefreshComplete, so a new pull can start once the indicator has
			// closed.
			listRefreshing = false;
		}
		
		/**
		 * Picks the nearest POI again and measures from the current position, which may have
		 * changed since loading, then restores the fixed-top-first order.
		 */
		private void refreshListData() {
			for (ShoppingGuideItem item : totalArray) {
				String poiList = item.getPoiList();
				if (poiList != null && !"".equals(poiList))
					setNearShopInfo(poiList, item);
				item.setDistance(getDistanceFromCurrent(item));
			}
			sortingDistanceFromCurrent();
		}
	}
	
	/**
	 * Sleeps one second unless cancelled, then refreshes the adapter on the UI thread. Its empty
	 * onCancelled does nothing on cancel.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled())
				SystemClock.sleep(1000);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			listViewAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
		@Override
        protected void onCancelled() {
        }
	}
}
