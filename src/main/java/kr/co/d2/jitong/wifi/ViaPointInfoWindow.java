/*
 * Swaps a map marker's icon when its info window opens or closes, and publishes the opened
 * marker's fields to shared preferences. onOpen splits the marker title on "//" and picks the
 * opened-state drawable from the mode in TYPE and one title field. It then stores the fields
 * through SP, sets isMaker to true and calls the base onOpen. onClose picks the matching drawable
 * with the _s suffix and sets isMaker to false. Each ends by calling notifyChange on URI so
 * observers registered there can react, and onClose reuses the marker and title fields kept by the
 * last onOpen, so onOpen must run first.
 */
package kr.co.d2.jitong.wifi;

import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import kr.co.d2.jitong.wifi.util.SP;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.MarkerInfoWindow;
import org.osmdroid.views.MapView;

/**
 * 마커 정보창. 열고 닫을 때 마커 아이콘을 바꾸고, 선택된 마커의 정보를 저장한 뒤 변경을 알린다.
 */
public class ViaPointInfoWindow extends MarkerInfoWindow {
	private static final String TAG = "ViaPointInfoWindow";
	/**
	 * Used only as a notification key: nothing here queries a provider, and observers registered
	 * on this URI are told after each open and close.
	 */
	public static final Uri URI = Uri.parse( "content://com.MapActivity" );  
    ContentObserver contentObserver = null;
	Context ctx; 
	Resources res;
	Drawable icon, icon1; 
	Marker eItem;
	String TYPE;// all, THEME 또는 FREE_WIFI
	int mSelectedPoint;
	/**
	 * Title fields from the last onOpen, kept so onClose can choose the closed icon for the same
	 * marker.
	 */
	String[] temp;
	
	public ViaPointInfoWindow(int layoutResId, MapView mapView, Context context, Resources resources) {
		super(layoutResId, mapView);
		ctx=context; 
		res=resources;
		// Read once at construction, so a later change to the stored TYPE does not affect an
		// existing window; any value other than FREE_WIFI or THEME falls through to the
		// category-based icons.
		TYPE = SP.getData(ctx, "TYPE", "all");
	}

	@Override
	public void onOpen(Object item) {
		// Every marker using this window must be a Marker; the reference is kept so onClose can
		// change the same marker's icon.
		eItem = (Marker)item;
		// 마커 제목은 "//"로 구분된 항목들로 이루어져 있다
		temp = (eItem.getTitle()).split("//");
		//아이콘 바인드
		if(TYPE.equals("FREE_WIFI")){ 
			// Free Wi-Fi markers all share one pin, whatever their fields hold.
			icon1 = res.getDrawable(R.drawable.pin_wifi);
		}else if(TYPE.equals("THEME")){
			// 테마 PIN
			if(temp[7].equals("0")){
				// Field 7 selects one of twenty theme pins: "0" gives pin_01 up to "18" giving
				// pin_19, and any other string, such as "19" or a non-number, gives pin_20; a
				// title with fewer than eight fields throws here.
				icon1 = res.getDrawable(R.drawable.pin_01);
			}else if(temp[7].equals("1")){
				icon1 = res.getDrawable(R.drawable.pin_02);
			}else if(temp[7].equals("2")){
				icon1 = res.getDrawable(R.drawable.pin_03);
			}else if(temp[7].equals("3")){
				icon1 = res.getDrawable(R.drawable.pin_04);
			}else if(temp[7].equals("4")){
				icon1 = res.getDrawable(R.drawable.pin_05);
			}else if(temp[7].equals("5")){
				icon1 = res.getDrawable(R.drawable.pin_06);
			}else if(temp[7].equals("6")){
				icon1 = res.getDrawable(R.drawable.pin_07);
			}else if(temp[7].equals("7")){
				icon1 = res.getDrawable(R.drawable.pin_08);
			}else if(temp[7].equals("8")){
				icon1 = res.getDrawable(R.drawable.pin_09);
			}else if(temp[7].equals("9")){
				icon1 = res.getDrawable(R.drawable.pin_10);
			}else if(temp[7].equals("10")){
				icon1 = res.getDrawable(R.drawable.pin_11);
			}else if(temp[7].equals("11")){
				icon1 = res.getDrawable(R.drawable.pin_12);
			}else if(temp[7].equals("12")){
				icon1 = res.getDrawable(R.drawable.pin_13);
			}else if(temp[7].equals("13")){
				icon1 = res.getDrawable(R.drawable.pin_14);
			}else if(temp[7].equals("14")){
				icon1 = res.getDrawable(R.drawable.pin_15);
			}else if(temp[7].equals("15")){
				icon1 = res.getDrawable(R.drawable.pin_16);
			}else if(temp[7].equals("16")){
				icon1 = res.getDrawable(R.drawable.pin_17);
			}else if(temp[7].equals("17")){
				icon1 = res.getDrawable(R.drawable.pin_18);
			}else if(temp[7].equals("18")){
				icon1 = res.getDrawable(R.drawable.pin_19);
			}else{
				icon1 = res.getDrawable(R.drawable.pin_20);
			}
		// 일반
		}else{
			// 상세 보기시..
			if(SP.getData(ctx, "MAP_DETAIL", "Y").equals("Y")){
				// Field 6 names the category, and "visa" and any unmatched value both map to
				// pin_etc; for example, a title whose seventh field is "cafe" yields pin_cafe.
				if(temp[6].equals("shopping")){
					icon1 = res.getDrawable(R.drawable.pin_shopping);
				}else if(temp[6].equals("food")){
					icon1 = res.getDrawable(R.drawable.pin_restaurant);
				}else if(temp[6].equals("cafe")){
					icon1 = res.getDrawable(R.drawable.pin_cafe);
				}else if(temp[6].equals("hotel")){
					icon1 = res.getDrawable(R.drawable.pin_hotel);
				}else if(temp[6].equals("beauty")){
					icon1 = res.getDrawable(R.drawable.pin_beauty);
				}else if(temp[6].equals("visa")){
					icon1 = res.getDrawable(R.drawable.pin_etc);
				}else{
					icon1 = res.getDrawable(R.drawable.pin_etc);
				}
				// Both branches choose the same drawable; the difference is that the first open
				// while MAP_DETAIL is Y (also its default when unset) flips it to N, so later
				// opens take the branch below.
				SP.setData(ctx, "MAP_DETAIL", "N");
			}else{
				if(temp[6].equals("shopping")){
					icon1 = res.getDrawable(R.drawable.pin_shopping);
				}else if(temp[6].equals("food")){
					icon1 = res.getDrawable(R.drawable.pin_restaurant);
				}else if(temp[6].equals("cafe")){
					icon1 = res.getDrawable(R.drawable.pin_cafe);
				}else if(temp[6].equals("hotel")){
					icon1 = res.getDrawable(R.drawable.pin_hotel);
				}else if(temp[6].equals("beauty")){
					icon1 = res.getDrawable(R.drawable.pin_beauty);
				}else if(temp[6].equals("visa")){
					icon1 = res.getDrawable(R.drawable.pin_etc);
				}else{
					icon1 = res.getDrawable(R.drawable.pin_etc);
				}
			}
		}
		eItem.setIcon(icon1); 
		if(TYPE.equals("FREE_WIFI")){
			// Free Wi-Fi titles need at least nine fields: name, SSID, address, password,
			// latitude, longitude, type, a value stored as wifiIntI, and distance; the password
			// sits at index 3 and the address at index 2.
			SP.setData(ctx, "wifiName", temp[0]);
			SP.setData(ctx, "wifiSsid", temp[1]);
			SP.setData(ctx, "wifiPw", temp[3]);
			SP.setData(ctx, "wifiAddr", temp[2]);
			SP.setData(ctx, "wifiLati", temp[4]);
			SP.setData(ctx, "wifiLongi", temp[5]);
			SP.setData(ctx, "wifiType", temp[6]);
			SP.setData(ctx, "wifiIntI", temp[7]);
			SP.setData(ctx, "wifiDistance", temp[8]);
		}else{
			// Other modes use the same positions, with index 1 stored as poiKname and index 3 as
			// poiSeq, and index 7 is not stored; the longitude key is spelled poLongi, so readers
			// must use that exact key.
			SP.setData(ctx, "poiName", temp[0]);
			SP.setData(ctx, "poiKname", temp[1]);
			SP.setData(ctx, "poiSeq", temp[3]);
			SP.setData(ctx, "poiAddr", temp[2]);
			SP.setData(ctx, "poiLati", temp[4]);
			SP.setData(ctx, "poLongi", temp[5]);
			SP.setData(ctx, "poiType", temp[6]);
			SP.setData(ctx, "poiDistance", temp[8]);
		}
		// A summary of the first three fields, one per line, stored for every mode.
		SP.setData(ctx, "wifiInfo", temp[0]+"\n"+temp[1]+"\n"+temp[2]);
		SP.setData(ctx, "isMaker", true);
		// Sent after all values above are written, so a listener reacting to the change can read
		// the new selection from SP.
		ctx.getContentResolver().notifyChange(URI,null); 
		//선택된 idx 저장
		mSelectedPoint = (Integer)eItem.getRelatedObject();
		// Base handling runs last, after the icon and stored data are updated.
		super.onOpen(item);
	}

	
   @Override public void onClose() {
      // Base closing runs first; the icon swap below still uses eItem and temp from the previous
      // onOpen.
      super.onClose();
      
      //아이콘 바인드
		if(TYPE.equals("FREE_WIFI")){ 
			// Closed icons mirror the open ones with the _s variant, using the same field-7 and
			// field-6 rules but without the MAP_DETAIL check.
			icon = res.getDrawable(R.drawable.pin_wifi_s);
		}else if(TYPE.equals("THEME")){
			if(temp[7].equals("0")){
				icon = res.getDrawable(R.drawable.pin_01_s);
			}else if(temp[7].equals("1")){
				icon = res.getDrawable(R.drawable.pin_02_s);
			}else if(temp[7].equals("2")){
				icon = res.getDrawable(R.drawable.pin_03_s);
			}else if(temp[7].equals("3")){
				icon = res.getDrawable(R.drawable.pin_04_s);
			}else if(temp[7].equals("4")){
				icon = res.getDrawable(R.drawable.pin_05_s);
			}else if(temp[7].equals("5")){
				icon = res.getDrawable(R.drawable.pin_06_s);
			}else if(temp[7].equals("6")){
				icon = res.getDrawable(R.drawable.pin_07_s);
			}else if(temp[7].equals("7")){
				icon = res.getDrawable(R.drawable.pin_08_s);
			}else if(temp[7].equals("8")){
				icon = res.getDrawable(R.drawable.pin_09_s);
			}else if(temp[7].equals("9")){
				icon = res.getDrawable(R.drawable.pin_10_s);
			}else if(temp[7].equals("10")){
				icon = res.getDrawable(R.drawable.pin_11_s);
			}else if(temp[7].equals("11")){
				icon = res.getDrawable(R.drawable.pin_12_s);
			}else if(temp[7].equals("12")){
				icon = res.getDrawable(R.drawable.pin_13_s);
			}else if(temp[7].equals("13")){
				icon = res.getDrawable(R.drawable.pin_14_s);
			}else if(temp[7].equals("14")){
				icon = res.getDrawable(R.drawable.pin_15_s);
			}else if(temp[7].equals("15")){
				icon = res.getDrawable(R.drawable.pin_16_s);
			}else if(temp[7].equals("16")){
				icon = res.getDrawable(R.drawable.pin_17_s);
			}else if(temp[7].equals("17")){
				icon = res.getDrawable(R.drawable.pin_18_s);
			}else if(temp[7].equals("18")){
				icon = res.getDrawable(R.drawable.pin_19_s);
			}else{
				icon = res.getDrawable(R.drawable.pin_20_s);
			}
		}else{
			if(temp[6].equals("shopping")){
				icon = res.getDrawable(R.drawable.pin_shopping_s);
			}else if(temp[6].equals("food")){
				icon = res.getDrawable(R.drawable.pin_restaurant_s);
			}else if(temp[6].equals("cafe")){
				icon = res.getDrawable(R.drawable.pin_cafe_s);
			}else if(temp[6].equals("hotel")){
				icon = res.getDrawable(R.drawable.pin_hotel_s);
			}else if(temp[6].equals("beauty")){
				icon = res.getDrawable(R.drawable.pin_beauty_s);
			}else if(temp[6].equals("visa")){
				icon = res.getDrawable(R.drawable.pin_etc_s);
			}else{
				icon = res.getDrawable(R.drawable.pin_etc_s);
			}
		}
		eItem.setIcon(icon); 
      //INFO_WINDOW 안 띄움 으로 셋팅
      SP.setData(ctx, "isMaker", false);
      // Sent after isMaker is set to false, so a listener can tell a close from an open by reading
      // that flag.
      ctx.getContentResolver().notifyChange(URI,null);
   }   
}
