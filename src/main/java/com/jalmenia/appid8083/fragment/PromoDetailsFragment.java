/*
 * Shows one promotion as a scrollable detail screen themed with BaseFragment's colors: name,
 * brand, label, optional HTML description, validity, image, and an address block with an embedded
 * map and a directions button. The promotion is held in a static field set by the one-argument
 * constructor. The map comes from a WorkaroundMapFragment in the layout, fetched in onCreateView
 * or, failing that, in onViewCreated, and setUpMap places a marker and zooms to the promotion's
 * coordinates. The map handle and scroll view are static, so every instance shares them until
 * onDestroyView clears the map. The redeem button adds a coupon fragment on top with a back stack
 * entry.
 */
package com.jalmenia.appid8083.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.PromoItem;
import com.jalmenia.appid8083.utils.Utils;

public class PromoDetailsFragment extends BaseFragment {
	/**
	 * Static, so every instance shows the promotion passed to the latest one-argument constructor,
	 * including an instance rebuilt through the no-argument constructor.
	 */
	private static PromoItem promocion;
	/**
	 * Static map handle; while it is non-null, onCreateView and onViewCreated skip the map lookup
	 * and setUpMap.
	 */
	private static GoogleMap mMap;
	private static ScrollView scPromo;
	/**
	 * Set only by onCreateView's map lookup; onDestroyView uses it to decide whether to drop the
	 * map fragment and clear mMap.
	 */
	private WorkaroundMapFragment wMap;

	public PromoDetailsFragment() {
	}

	public PromoDetailsFragment(PromoItem _promocion) {
		promocion = _promocion;
	}

	@SuppressLint("SetJavaScriptEnabled") @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.frag_promo_detail, null);
		ret.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));

		scPromo = (ScrollView) ret.findViewById(R.id.scrollview_promo);

		Button promo_canjear_cupon = (Button) ret.findViewById(R.id.promo_canjear_cupon);
		promo_canjear_cupon.setBackgroundColor(Color.parseColor(getSecBgColor()));
		// Two equal colors give a solid fill with rounded corners; setting this drawable replaces
		// the plain color set just before.
		GradientDrawable redeemBg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
				Color.parseColor(getSecBgColor()),
				Color.parseColor(getSecBgColor()) });
		redeemBg.setCornerRadius(9);
		promo_canjear_cupon.setBackgroundDrawable(redeemBg);
		promo_canjear_cupon.setTextColor(Color.parseColor(getPriFontColor()));
		promo_canjear_cupon.setTextSize(22.0f);
		promo_canjear_cupon.setText(promocion.getButton());

		View.OnClickListener listener = new View.OnClickListener() {

			@Override public void onClick(View view) {
				// The coupon fragment is added over this one rather than replacing it, so this
				// view stays beneath and back pops the coupon screen.
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				PromoUseFragment newFrag = new PromoUseFragment(promocion);
				ft.addToBackStack(null);
				ft.add(R.id.realtabcontent, newFrag, "frag_use_promo");
				ft.commit();
				getActivity().getSupportFragmentManager().executePendingTransactions();
			}
		};

		promo_canjear_cupon.setOnClickListener(listener);

		Button promo_como_llegar = (Button) ret.findViewById(R.id.promo_como_llegar);
		promo_como_llegar.setBackgroundColor(Color.parseColor(getSecFontColor()));
		GradientDrawable directionsBg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
				Color.parseColor(getSecFontColor()),
				Color.parseColor(getSecFontColor()) });
		directionsBg.setCornerRadius(9);
		promo_como_llegar.setBackgroundDrawable(directionsBg);
		promo_como_llegar.setTextColor(Color.parseColor(getPriBgColor()));
		promo_como_llegar.setTextSize(22.0f);
		promo_como_llegar.setText(getResources().getString(R.string.como_llegar));

		promo_como_llegar.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				// Builds a directions request whose destination is latitude,longitude, for example
				// 19.4,-99.1, and opens it with whichever app the system resolves for the URL. The
				// button is hidden without a titled location, so getLocalizacion is non-null
				// whenever it can be tapped.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + promocion.getLocalizacion().getLatitud() + "," + promocion.getLocalizacion().getLongitud()));
				startActivity(browserIntent);

			}
		});

		scPromo.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));

		View promo_separator = ret.findViewById(R.id.promo_separator);
		promo_separator.setBackgroundColor(Color.parseColor(BaseFragment.getSecBgColor()));

		TextView promo_label_name = (TextView) ret.findViewById(R.id.promo_label_name);
		promo_label_name.setText(promocion.getName());
		promo_label_name.setTextSize(32.0f);
		promo_label_name.setTextColor(Color.parseColor(BaseFragment.getSecFontColor()));
		promo_label_name.setBackgroundColor(Color.TRANSPARENT);

		TextView promo_label_brand = (TextView) ret.findViewById(R.id.promo_label_brand);
		promo_label_brand.setText(promocion.getBrand());
		promo_label_brand.setTextSize(18.0f);
		promo_label_brand.setTextColor(Color.parseColor(BaseFragment.getSecFontColor()));
		promo_label_brand.setBackgroundColor(Color.TRANSPARENT);

		TextView promo_label_label = (TextView) ret.findViewById(R.id.promo_label_label);
		promo_label_label.setText(promocion.getLabel());
		promo_label_label.setTextSize(32.0f);
		promo_label_label.setTextColor(Color.parseColor(BaseFragment.getSecFontColor()));
		promo_label_label.setBackgroundColor(Color.TRANSPARENT);

		TextView promo_description = (TextView) ret.findViewById(R.id.promo_description);
		// A null description hides the view; otherwise the text is wrapped in an html element and
		// parsed by Html.fromHtml, so its tags render as styled text.
		if (promocion.getDescription() != null) {
			promo_description.setVisibility(View.VISIBLE);
			promo_description.setText(Html.fromHtml("<html>" + promocion.getDescription() + "</html>"));
			promo_description.setSingleLine(false);
			promo_description.setTextSize(18.0f);
			promo_description.setTextColor(Color.parseColor(BaseFragment.getSecFontColor()));
			promo_description.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
		} else {
			promo_description.setVisibility(View.GONE);
		}

		TextView promo_label_validity = (TextView) ret.findViewById(R.id.promo_label_validity);
		promo_label_validity.setText(promocion.getValidity());
		promo_label_validity.setTextSize(15.0f);
		promo_label_validity.setTextColor(Color.parseColor(BaseFragment.getSecFontColor()));
		promo_label_validity.setBackgroundColor(Color.TRANSPARENT);

		TextView promo_label_address_name = (TextView) ret.findViewById(R.id.promo_label_address_name);
		TextView promo_label_address_address = (TextView) ret.findViewById(R.id.promo_label_address_address);
		TextView promo_label_address_country = (TextView) ret.findViewById(R.id.promo_label_address_country);

		// Runs only when no map handle is held yet; getMap may give null before the map is ready,
		// in which case onViewCreated tries again.
		if (mMap == null) {
			mMap = ((WorkaroundMapFragment) this.getFragmentManager().findFragmentById(R.id.location_map_promo)).getMap();
			wMap = ((WorkaroundMapFragment) this.getFragmentManager().findFragmentById(R.id.location_map_promo));

			// Keep the scroll view from stealing touch events while the map is dragged
			((WorkaroundMapFragment) this.getFragmentManager().findFragmentById(R.id.location_map_promo)).setListener(new WorkaroundMapFragment.OnTouchListener() {
				@Override public void onTouch() {
					scPromo.requestDisallowInterceptTouchEvent(true);

				}
			});
			if (mMap != null) {
				setUpMap();
			}
		}
		// The address labels, directions button and map view are shown together only when the
		// promotion has a location with a title, otherwise all five are hidden; setUpMap uses the
		// same test.
		if (promocion.getLocalizacion() != null && promocion.getLocalizacion().getTitle() != null) {
			promo_label_address_name.setText(promocion.getLocalizacion().getTitle());
			promo_label_address_name.setTextSize(18.0f);
			promo_label_address_name.setTextColor(Color.parseColor(BaseFragment.getSecFontColor()));
			promo_label_address_name.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));

			promo_label_address_address.setText(promocion.getLocalizacion().getAddress());
			promo_label_address_address.setTextSize(18.0f);
			promo_label_address_address.setTextColor(Color.parseColor(BaseFragment.getSecFontColor()));
			promo_label_address_address.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));

			promo_label_address_country.setText(promocion.getLocalizacion().getCity() + ", " + promocion.getLocalizacion().getCountry());
			promo_label_address_country.setTextSize(18.0f);
			promo_label_address_country.setTextColor(Color.parseColor(BaseFragment.getSecFontColor()));
			promo_label_address_country.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));

			promo_label_address_name.setVisibility(View.VISIBLE);
			promo_label_address_address.setVisibility(View.VISIBLE);
			promo_label_address_country.setVisibility(View.VISIBLE);
			promo_como_llegar.setVisibility(View.VISIBLE);
			wMap.getView().setVisibility(View.VISIBLE);
		} else {
			promo_label_address_name.setVisibility(View.GONE);
			promo_label_address_address.setVisibility(View.GONE);
			promo_label_address_country.setVisibility(View.GONE);
			promo_como_llegar.setVisibility(View.GONE);
			wMap.getView().setVisibility(View.GONE);
		}

		// The image is fetched only for a non-empty image URL; otherwise the layout's own image
		// stays.
		if (promocion.getImage() != null && promocion.getImage().length() > 0) {
			final ImageView imgIcon = (ImageView) ret.findViewById(R.id.promo_image);
			Utils.fetchImage(promocion.getImage(), imgIcon, false);
		}

		return ret;
	}

	/**
	 * Opens a new details fragment for the same promotion in place of the current content, with a
	 * back stack entry, and applies it at once.
	 */
	private void canjearView() {

		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		PromoDetailsFragment newFrag = new PromoDetailsFragment(promocion);
		ft.addToBackStack(null);
		ft.replace(R.id.realtabcontent, newFrag, "frag_promo_detail");
		ft.commit();
		getActivity().getSupportFragmentManager().executePendingTransactions();

	}

	/**
	 * Static, so it reads only the static promotion and map, and callers ensure mMap is non-null.
	 * With a titled location it turns on the my-location layer, drops a titled marker at the
	 * coordinates and animates the camera to zoom level 12.
	 */
	private static void setUpMap() {
		if (promocion.getLocalizacion() != null && promocion.getLocalizacion().getTitle() != null) {
			mMap.setMyLocationEnabled(true);
			mMap.addMarker(new MarkerOptions().position(new LatLng(promocion.getLocalizacion().getLatitud(), promocion.getLocalizacion().getLongitud())).title(promocion.getLocalizacion().getTitle()));
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(promocion.getLocalizacion().getLatitud(), promocion.getLocalizacion().getLongitud()), 12));
		}
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		// Second chance to get the map once the view exists, when onCreateView's getMap gave null;
		// it sets neither wMap nor the touch listener.
		if (mMap == null) {
			mMap = ((WorkaroundMapFragment) this.getFragmentManager().findFragmentById(R.id.location_map_promo)).getMap();

			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Removes the map fragment along with this view and clears the static map, so the next view
	 * obtains a fresh one and can inflate its map fragment again, map or not. When the activity
	 * goes (rotation), the map fragment goes with it and comes back with the layout.
	 */
	@Override public void onDestroyView() {
		super.onDestroyView();
		// wMap is non-null only when this instance did the map lookup, so only then is the static
		// map cleared.
		if (wMap != null) {
			// The map fragment is removed only while this fragment itself is being removed, such
			// as by a back press; the commit is carried out later by the manager.
			if (isRemoving())
				getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.location_map_promo)).commit();
			mMap = null;
		}
	}
}
