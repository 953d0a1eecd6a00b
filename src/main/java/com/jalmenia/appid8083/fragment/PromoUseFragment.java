/*
 * Shows one promotion's redemption screen and records a use of it on the server. onCreateView
 * inflates the layout, colours it from the theme getters inherited from BaseFragment, fills the
 * labels from the shared promotion and wires three click handlers. The redeem button shows a
 * progress dialog, gathers loyalty profile, location and promotion ids into a parameter list and
 * posts it through CloudClient. The Delegate either shows the promotion's message, whose Ok button
 * leaves the screen, or closes the progress dialog. A tap on the root view leaves the screen, and
 * the image shows the barcode bitmap when there is one, else the promotion image.
 */
package com.jalmenia.appid8083.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.PaasApplication;
import com.jalmenia.appid8083.entities.PromoItem;
import com.jalmenia.appid8083.utils.AlertHelper;
import com.jalmenia.appid8083.utils.Delegate;
import com.jalmenia.appid8083.utils.Pair;
import com.jalmenia.appid8083.utils.Utils;
import com.jalmenia.appid8083.utils.net.CloudClient;

import java.io.CharArrayWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoUseFragment extends BaseFragment 
{
	/**
	 * Static, so every instance shares it. The one-argument constructor overwrites it, and the
	 * no-argument constructor leaves the last value in place. onCreateView and the click handlers
	 * dereference it, so it must be set before the view is created.
	 */
	private static PromoItem  promocion = null;
	
	public PromoUseFragment()
	{
	}
	
	public PromoUseFragment(PromoItem _promocion)
	{
		promocion = _promocion;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// With a null parent, the layout_ attributes on the root of frag_use_promo are not
		// applied.
		View view = inflater.inflate(R.layout.frag_use_promo, null);
		
		RelativeLayout promo_border = (RelativeLayout) view.findViewById(R.id.promo_border);
		promo_border.setBackgroundColor(Color.parseColor(getSecBgColor()));
		
		LinearLayout promoBackground = (LinearLayout)view.findViewById(R.id.promo_layout_use);
		promoBackground.setBackgroundColor(Color.parseColor(getPriBgColor()));

		Button promo_canjear_cupon_use = (Button) view.findViewById(R.id.promo_canjear_cupon_use);
		promo_canjear_cupon_use.setBackgroundColor(Color.parseColor(getSecBgColor()));

		// Start and end colours are the same, so this gives a flat secondary colour with rounded
		// 9px corners.
		GradientDrawable redeemBg = new GradientDrawable(
		        GradientDrawable.Orientation.BOTTOM_TOP,
		        new int[] {Color.parseColor(getSecBgColor()),Color.parseColor(getSecBgColor())});
		redeemBg.setCornerRadius(9.0f);
		promo_canjear_cupon_use.setBackgroundDrawable(redeemBg);

		promo_canjear_cupon_use.setTextColor(Color.parseColor(getPriFontColor()));
		promo_canjear_cupon_use.setTextSize(22.0f);

		promo_canjear_cupon_use.setText(promocion.getButton());
		// The later calls win: the button ends with a plain background colour in place of the
		// rounded drawable, and a text size of 18.
		promo_canjear_cupon_use.setBackgroundColor(Color.parseColor(getSecBgColor()));
		promo_canjear_cupon_use.setTextColor(Color.parseColor(getPriFontColor()));
		promo_canjear_cupon_use.setTextSize(18.0f);
		promo_canjear_cupon_use.setText(promocion.getButton());

		TextView promo_qr_code_use =(TextView)view.findViewById(R.id.promo_qr_code_use);
		promo_qr_code_use.setText(promocion.getBarcode());
		promo_qr_code_use.setTextColor(Color.parseColor(getPriFontColor()));
		promo_qr_code_use.setBackgroundColor(Color.TRANSPARENT);

		TextView promo_label_name_use =(TextView)view.findViewById(R.id.promo_label_name_use);
		promo_label_name_use.setText(promocion.getName());
		promo_label_name_use.setTextColor(Color.parseColor(getPriFontColor()));
		promo_label_name_use.setBackgroundColor(Color.TRANSPARENT);
		
		TextView promo_label_brand_use =(TextView)view.findViewById(R.id.promo_label_brand_use);
		promo_label_brand_use.setText(promocion.getBrand());
		promo_label_brand_use.setTextColor(Color.parseColor(getPriFontColor()));
		promo_label_brand_use.setBackgroundColor(Color.TRANSPARENT);
		
		TextView promo_label_label_use =(TextView)view.findViewById(R.id.promo_label_label_use);
		promo_label_label_use.setText(promocion.getLabel());
		promo_label_label_use.setTextColor(Color.parseColor(getPriFontColor()));
		promo_label_label_use.setBackgroundColor(Color.TRANSPARENT);

		TextView promo_label_validity_use =(TextView)view.findViewById(R.id.promo_label_validity_use);
		promo_label_validity_use.setText(promocion.getValidity());
		promo_label_validity_use.setTextColor(Color.parseColor(getPriFontColor()));
		promo_label_validity_use.setBackgroundColor(Color.TRANSPARENT);

		promo_canjear_cupon_use.setText(promocion.getButton());
		
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

			}
		};

		// Giving the border a listener makes it clickable, so taps on it are taken by the border
		// and do not reach the root view's listener, which leaves the screen.
		promo_border.setOnClickListener(listener);
		
		
		View.OnClickListener listenerDos = new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				final View view = v;
				
				final AlertHelper helper = new AlertHelper(view.getContext());
				helper.setCancelable(false).enableAppViewerMode(false);
				helper.setTitle(R.string.loading);
				helper.setMessage(R.string.pleasewait);
				final Dialog dialog = helper.createProgress();
				if(dialog != null && !dialog.isShowing())
				{
					dialog.show();
				}
				
				// Keys the user never stored are sent as empty strings.
				SharedPreferences prefs = getActivity().getSharedPreferences("loyalty", Context.MODE_PRIVATE);
				
				String lyName = prefs.getString("name", "");
				String lySurname = prefs.getString("surname", "");
				String lyPhone = prefs.getString("phone", "");
				String lyEmail = prefs.getString("email", "");
				String lyCode = prefs.getString("code", "");
				
				CharArrayWriter writer = new CharArrayWriter();
				ArrayList<Pair<String, Object>> parameters = new ArrayList<Pair<String, Object>>();
				// The same application id is sent twice, as "pri_application_id" and as "app_id".
				parameters.add(new Pair<String, Object>("pri_application_id", PaasApplication.get().getId()));
				parameters.add(new Pair<String, Object>("format", "json"));
				// Concatenating with "" turns each value into a string, so a null module name is
				// sent as the text "null".
				parameters.add(new Pair<String, Object>("promo_id", ""+promocion.getId()));
				parameters.add(new Pair<String, Object>("module_id", ""+promocion.getModule_id()));
				parameters.add(new Pair<String, Object>("module_name", ""+promocion.getModule_name()));

				// Both stay empty when no location is known or reading it throws.
				String sLatitude = "";
				String sLongitude = "";
				try
				{
					LatLng latlong = Utils.latlng;
					if (latlong != null)
					{
						sLatitude = String.valueOf(latlong.latitude);
						sLongitude = String.valueOf(latlong.longitude);
					}
				}
				catch(Exception e)
				{
				}

				parameters.add(new Pair<String, Object>("latitude", sLatitude));
				parameters.add(new Pair<String, Object>("longitude", sLongitude));

				parameters.add(new Pair<String, Object>("name", lyName));
				parameters.add(new Pair<String, Object>("surname", lySurname));
				parameters.add(new Pair<String, Object>("email", lyEmail));
				parameters.add(new Pair<String, Object>("phone", lyPhone));
				parameters.add(new Pair<String, Object>("code", lyCode));
				parameters.add(new Pair<String, Object>("promo_name", promocion.getName()));
				parameters.add(new Pair<String, Object>("app_id", PaasApplication.get().getId()));
				
				// The reply text reaches the Delegate as data. onSuccess hands any unusable reply
				// to onError, so every outcome closes the progress dialog.
				CloudClient.post("/promouses/create_promo_uses", parameters, writer, new Delegate()
				{	
					@Override
					public void onSuccess(String url, Object data)
					{
						Log.d("message",""+data);
						try
						{
							JSONObject json;
							json = new JSONObject(data.toString());
							// A missing "status" key, a body that is not JSON or a status other
							// than "ok" throws JSONException, which is caught below.
							String status = (String) json.get("status");
							if(status.equalsIgnoreCase("ok"))
								Log.e("Promo","writed");
							else
								throw new JSONException("status " + status);
							Log.d("status",""+status);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							onError(url, e);
							return;
						}
						// Only a use the server recorded ends with the promotion's message.
						dialog.dismiss();
						AlertHelper builder = new AlertHelper(getActivity());

						builder.setCancelable(false).setNeutralButton("Ok", new Dialog.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Leaves the screen only after the user acknowledges the
								// promotion's message.
								getFragmentManager().popBackStack();

							}
						});

						builder.setTitle(R.string.aviso);
						builder.setMessage(promocion.getMessage());
								
						
						Dialog dial = builder.create();
						
						if(dial != null)
						{
							dial.show();
						}
					}
					
					@Override
					public void onError(String url, Exception e)
					{
						// On error, or a reply that is not "ok", only the progress dialog is
						// closed. No message is shown, and the screen stays open so the user can
						// retry.
						Log.e("Promo","Error");
						dialog.dismiss();
					}
				});
			}
		};


		promo_canjear_cupon_use.setOnClickListener(listenerDos);





		View.OnClickListener listenerView = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				 getFragmentManager().popBackStack();
			}
		};

		// A tap anywhere outside the clickable children pops this fragment off the back stack.
		view.setOnClickListener(listenerView);
		
		// A barcode bitmap takes precedence over the promotion image.
		if(promocion.getBarcodeBitmap() != null)
		{
			Log.v("BARCODE",""+promocion.getBarcodeBitmap());
			ImageView imgIcon = (ImageView)view.findViewById(R.id.promo_image_use);
			Utils.fetchImage(promocion.getBarcodeBitmap(), imgIcon, true);
		}
		else
		{
			Log.v("BARCODE","NULL");
			ImageView imgIcon = (ImageView)view.findViewById(R.id.promo_image_use);
			Utils.fetchImage(promocion.getImage(), imgIcon, true);
		}
		return view;
	}
	
}
