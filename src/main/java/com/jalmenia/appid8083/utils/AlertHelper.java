/*
 * The setters store their values and return this, so calls can be chained in any order before
 * create or createProgress reads the fields. The int overloads resolve their string through
 * context.getString at once. Both builders skip a finishing activity. They apply the title only
 * after the dialog exists, through applyTitle, so both dialog kinds share the title handling.
 */
package com.jalmenia.appid8083.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.jalmenia.appid8083.fragment.BaseFragment;

/**
 * Fluent builder of the app's alert and progress dialogs. Outside app viewer mode the title bar
 * takes the loaded application's primary colours; in app viewer mode the dialogs keep the
 * platform look. create and createProgress return null when the context is a finishing activity.
 */
public class AlertHelper {
	private Context context;
	private String title;
	private String message;
	/**
	 * Dialogs can be dismissed with back unless setCancelable(false) is called.
	 */
	private boolean cancelable = true;
	private boolean appViewerMode = false;
	private String positiveText;
	private String negativeText;
	private String neutralText;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private DialogInterface.OnClickListener neutralListener;

	public AlertHelper(Context context) {
		this.context = context;
	}

	public AlertHelper setTitle(int resId) {
		return setTitle(context.getString(resId));
	}

	public AlertHelper setTitle(String title) {
		this.title = title;
		return this;
	}

	public AlertHelper setMessage(int resId) {
		return setMessage(context.getString(resId));
	}

	public AlertHelper setMessage(String message) {
		this.message = message;
		return this;
	}

	public AlertHelper setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public AlertHelper enableAppViewerMode(boolean enabled) {
		this.appViewerMode = enabled;
		return this;
	}

	public AlertHelper setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(context.getString(resId), listener);
	}

	public AlertHelper setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		this.positiveText = text;
		this.positiveListener = listener;
		return this;
	}

	public AlertHelper setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
		return setNegativeButton(context.getString(resId), listener);
	}

	public AlertHelper setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		this.negativeText = text;
		this.negativeListener = listener;
		return this;
	}

	public AlertHelper setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
		return setNeutralButton(context.getString(resId), listener);
	}

	public AlertHelper setNeutralButton(String text, DialogInterface.OnClickListener listener) {
		this.neutralText = text;
		this.neutralListener = listener;
		return this;
	}

	public Dialog create() {
		if (isFinishing())
			return null;
		// The title is deliberately not given to the builder; applyTitle sets it on the built
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		// A button appears only once its text is set; its listener may be null, in which case
		// clicking just dismisses the dialog.
		if (positiveText != null)
			builder.setPositiveButton(positiveText, positiveListener);
		if (negativeText != null)
			builder.setNegativeButton(negativeText, negativeListener);
		if (neutralText != null)
			builder.setNeutralButton(neutralText, neutralListener);
		AlertDialog dialog = builder.create();
		applyTitle(dialog);
		return dialog;
	}

	public ProgressDialog createProgress() {
		if (isFinishing())
			return null;
		ProgressDialog dialog = new ProgressDialog(context);
		// ProgressDialog extends AlertDialog, so the same title handling applies.
		applyTitle(dialog);
		dialog.setMessage(message);
		// Indeterminate: a spinner with no progress value.
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	private boolean isFinishing() {
		// Contexts that are not activities never count as finishing.
		return context instanceof Activity && ((Activity) context).isFinishing();
	}

	/**
	 * Outside app viewer mode the title is shown by a coloured view; the dialog keeps the text as
	 * its title either way.
	 */
	private void applyTitle(AlertDialog dialog) {
		if (title == null)
			return;
		if (!appViewerMode)
			dialog.setCustomTitle(createTitleView());
		dialog.setTitle(title);
	}

	/**
	 * The title in the application's primary font colour on its primary background colour.
	 */
	private TextView createTitleView() {
		TextView tv = new TextView(context);
		// 12 dp in pixels for the current screen, e.g. 24 px at density 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		tv.setPadding(padding, padding, padding, padding);
		// Sized in sp, so the title follows the user's font scale.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setText(title);
		// Color.parseColor throws IllegalArgumentException if the application's colour string is
		// not a valid colour.
		tv.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
		tv.setTextColor(Color.parseColor(BaseFragment.getPriFontColor()));
		return tv;
	}
}
