package kr.co.d2.jitong.wifi;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import java.util.List;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiNearVo;
import kr.co.d2.jitong.wifi.vo.WifiVo;
import kr.co.d2.jitong.wifi.widget.IconTextItem;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;

public class MapActivity extends CommonActivity implements MapEventsReceiver, LocationListener, SensorEventListener, View.OnClickListener {	

    private PullRefreshAndLoadMoreListView listview;
    IconTextListAdapter adapter;

    Resources res;

    private String TAG = " MapActivity";
    
    /**
     * Number of the next page of defaultList rows to append. Loading starts at
     * listViewCnt*defaultList, so starting at 1 makes the first background load begin at index 15.
     */
    int listViewCnt = 1;
    private int defaultList = 15;
    
    private List<WifiVo> wifiListNear;
    private List<PoiNearVo> poiListNear;
    
    int quotient = 0;
    int remainder = 0;
    
    String TYPE;
    
    Drawable typeImage;
    
    private class LoadDataTask extends AsyncTask<Void, Void, Void>
    {
    	/**
    	 * Async 로딩
    	 */
    	@Override
    	protected Void doInBackground(Void... params)
    	{
    		if (!isCancelled())
    		{
    			// Cancellation is checked only before this one-second pause. A cancel during the
    			// pause still lets the page be added.
    			SystemClock.sleep(1000);
    			    				
    			// "FREE_WIFI" pages wifiListNear. Every other TYPE value pages poiListNear through
    			// getListView, so TYPE must be non-null.
    			if(TYPE.equals("FREE_WIFI")){
    				// Full pages and the size of the final partial page. Both are recomputed on
    				// every load, so a list that changes size between loads shifts the page
    				// bounds.
    				quotient = wifiListNear.size()/defaultList;
    				remainder = wifiListNear.size()%defaultList;
    				
    				// Pages load only while listViewCnt <= quotient. For 40 rows, quotient is 2
    				// and remainder is 10: call one adds rows 15..29, call two adds 30..39, and
    				// call three adds nothing.
    				if(listViewCnt <= quotient){
    					// Every page before the last is full. The last page (listViewCnt ==
    					// quotient) adds only the remainder rows.
    					if(listViewCnt <= (quotient-1)){
    						Util.LogD(TAG, "if listViewCnt="+listViewCnt);
    						for(int i=listViewCnt*defaultList;i<(listViewCnt*defaultList)+defaultList;i++){
    							
    				    		        // Types outside these five, including "visa", get the
    				    		        // pic_etc icon.
    				    		        if(wifiListNear.get(i).getType().equals("shopping")){
    				    		        	typeImage = res.getDrawable(R.drawable.pic_shopping);
    				    		        }else if(wifiListNear.get(i).getType().equals("food")){
    				    		        	typeImage = res.getDrawable(R.drawable.pic_restaurant);
    				    		        }else if(wifiListNear.get(i).getType().equals("cafe")){
    				    		        	typeImage = res.getDrawable(R.drawable.pic_cafe);
    				    		        }else if(wifiListNear.get(i).getType().equals("hotel")){
    				    		        	typeImage = res.getDrawable(R.drawable.pic_hotel);
    				    		        }else if(wifiListNear.get(i).getType().equals("beauty")){
    				    		        	typeImage = res.getDrawable(R.drawable.pic_beauty);
    				    		        }else{
    				    		        	typeImage = res.getDrawable(R.drawable.pic_etc);
    				    		        }
    				    		        
    									adapter.addItem(new IconTextItem(typeImage, wifiListNear.get(i).getName(), Util.mToKm(String.valueOf(wifiListNear.get(i).getDistance())), wifiListNear.get(i).getkName(), wifiListNear.get(i).getWifiPw(), wifiListNear.get(i).getSsid(), wifiListNear.get(i).getId(), wifiListNear.get(i).getType(), wifiListNear.get(i).getLati(), wifiListNear.get(i).getLongi()));	
    		    		    }
    						
    						listViewCnt++;
    					}else{
    						// When the size is an exact multiple of defaultList, remainder is 0.
    						// This page then adds no rows but still advances listViewCnt.
    						Util.LogD(TAG, "else listViewCnt="+listViewCnt);
    						for(int i=listViewCnt*defaultList;i<(listViewCnt*defaultList)+remainder;i++){

    		    		        if(wifiListNear.get(i).getType().equals("shopping")){
    		    		        	typeImage = res.getDrawable(R.drawable.pic_shopping);
    		    		        }else if(wifiListNear.get(i).getType().equals("food")){
    		    		        	typeImage = res.getDrawable(R.drawable.pic_restaurant);
    		    		        }else if(wifiListNear.get(i).getType().equals("cafe")){
    		    		        	typeImage = res.getDrawable(R.drawable.pic_cafe);
    		    		        }else if(wifiListNear.get(i).getType().equals("hotel")){
    		    		        	typeImage = res.getDrawable(R.drawable.pic_hotel);
    		    		        }else if(wifiListNear.get(i).getType().equals("beauty")){
    		    		        	typeImage = res.getDrawable(R.drawable.pic_beauty);
    		    		        }else{
    		    		        	typeImage = res.getDrawable(R.drawable.pic_etc);
    		    		        }

    							adapter.addItem(new IconTextItem(typeImage, wifiListNear.get(i).getName(), Util.mToKm(String.valueOf(wifiListNear.get(i).getDistance())), wifiListNear.get(i).getkName(), wifiListNear.get(i).getWifiPw(), wifiListNear.get(i).getSsid(), wifiListNear.get(i).getId(), wifiListNear.get(i).getType(), wifiListNear.get(i).getLati(), wifiListNear.get(i).getLongi()));	
    		    		    }
    						
    						listViewCnt++;
    					}
    				}
    			}else{
    				quotient = poiListNear.size()/defaultList;
    				remainder = poiListNear.size()%defaultList;
    				
    				if(listViewCnt <= quotient){
    					if(listViewCnt <= (quotient-1)){
    						// The end index is exclusive. For 40 rows it is 30 on the first load
    						// and 40 on the second.
    						getListView((  (listViewCnt*defaultList)+defaultList  ));
    						listViewCnt++;
    					}else{
    						getListView((  (listViewCnt*defaultList)+remainder  ));
    						listViewCnt++;
    					}
    				}
    			}
    		}
    		return null;
    	}
    	    	
    	/**
    	 * 리스트 뷰
    	 * 
    	 * @param j 추가할 마지막 인덱스(미포함)
    	 */
    	private void getListView(int j){
    		// Scans the same page range as the wifi branch. Rows are skipped when their type does
    		// not match TYPE, so one page can add fewer than defaultList items, or none.
    		for(int i=listViewCnt*defaultList;i<j;i++){
    			
    			if(poiListNear.get(i).getType().equals("shopping")){
	        		typeImage = res.getDrawable(R.drawable.pic_shopping);
	        	}else if(poiListNear.get(i).getType().equals("food")){
	        		typeImage = res.getDrawable(R.drawable.pic_restaurant);
	        	}else if(poiListNear.get(i).getType().equals("cafe")){
	        		typeImage = res.getDrawable(R.drawable.pic_cafe);
	        	}else if(poiListNear.get(i).getType().equals("hotel")){
	        		typeImage = res.getDrawable(R.drawable.pic_hotel);
	        	}else if(poiListNear.get(i).getType().equals("beauty")){
	        		typeImage = res.getDrawable(R.drawable.pic_beauty);
	        	}else{
	        		typeImage = res.getDrawable(R.drawable.pic_etc);
	        	}
	    		
	    		if(TYPE.equals("SHOPPING")){							    					// 쇼핑 리스트
	    			if(poiListNear.get(i).getType().equals("shopping")){
	    				// Here the list position i is passed as a string where the wifi rows pass
	    				// getId(). Reordering poiListNear would change what this value refers to.
	    				adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
				    }
	    		}else if(TYPE.equals("FOOD")){						    				
	    			if(poiListNear.get(i).getType().equals("food")){
	    				adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
	    			}
	    		}else if(TYPE.equals("CAFE")){
	    			if(poiListNear.get(i).getType().equals("cafe")){
	    				adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
	    			}
	    		}else if(TYPE.equals("HOTEL")){
	    			if(poiListNear.get(i).getType().equals("hotel")){
	    				adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
	    			}
	    		}else if(TYPE.equals("BEAUTY")){
	    			if(poiListNear.get(i).getType().equals("beauty")){
	    				adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
	    			}
	    		}else if(TYPE.equals("VISA")){
	    			if(poiListNear.get(i).getType().equals("visa")){
	    				adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
	    			}
	    		}else{
	    			// Any TYPE outside the listed categories adds every row unfiltered.
	    			adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance())), poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
	    		}
    		}
    	}
    	
    	@Override
    	protected void onPostExecute(Void result)
    	{
    		// Items are added on the background thread. The list is told to refresh only here, on
    		// the UI thread, before the load-more footer is reset.
    		adapter.notifyDataSetChanged();
    		listview.onLoadMoreComplete();
    		
    		super.onPostExecute(result);
    	}
    	
    	@Override
    	protected void onCancelled()
    	{
    		// A cancelled task skips onPostExecute, so this call is the only thing that ends the
    		// footer's loading state.
    		listview.onLoadMoreComplete();
    	}
    }
 
	/**
	 * 아이템 마커 이동
	 */
	class OnItineraryMarkerDragListener implements Marker.OnMarkerDragListener {
		@Override
		public void onMarkerDrag(Marker marker) {
		}
		
		@Override
		public void onMarkerDragEnd(Marker marker) {
		}
		
		@Override
		public void onMarkerDragStart(Marker marker) {
		}
	}
}
