/*
 * Shows a list of themes fetched from the server and opens a theme's main page when its row is
 * tapped. init sets up the list and adapter, shows a progress dialog and starts GetDataTask. In
 * the background, the task builds the request URL, parses the "data" array and, for each theme,
 * builds a ThemeVo and a list item, which it publishes to the UI thread. onProgressUpdate appends
 * the ThemeVo to themeList and the item to the adapter in the same step, so a row's position
 * equals its themeList index. The task also collects detail strings, POI ids and titles into
 * themeDetailList and nums. onDestroy recycles the list bitmaps.
 */
package kr.co.d2.jitong.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.d2.jitong.wifi.util.JsonParser;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.ThemeDetailVo;
import kr.co.d2.jitong.wifi.vo.ThemeVo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeActivity extends CommonActivity implements View.OnClickListener{

	private Activity act;
	private static final String TAG = "ThemeActivity";
	private ListView listview;
	
	private ImageButton btnTopLeft;
	private ThemeListAdapter adapter;
	private JSONArray dataArray;
	private JSONArray detailArray;
	private JSONArray poiArray;
	private JSONArray titleArray;
	private Drawable typeImage;
    /**
     * Gathers every detail string from all themes; it is filled on the background thread.
     */
    private ArrayList<String> nums = new ArrayList<String>();
 
    /**
     * Replaced with a new list at the start of doInBackground and filled only in onProgressUpdate.
     */
    private ArrayList<ThemeVo> themeList;
    private ArrayList<ThemeDetailVo> themeDetailList;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme);
		act = this;
		
		init();
	}

	
	@SuppressLint("NewApi")
	private void init(){
		listview = (ListView) findViewById(R.id.listview);
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		btnTopLeft.setOnClickListener(this);
		
		adapter = new ThemeListAdapter();
		listview.setAdapter(adapter);
		listview.setDivider(null);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ThemeListItem curItem = adapter.getItem(position);
				// seq holds the theme's index i as text, so it equals the row position and the
				// themeList index.
				int seq = Integer.valueOf(curItem.getSeq());
				
				if (Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected))) {
					Intent intent = new Intent(ThemeActivity.this, ThemeMain.class);
					// Each row and its themeList entry are added together on the UI thread.
					intent.putExtra("mainUrl", themeList.get(seq).getMain());
					startActivity(intent);
					// The chosen index is stored in preferences after ThemeMain is started.
					SP.setData(getApplicationContext(), "THEME_SEQ", seq);
					Util.LogD(TAG, "themeList.get(seq).getMain()=" + themeList.get(seq).getMain());
				}
				
			}
		});
		
		// onPostExecute dismisses the dialog. It runs even when parsing fails, because
		// doInBackground catches every exception.
		Util.showProgressDialog(act);
		
		new GetDataTask().execute();
	}
	
	
	@Override
    protected void onDestroy() {
        // Recycles each list image bitmap once; the isRecycled check skips one that is already
        // recycled.
        if(adapter != null) {
			if(adapter.getItems() != null) {
				for (ThemeListItem item : adapter.getItems()) {
		    		Drawable drawable = item.getListImage();
		    		if(drawable != null && drawable instanceof BitmapDrawable) {
			    		Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			    		if(bitmap != null && !bitmap.isRecycled()) {
			    			Util.LogD(TAG, "onDestroy() bitmap recycle - "+bitmap);
			    			bitmap.recycle();
			    		}
		    		}
		    	}
			}
		}
        super.onDestroy();
    }
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnTopLeft:
			finish();
			break;
			
		default:
			break;
		}
		
	}
	
	
	private class ThemeListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ThemeListItem> items = new ArrayList<ThemeListItem>();
		
		private int width;
		private int height;
		private int imageViewHeight;

		public ThemeListAdapter () {
			inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			setListCellSize();
		}

		public void addItem(ThemeListItem item){
			items.add(item);
		}
		
		public List<ThemeListItem> getItems(){
			return items;
		}
		
		private void setListCellSize() {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			
			width = displaymetrics.widthPixels;
			// Row and image heights scale with screen width on a 720 px base; for example, 1080 px
			// wide gives a row of 1080*560/720 = 840 px and an image of 600 px.
			height = Math.round(displaymetrics.widthPixels * 560/ 720.0F);
			imageViewHeight = Math.round(displaymetrics.widthPixels * 400/ 720.0F);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ThemeListItem getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id is the item's hashCode, not its position.
			return items.get(i).hashCode();
		}

		@Override
		public View getView(int i, View v, ViewGroup vg) {
			View listCell = v;
			// Layout params are set only on a newly inflated cell; a recycled cell already has
			// them.
			if(listCell == null) {
				listCell = inflater.inflate(R.layout.theme_listitem, null);
				
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, height);
				listCell.setLayoutParams(param);
			}
				
			ThemeListItem item = getItem(i);
			
			if(item != null) {
				ImageView listImage = (ImageView)listCell.findViewById(R.id.themeListImage);
				TextView title = (TextView)listCell.findViewById(R.id.themeMainTitle);
				
				ViewGroup.LayoutParams parms = listImage.getLayoutParams();
				// The image height is set on every bind, including for recycled cells.
				parms.height = imageViewHeight;
				listImage.setLayoutParams(parms);
				
				listImage.setImageDrawable(item.getListImage());
				title.setText(item.getListTitle());
			}
			
			return listCell;
		}
	}
	
	
	private class ThemeListItem {
		private Drawable listImage;
		private String listTitle;
		private String seq;
		
		public ThemeListItem(String listTitle, Drawable listImage, String seq) {
			this.listImage = listImage;
			this.listTitle = listTitle;
			this.seq = seq;
		}

		public String getListTitle() { return listTitle; }
		public Drawable getListImage() { return listImage; }
		public String getSeq() { return seq; }
	}
	

	
	

	
	// 리스트 비동기로 부르기 
	
	private class GetDataTask extends AsyncTask<Void, Object, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
            
	            String lati = "";
	    		String longi = "";
	    		
	    		// Without a known location, both coordinates are sent as "0".
	    		lati = (cond.locDTO == null)? "0":cond.locDTO.getLatitude();
	    		longi = (cond.locDTO == null)? "0":cond.locDTO.getLongitude();
	            
	            String url = Util.makeURI("theme/json_v1?store=google&lang=" + SP.getData(getApplicationContext(), "app_language", "ch") + "&uid="+Util.getDeviceID(getApplicationContext())+"&lati="+lati+"&long="+longi +"&appname=wifi");
	            
	            Util.LogD(getLocalClassName(), "JsonParser");
	            
	            JSONObject 		obj;
	            themeList 	= new ArrayList<ThemeVo>();
	            themeDetailList = new ArrayList<ThemeDetailVo>();
	            ThemeDetailVo	 detailVo = new ThemeDetailVo();
				// Any exception from here on stops the loop and is logged at the catch. Rows
				// already published stay in the list.
				obj = JsonParser.getJSONfromURL(url);
	             
	            Util.LogD(">>>data >>", obj.getString("data"));
	            
				dataArray = obj.getJSONArray("data");
				
				for (int i=0; i<dataArray.length(); i++) {
					JSONObject first = dataArray.getJSONObject(i);
					ThemeVo tvo = new ThemeVo();
					
					Util.LogD(">>>>>list", first.getString("list"));
					Util.LogD(">>>>>main", first.getString("main"));
					Util.LogD(">>>>>i", String.valueOf(i));
					
					
					String listImg = first.getString("list");
					
					// The index is both the ThemeVo seq and the list item seq, which the tap
					// handler reads back.
					tvo.setSeq(i);
					tvo.setList(first.getString("list"));
					tvo.setMain(first.getString("main"));
					
					
					// The image is built on the background thread from the theme's "list" value,
					// and the row holds on to it until onDestroy recycles it.
					typeImage = Util.makeBitMapBackgroud(listImg);
					
					// The row and its themeList entry are added in onProgressUpdate on the UI
					// thread, so a tap on a shown row finds its entry.
					publishProgress("onListUpdate", new ThemeListItem(first.getString("main_title"), typeImage, i+""), tvo);
					
					
					detailArray = first.getJSONArray("detail");
					for (int l=0; l<detailArray.length(); l++) {
						// A new ThemeDetailVo is made for each detail string. The POI and title
						// loops below reuse the last one.
						detailVo = new ThemeDetailVo();
						
						// The cast requires every "detail" element to be a JSON string; any other
						// type throws and ends parsing through the catch.
						nums.add((String) detailArray.get(l));
						
						Util.LogD(TAG, "details=" + detailArray.get(l));
						detailVo.setDetail((String) detailArray.get(l));
						themeDetailList.add(detailVo);
					}
					
					poiArray = first.getJSONArray("poi_id");
					for (int m = 0; m<poiArray.length(); m++) {
						
						Util.LogD(TAG, "poiArray=" + poiArray.get(m));
						// The POI ids and titles are set on the last detailVo built in the detail
						// loop, or on an empty one if "detail" is empty.
						detailVo.setPoiId((Integer)poiArray.get(m));
						themeDetailList.add(detailVo);
					}
					
					titleArray = first.getJSONArray("detail_title");
					for (int n = 0; n<titleArray.length(); n++) {
						
						Util.LogD(TAG, "titleArray=" + titleArray.get(n));
						detailVo.setTitle((String) titleArray.get(n));
						themeDetailList.add(detailVo);
					}
					
				}
				
				
	            
            } catch (Exception e) {
            	Util.LogE(TAG, ""+e.getMessage());
            }

			return null;
        }
        
        @Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Only the "onListUpdate" tag is handled; values[1] is the list item and values[2] is
			// its ThemeVo.
			if("onListUpdate".equals(values[0])) {
				// The ThemeVo is added before the row, so a row shown after notifyDataSetChanged
				// always has its themeList entry.
				themeList.add((ThemeVo) values[2]);
				adapter.addItem((ThemeListItem) values[1]);
				adapter.notifyDataSetChanged();
			}
		}
        
        @Override
        protected void onPostExecute(Void result) {
            Util.dismissProgressDialog();
        }

    }
	


}
