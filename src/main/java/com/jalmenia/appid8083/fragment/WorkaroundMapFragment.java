/*
 * Puts a full-size transparent layer over the map view so that every touch passes through it
 * first. On ACTION_DOWN and ACTION_UP, the layer calls the listener set with setListener. It then
 * hands the event on unchanged, so the map still pans and zooms. The listener is read on each
 * event and can be set or replaced at any time.
 */
package com.jalmenia.appid8083.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that reports when a finger goes down on or up from the map, so a scroll view
 * around it can be told not to take the drag for itself. The map is getMap() of the parent class.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

	/**
	 * Null until setListener is called; until then events pass through without a callback.
	 */
	private OnTouchListener mListener;

	public interface OnTouchListener {
		public void onTouch();
	}

	public void setListener(OnTouchListener listener) {
		mListener = listener;
	}

	/**
	 * The map's view with a transparent layer on top that sees every touch before the map does.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent's view is cast to ViewGroup below, and the layer is added as its last, and so
		// topmost, child.
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		TouchableWrapper touchLayer = new TouchableWrapper(inflater.getContext());
		touchLayer.setBackgroundColor(Color.TRANSPARENT);
		((ViewGroup) layout).addView(touchLayer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}

	private class TouchableWrapper extends FrameLayout {

		public TouchableWrapper(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// Only single-finger down and up match. ACTION_MOVE, ACTION_CANCEL and second-finger
			// events never reach the listener.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (mListener != null)
						mListener.onTouch();
					break;
			}
			// Returns FrameLayout's own result, so the layer does not claim the event and the map
			// beneath still receives it.
			return super.dispatchTouchEvent(event);
		}
	}
}
