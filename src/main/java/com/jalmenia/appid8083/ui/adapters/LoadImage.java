/*
 * One-shot AsyncTask: execute's two parameters are read in doInBackground on a worker thread, and
 * the result reaches onPostExecute on the main thread. That is the only place the TextView and
 * drawable are touched. A null bitmap, whether from an IOException or from data that cannot be
 * decoded, changes nothing.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.widget.TextView;

import com.jalmenia.appid8083.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image of an HTML text into the placeholder its Html.ImageGetter returned. Run with
 * execute(url, levelListDrawable): the downloaded image is added to the drawable as level 1 and
 * shown, and the text of the TextView is set again so it lays out around the image. When the
 * download fails the transparent placeholder stays.
 */
public class LoadImage extends AsyncTask<Object, Void, Bitmap> {

	private TextView mTv;
	private LevelListDrawable mDrawable;

	public LoadImage(TextView tv) {
		this.mTv = tv;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		String source = (String) params[0];
		// Stored here on the worker thread and read in onPostExecute; AsyncTask orders the two, so
		// the main thread sees the value.
		mDrawable = (LevelListDrawable) params[1];
		try {
			InputStream is = new URL(source).openStream();
			// decodeStream returns null for data it cannot decode, which onPostExecute treats like
			// a failed download.
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			BitmapDrawable d = new BitmapDrawable(Utils.getResources(), bitmap);
			// Level 1 is mapped to the bitmap only, and setLevel then switches the placeholder to
			// it; the bounds are the bitmap's pixel size.
			mDrawable.addLevel(1, 1, d);
			mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			mDrawable.setLevel(1);
			// Setting the same text again makes the TextView measure the image's new bounds.
			CharSequence t = mTv.getText();
			mTv.setText(t);
		}
	}
}
