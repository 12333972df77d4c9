/*
 * Holds one shop entry for the shopping guide list: the URLs and identifiers given to the
 * constructor, plus distance, brand, title and other fields filled in through setters.
 * ShoppingGuideListAdapter reads it to fill a row. ImageDownloader writes the decoded list image
 * back into it, so the image is fetched only until one succeeds.
 */
package kr.co.d2.jitong.wifi.shopping;

import android.graphics.drawable.Drawable;

public class ShoppingGuideItem {

    // 이미지
    private Drawable listImg;
    // 거리
    private double distance;
    // 매장 브랜드
    private String shopBrand;
    // 매장 이름
    private String shopTitle;
    // 고정-독점 여부
    private String fixedtop;
    
    // 리스트 이미지 URL
    private String list;
    // 상세 URL
    private String detail;
    // 고객사 코드
    private String poiId;
    // 정렬 시퀀스
    private String grouping;
    // 위도
    private String latitude;
    // 경도
    private String longitude;
    private String poiList;

    public ShoppingGuideItem(String list, String detail, String poiId, String grouping, String latitude, String longitude) {
        this.list = list;
        this.detail = detail;
        this.poiId = poiId;
        this.grouping = grouping;
        this.latitude = latitude;
        this.longitude = longitude;
    }
    
    public String getList() {
		return list;
	}

	/**
	 * Changing the list URL makes a download still running for the old URL skip caching, because
	 * ImageDownloader stores the image only when its URL equals getList.
	 */
	public void setList(String intro) {
		this.list = intro;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getGrouping() {
		return grouping;
	}

	public void setGrouping(String grouping) {
		this.grouping = grouping;
	}

	/**
	 * Null until a download for the current list URL succeeds; the adapter starts a download
	 * whenever it is null and sets it directly otherwise.
	 */
	public Drawable getListImg() {
		return listImg;
	}

	public void setListImg(Drawable listImg) {
		this.listImg = listImg;
	}

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * The adapter rounds this to a whole number and passes it to Util.mToKm, so it is read as
     * metres.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getPoiList() {
        return poiList;
    }

    public void setPoiList(String poiList) {
        this.poiList = poiList;
    }

    public String getShopBrand() {
        return shopBrand;
    }

    public void setShopBrand(String shopBrand) {
        this.shopBrand = shopBrand;
    }

    public String getShopTitle() {
        return shopTitle;
    }

    public void setShopTitle(String shopTitle) {
        this.shopTitle = shopTitle;
    }

    public String getFixedtop() {
        return fixedtop;
    }

    public void setFixedtop(String fixedtop) {
        this.fixedtop = fixedtop;
    }
}
