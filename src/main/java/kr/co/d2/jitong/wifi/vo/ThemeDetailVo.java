package kr.co.d2.jitong.wifi.vo;

/**
 * 테마 코스의 한 지점 : detail page, POI id and title.
 */
public class ThemeDetailVo {
	private String detail;
	/**
	 * Numeric, unlike the text ids of PoiVo.
	 */
	private int poiId;
	private String title;

	public void setDetail(String detail) { this.detail = detail; }
	public void setPoiId(int poiId) { this.poiId = poiId; }
	public void setTitle(String title) { this.title = title; }
}
