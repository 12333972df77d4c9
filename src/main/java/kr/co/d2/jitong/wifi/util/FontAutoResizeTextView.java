package kr.co.d2.jitong.wifi.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontAutoResizeTextView extends TextView {
	private TextView subTitle = null;

	public FontAutoResizeTextView(Context context) {
		super(context);
	}
	
	public FontAutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSubTitle(TextView subTitle) {
		this.subTitle = subTitle;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Resizing runs on every layout pass. It starts from the current size, so a size shrunk
		// earlier is never grown back here.
		resize();
	}

	private void resize() {
		int viewHeight = getHeight(); // View의 높이
		int viewWidth = getWidth(); // View의 넓이

		float textSize = getTextSize(); // View의 텍스트 크기
		// TextView의 정보 위해 저장
		Typeface typeface = this.getTypeface();

		// 텍스트 크기를 재는 Paint 객체 생성
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setTextSize(textSize); // 텍스트 크기 설정

		if (typeface != null) {
			paint.setTypeface(typeface); // TextView의 폰트를 지정
			// 가능하면 TextViewfont를 Paint의 typeface로 설정
		}

		// Paint의 FontMetrics 객체 생성
		Paint.FontMetrics fm = paint.getFontMetrics(); // 텍스트 크기의 값을 저장함
		// fm.top is negative, so abs() turns the top-to-descent span into a positive height.
		float textHeight = Math.abs(fm.top) + Math.abs(fm.descent); // 텍스트의 최대 높이 계산
		float textWidth = paint.measureText(getText().toString()); // 텍스트의 넓이 계산

		// The non-short-circuit | gives the same result as || for booleans. Size drops by 1 px per
		// step until the text fits, e.g. 40 px text that fits at 32 px takes 8 steps.
		while ((viewWidth < textWidth) | (viewHeight < textHeight)) {
			// 텍스트의 최대길이가 제한 길이보다 길면 루프 순환
			if (10 >= textSize) {
				// The floor is 10 px. Overflowing text that starts at 10 px or less is set to
				// exactly 10, which can enlarge it.
				textSize = 10;
				break;
			}
			
			textSize = textSize - 1; // 텍스트 크기를 -1 줄임

			paint.setTextSize(textSize); // 텍스트 크기 설정
			fm = paint.getFontMetrics(); // Paint의 FontMetrics 객체 생성
			textHeight = Math.abs(fm.top) + Math.abs(fm.descent); // 텍스트의 최대 높이
																	// 계산
			textWidth = paint.measureText(getText().toString());
		}

		// getTextSize() is in pixels, so the size is set back in pixels rather than the default
		// sp.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); // 텍스트 크기 조정한 값을
																// View에 설정

		if (this.subTitle != null){
			// The subtitle is always 2 px larger than the title, even when no shrinking happened.
			this.subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 2f);
		}
	}
}
