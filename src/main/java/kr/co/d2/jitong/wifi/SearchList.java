/*
 * A category menu that opens MapActivity after recording the chosen category in the "TYPE"
 * preference. init registers six tiles from the tour_map layout with this activity as their click
 * listener. onClick maps each tile id to one of ALL, SHOPPING, FOOD, CAFE, HOTEL or BEAUTY.
 */
package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter;

public class SearchList extends CommonActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    private Activity ctx = this;

    Condition cond;

    Button btnTourMap, btnFreeWifi;

    RelativeLayout rlAll, rlShopping, rlRestaurant, rlCaffe, rlHotel, rlBeauty;

    ListView listview;

    IconTextListAdapter adapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tour_map);

        cond = (Condition) getApplicationContext();

        /* 메인화면 수행에 필요한 변수 생성 */
        init();

    }

    private void init() {
        rlAll = (RelativeLayout) findViewById(R.id.rlAll);
        rlShopping = (RelativeLayout) findViewById(R.id.rlShopping);
        rlRestaurant = (RelativeLayout) findViewById(R.id.rlRestaurant);
        rlCaffe = (RelativeLayout) findViewById(R.id.rlCaffe);
        rlHotel = (RelativeLayout) findViewById(R.id.rlHotel);
        rlBeauty = (RelativeLayout) findViewById(R.id.rlBeauty);

        rlAll.setOnClickListener(this);
        rlShopping.setOnClickListener(this);
        rlRestaurant.setOnClickListener(this);
        rlCaffe.setOnClickListener(this);
        rlHotel.setOnClickListener(this);
        rlBeauty.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAll:
                startActivity(new Intent(this, MapActivity.class));
                SP.setData(getApplicationContext(), "TYPE", "ALL");
                break;
            case R.id.rlShopping:
                startActivity(new Intent(this, MapActivity.class));
                SP.setData(getApplicationContext(), "TYPE", "SHOPPING");
                break;
            case R.id.rlRestaurant:
                startActivity(new Intent(this, MapActivity.class));
                SP.setData(getApplicationContext(), "TYPE", "FOOD");
                break;
            case R.id.rlCaffe:
                startActivity(new Intent(this, MapActivity.class));
                SP.setData(getApplicationContext(), "TYPE", "CAFE");
                break;
            case R.id.rlHotel:
                startActivity(new Intent(this, MapActivity.class));
                SP.setData(getApplicationContext(), "TYPE", "HOTEL");
                break;
            case R.id.rlBeauty:
                startActivity(new Intent(this, MapActivity.class));
                SP.setData(getApplicationContext(), "TYPE", "BEAUTY");
                break;
            default:
                break;
        }
    }

}
