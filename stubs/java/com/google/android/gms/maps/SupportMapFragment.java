/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (not served by
 * any Maven registry the build uses): a support Fragment whose view is an empty FrameLayout (the map
 * area) and whose getMap() gives the GoogleMap stand-in. Meant to be extended by the app's
 * WorkaroundMapFragment.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout mapArea = new FrameLayout(inflater.getContext());
		mapArea.setBackgroundColor(Color.rgb(229, 227, 223));
		return mapArea;
	}

	/**
	 * The map, once the fragment has its view; null before, as the library gives.
	 */
	public final GoogleMap getMap() {
		if (getView() == null)
			return null;
		if (mMap == null)
			mMap = new GoogleMap();
		return mMap;
	}
}
