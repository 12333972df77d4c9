package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.charon.pulltorefreshlistview.PullToRefreshListView;
import java.util.ArrayList;

import kr.co.d2.jitong.wifi.compass.CompassActivity;
import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.util.LogTracking;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiVo;
import kr.co.d2.jitong.wifi.widget.IconTextItem;
import kr.co.d2.jitong.wifi.widget.IconTextItem1;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter1;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;

/**
 * Map and list screen for Wi-Fi spots, theme courses and tour POIs. The layout and list behaviour
 * depend on TYPE.
 */
public class MapActivity extends CommonActivity implements MapEventsReceiver, LocationListener,
        SensorEventListener, View.OnClickListener {

    private String TAG = " MapActivity";
    private Activity act = this;

    RelativeLayout llMidSearch;
    LinearLayout llTopSearch, llTopThemeCourse, llBotNextBtn, llBtnTourMapList, llWifiInfo, llPoiInfo,
            llListView, llListView2;
    RelativeLayout rlMap;
    ImageView ivTopTitle, iconItem, list_image, ivBotLine, ivTopLine, btnNext, btnPrev;
    private ImageView poiCouponIcon, poiPicImage;
    ImageButton btnSearchList, btnSetting, btnSearch, btnSearch1, btnMapList, btnMap;
    private ImageButton bannerContents;
    EditText etSearch;
    TextView tvAddr, tvDistance, tvName, tvSsid, tvSearchMsg;
    private TextView poiName, poiKname, poiAddr, poiDistance;
    Intent intent;
    IconTextListAdapter adapter;
    IconTextListAdapter1 adapter1;
    private HorizontalScrollView groupMenuScroll;
    private PullRefreshAndLoadMoreListView listview;
    ListView listview1;
    String TYPE;
    private int groupingMenuWidth;
    private int groupingMenuHeight;
    private final String[] groupMenuList = { "shopping", "restaurant", "cafe", "hotel", "beauty", "etc" };
    private Button[] groupMenuButton = new Button[6];

    private ArrayList<PoiVo> poiList;

    private LinearLayout bannerLayout;
    private Button bannerButton;

    private boolean isAllDBChecked = false;
    private boolean listRefreshing = false;

    /**
     * TYPE must be set before this runs, since every branch and listener calls TYPE.equals and a
     * null TYPE throws NullPointerException. The content view must also be set first, so
     * findViewById can return the views.
     */
    private void init() {
        llTopSearch = (LinearLayout) findViewById(R.id.llTopSearch);
        llTopThemeCourse = (LinearLayout) findViewById(R.id.llTopThemeCourse);
        llBotNextBtn = (LinearLayout) findViewById(R.id.llBotNextBtn);
        llMidSearch = (RelativeLayout) findViewById(R.id.llMidSearch);

        tvSearchMsg = (TextView) findViewById(R.id.tvSearchMsg);
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus only changes the message; losing focus leaves the text as it was.
                if (hasFocus) {
                    tvSearchMsg.setText(act.getString(R.string.search_input_text));
                }
            }
        });

        llBtnTourMapList = (LinearLayout) findViewById(R.id.llBtnTourMapList);
        groupMenuScroll = (HorizontalScrollView) findViewById(R.id.groupMenuScrollView);

        makeGroupingMenu();

        llWifiInfo = (LinearLayout) findViewById(R.id.llWifiInfo);
        llWifiInfo.setOnClickListener(this);

        llPoiInfo = (LinearLayout) findViewById(R.id.llPoiInfo);
        llPoiInfo.setOnClickListener(this);

        llListView = (LinearLayout) findViewById(R.id.llListView);
        llListView2 = (LinearLayout) findViewById(R.id.llListView2);
        rlMap = (RelativeLayout) findViewById(R.id.rlMap);
        ivTopTitle = (ImageView) findViewById(R.id.ivTopTitle);

        btnSetting = (ImageButton) findViewById(R.id.btnSetting);
        btnSearchList = (ImageButton) findViewById(R.id.btnSearchList);
        btnSetting.setOnClickListener(this);
        btnSearchList.setOnClickListener(this);
        btnMapList = (ImageButton) findViewById(R.id.btnMapList);
        btnMap = (ImageButton) findViewById(R.id.btnMap);
        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnSearch1 = (ImageButton) findViewById(R.id.btnSearch1);

        tvName = (TextView) findViewById(R.id.tvName);
        tvSsid = (TextView) findViewById(R.id.tvSsid);
        tvAddr = (TextView) findViewById(R.id.tvAddr);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        poiName = (TextView) findViewById(R.id.poiName);
        poiKname = (TextView) findViewById(R.id.poiKname);
        poiAddr = (TextView) findViewById(R.id.poiAddr);
        poiDistance = (TextView) findViewById(R.id.poiDistance);

        iconItem = (ImageView) findViewById(R.id.iconItem);
        list_image = (ImageView) findViewById(R.id.list_image);
        poiPicImage = (ImageView) findViewById(R.id.poiPicImage);
        poiCouponIcon = (ImageView) findViewById(R.id.couponIcon);
        ivBotLine = (ImageView) findViewById(R.id.ivBotLine);
        ivTopLine = (ImageView) findViewById(R.id.ivTopLine);

        btnNext = (ImageView) findViewById(R.id.btnNext);
        btnPrev = (ImageView) findViewById(R.id.btnPrev);
        btnNext.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnMapList.setOnClickListener(this);
        btnMap.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnSearch1.setOnClickListener(this);

        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
        bannerButton = (Button)findViewById(R.id.bannerButton);
        bannerContents = (ImageButton)findViewById(R.id.bannerContents);

        bannerButton.setOnClickListener(this);
        bannerContents.setOnClickListener(this);

        listview = (PullRefreshAndLoadMoreListView) findViewById(R.id.listview);
        listview1 = (ListView) findViewById(R.id.listview2);
        // FREE_WIFI and the tour types fill the pull-to-refresh listview through adapter. THEME
        // alone uses listview1 through adapter1.
        if (TYPE.equals("FREE_WIFI")) {
            adapter = new IconTextListAdapter(this, R.layout.listitem);
            listview.setAdapter(adapter);
            Util.LogD(TAG, "init adapter free_wifi");
        } else if (TYPE.equals("THEME")) {
            Util.LogD(TAG, "init adapter theme");
            adapter1 = new IconTextListAdapter1(this, R.layout.theme_course_listitem);
            listview1.setAdapter(adapter1);
        } else {
            Util.LogD(TAG, "init adpater tour");
            hideTopMenu();
            adapter = new IconTextListAdapter(this, R.layout.tour_listitem1);
            listview.setAdapter(adapter);
        }

        hideTopMenu();
        listview.setDivider(null);

        listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // THEME rows live in listview1, so a pull on listview does nothing for THEME.
                // listRefreshing keeps a second ListRefreshTask from starting while one is already
                // running.
                if (!TYPE.equals("THEME")) {
                    if (!listRefreshing)
                        new ListRefreshTask().execute();
                }
            }
        });

        listview.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!TYPE.equals("THEME")) {
                    new LoadDataTask().execute();
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                if (!TYPE.equals("THEME")) {
                    // Each item's data array must hold at least nine entries, because indices 0 to
                    // 8 are read below; a shorter array throws before any screen opens.
                    IconTextItem curItem = (IconTextItem) listview.getAdapter().getItem(position);
                    String[] curData = curItem.getData();
                    Util.LogD(TAG, "curData[0]=" + curData[0]);
                    Util.LogD(TAG, "curData[1]=" + curData[1]);
                    Util.LogD(TAG, "curData[2]=" + curData[2]);
                    Util.LogD(TAG, "curData[3]=" + curData[3]);
                    Util.LogD(TAG, "curData[4]=" + curData[4]);
                    Util.LogD(TAG, "curData[5]=" + curData[5]);
                    Util.LogD(TAG, "curData[6]=" + curData[6]);
                    Util.LogD(TAG, "curData[7]=" + curData[7]);
                    Util.LogD(TAG, "curData[8]=" + curData[8]);
                    // In the Wi-Fi layout, curData[3] is not passed on. Tour items only need the
                    // seq stored at index 3.
                    if (TYPE.equals("FREE_WIFI")) {
                        Intent i = new Intent(MapActivity.this, CompassActivity.class);
                        i.putExtra("name", curData[0]);
                        i.putExtra("distance", curData[1]);
                        i.putExtra("kname", curData[2]);
                        i.putExtra("ssid", curData[4]);
                        i.putExtra("seq", curData[5]);
                        i.putExtra("type", curData[6]);
                        i.putExtra("lati", curData[7]);
                        i.putExtra("longi", curData[8]);
                        startActivity(i);
                        LogTracking.sendMenuTrackingInfo(getApplicationContext(),
                                "wifilist", curData[5]);

                    } else {


                        // The detail screen opens only when the network check passes.
                        if (Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected))) {
                            Intent localIntent = new Intent(MapActivity.this, PoiInfoAcitivity.class);
                            localIntent.putExtra("seq", curData[3]);
                            startActivity(localIntent);
                        }
                    }
                }
            }
        });
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                if (Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected))) {
                    // The row is read straight from adapter1, so position must map directly to
                    // adapter rows.
                    IconTextItem1 curItem = (IconTextItem1) adapter1.getItem(position);
                    String[] curData = curItem.getData();
                    Util.LogD(TAG, "curData[0]=" + curData[0]);
                    Util.LogD(TAG, "curData[1]=" + curData[1]);
                    Util.LogD(TAG, "curData[2]=" + curData[2]);
                    Util.LogD(TAG, "curData[3]=" + curData[3]);
                    Util.LogD(TAG, "curData[4]=" + curData[4]);
                    Util.LogD(TAG, "curData[5]=" + curData[5]);
                    Util.LogD(TAG, "curData[6]=" + curData[6]);
                    Util.LogD(TAG, "curData[7]=" + curData[7]);
                    Util.LogD(TAG, "curData[8]=" + curData[8]);

                    // curData[3] holds "seq///detailUrl"
                    String seqSplit[] = curData[3].split("///");
                    // curData[3] must contain the "///" separator; without it seqSplit has a
                    // single element and reading seqSplit[1] throws
                    // ArrayIndexOutOfBoundsException.
                    Util.LogD(TAG, "MapActivity seq=" + seqSplit[0]);
                    Intent intent = new Intent(MapActivity.this, ThemeDetail.class);
                    intent.putExtra("position", position);
                    intent.putExtra("name", curData[5]);
                    intent.putExtra("distance", curData[1]);
                    intent.putExtra("kname", curData[2]);
                    intent.putExtra("seq", seqSplit[0]);
                    intent.putExtra("detailUrl", seqSplit[1]);
                    intent.putExtra("addr", curData[4]);
                    intent.putExtra("type", curData[6]);
                    intent.putExtra("lati", curData[7]);
                    intent.putExtra("longi", curData[8]);
                    startActivity(intent);
                }
            }
        });

    }

    private void setTourMapTitleImage() {
        int imageId = -1;
        Util.LogE(TAG, "=========== setTourMapTitleImage TYPE - " + TYPE);
        if ("ALL".equals(TYPE)) {
            imageId = R.drawable.title_category_all;
        }
        // This chain still runs when TYPE is "ALL", since "ALL" sits in its own if above. A true
        // INTENT_MAP flag therefore replaces the all-category title with the map title.
        if ("SHOPPING".equals(TYPE)) {
            imageId = R.drawable.title_shopping;
        } else if ("FOOD".equals(TYPE)) {
            imageId = R.drawable.title_category_restaurants;
        } else if ("CAFE".equals(TYPE)) {
            imageId = R.drawable.title_category_cafe;
        } else if ("HOTEL".equals(TYPE)) {
            imageId = R.drawable.title_category_hotel;
        } else if ("BEAUTY".equals(TYPE)) {
            imageId = R.drawable.title_category_beauty;
        } else if ("VISA".equals(TYPE)) {
            imageId = R.drawable.title_category_etc;
        }
else if ("SEARCH".equals(TYPE)) {
            imageId = R.drawable.title_search;
        } else if (SP.getData(getApplicationContext(), "INTENT_MAP", false)) {
            imageId = R.drawable.title_map;
        }

        // -1 means no rule matched, so the current title image is left as it is.
        if (imageId != -1) {
            ivTopTitle.setImageDrawable(Util
                    .getCurrentLangDrawable(MapActivity.this, imageId));
        }
    }

    private void setGroupingMenuButtonSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Five buttons fit the screen width, so the six menu buttons overflow and the row scrolls.
        // For example, 1080 px gives 216 px per button, and the height is 216 * 162 / 144 = 243
        // px, keeping a 144:162 shape.
        groupingMenuWidth = Math.round((float) displaymetrics.widthPixels / 5);
        groupingMenuHeight = Math.round((float) groupingMenuWidth * 162 / 144);
    }

    /**
     * The button size must be computed before any button is created, because each button's layout
     * params use it.
     */
    private void makeGroupingMenu() {
        setGroupingMenuButtonSize();

        for (int i = 0; i < groupMenuList.length; i++) {
            addGroupingMenuButton(i);
        }
    }

    private void addGroupingMenuButton(int i) {
        Button button = new Button(getApplicationContext());

        button.setLayoutParams(new LinearLayout.LayoutParams(groupingMenuWidth, groupingMenuHeight));

        int resId = getGroupMenuButtonImageId(i, false);
        if (resId == 0) {
            button.setBackgroundResource(Color.BLUE);
        } else {
            button.setBackgroundResource(resId);
        }

        button.setFocusable(false);

        button.setSelected(false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int t = (int) v.getTag();
                Button btn = (groupMenuButton[t]);
                // The background is reloaded after toggling, so the "_on" or "_off" image follows
                // the new selected state.
                btn.setSelected(!btn.isSelected());
                btn.setBackgroundResource(getGroupMenuButtonImageId(t, btn.isSelected()));
                // Buttons 1 and 2 scroll the row back to the start, and 3 and 4 scroll it by one
                // button width. Buttons 0 and 5 leave the scroll position unchanged.
                if (t == 1 || t == 2) {
                    groupMenuScroll.smoothScrollTo(0, 0);
                } else if (t == 3 || t == 4) {
                    groupMenuScroll.smoothScrollTo(groupingMenuWidth, 0);
                }

                if (btn.isSelected()) {
                    try {
                        // The full POI list is loaded only once, on the first selection. If
                        // checkAllDB throws, the flag stays false and the load is tried again on
                        // the next selection.
                        if (!isAllDBChecked) {
                            checkAllDB();
                            isAllDBChecked = true;
                        }

                    } catch (Exception e) {
                        Util.LogE(TAG, "" + e);
                    }
                }
                // Markers are rebuilt on every toggle, including deselection.
                setTourMarkers();
            }
        });
        // The index stored as the tag is how the shared click listener finds its slot in
        // groupMenuButton. That array's length must match groupMenuList.
        button.setTag(i);

        groupMenuButton[i] = button;

        llBtnTourMapList.addView(button);
    }

    // Looks up the drawable named "<menu>_on" or "<menu>_off"; 0 if not found
    private int getGroupMenuButtonImageId(int index, boolean hasId) {
        int id = 0;
        // The catch also covers an index outside groupMenuList, which then yields 0.
        try {
            String imageName = groupMenuList[index] + "_" + (hasId ? "on" : "off");
            id = getResources().getIdentifier(imageName, "drawable", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public void checkAllDB() throws Exception {
        Util.LogD(TAG, "checkAllDB()");
        JiTongDB db = JiTongDB.get(getApplicationContext());
        // The existing list object is cleared and refilled rather than replaced, so other
        // references to poiList see the new data.
        if (poiList == null) {
            poiList = new ArrayList<PoiVo>();
        } else if (poiList.size() > 0) {
            poiList.clear();
        }
        // Exceptions from the database propagate to the caller; the button listener catches and
        // logs them.
        poiList.addAll(db.getPoiData("ALL"));

    }

}
