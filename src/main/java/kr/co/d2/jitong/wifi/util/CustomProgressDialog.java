/*
 * Loading dialog in the NewDialog style whose only content is a ProgressBar built in code.
 */
package kr.co.d2.jitong.wifi.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import kr.co.d2.jitong.wifi.R;

/**
 * 로딩 다이얼로그 : a spinner without title or text.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.NewDialog);
	}

	/**
	 * The message argument is not used. The dialog is already showing when it is returned, and the
	 * caller keeps it in order to dismiss it.
	 */
	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(indeterminate);
		dialog.setContentView(progress);
		dialog.show();
		return dialog;
	}
}
