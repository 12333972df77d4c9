package kr.co.d2.jitong.wifi.vo;

/**
 * 테마 목록 한 항목 : its position, list image and overview page.
 */
public class ThemeVo {
	private int seq;
	private String list;
	private String main;

	public void setSeq(int seq) { this.seq = seq; }
	public void setList(String list) { this.list = list; }
	/**
	 * main is the only field with a getter.
	 */
	public String getMain() { return main; }
	public void setMain(String main) { this.main = main; }
}
