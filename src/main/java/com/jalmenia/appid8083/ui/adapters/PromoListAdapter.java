/*
 * Lists promotions with name, brand, label, image and distance from the user, and filters them by
 * name through its Filter. As in the category list, a full list and a shown list start as the same
 * list. The filter replaces only the shown list, which getCount, getItem and getView read. Each
 * row reuses a recycled view through a ViewHolder tag. The distance uses the user position in
 * Utils.latlng and the great-circle formula on a sphere of radius 6371 km.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.PromoItem;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PromoListAdapter extends BaseAdapter implements Filterable {
	
	private int priBCol;
	private int priFCol; 

	private List<PromoItem> listData;
	private LayoutInflater layoutInflater;
	private List<PromoItem> subItems;
	private List<PromoItem> allItems;
	
	
	public PromoListAdapter(Context aContext, List<PromoItem> listData) {
		this.listData = listData;
		layoutInflater = LayoutInflater.from(aContext);
		
		this.priBCol= Color.parseColor(BaseFragment.getPriBgColor());
		this.priFCol= Color.parseColor(BaseFragment.getPriFontColor());
		this.subItems = listData;
		this.allItems = listData;
		
	}
	
	@Override
	public int getCount() {
		return  subItems == null ? 0:subItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		return  subItems == null ? null: subItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.promo_list_adapter, null);
			// Colors are set when the layout is first inflated; recycled views keep them.
			convertView.setBackgroundColor(Color.parseColor(BaseFragment.getSecBgColor()));
			
			RelativeLayout rldesc = (RelativeLayout) convertView.findViewById(R.id.rl_promoDesc);
			RelativeLayout rlImage = (RelativeLayout) convertView.findViewById(R.id.rl_promoImage);
			rldesc.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
			rlImage.setBackgroundColor(Color.parseColor(BaseFragment.getSecBgColor()));
			
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.title);
			holder.labelView = (TextView) convertView.findViewById(R.id.reporter);
			holder.brandView= (TextView) convertView.findViewById(R.id.date);
			holder.distanceView = (TextView) convertView.findViewById(R.id.distance);
			holder.imageView = (ImageView) convertView.findViewById(R.id.promo_image);
			holder.loyaltyView = (ImageView) convertView.findViewById(R.id.promo_image_fidelidad);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PromoItem item = (PromoItem) getItem(position);
		
		holder.nameView.setText(item.getName());
		
		holder.nameView.setTextColor(priFCol);
		
		holder.brandView.setText(item.getBrand());
		holder.brandView.setTextColor(priFCol);
		
		holder.labelView.setText(item.getLabel());
		holder.labelView.setTextColor(priFCol);
		
		// A missing image, or the literal text "null", gets the default product picture; any other
		// value is loaded by Utils.fetchImage and stretched to fill the view.
		if(item.getImage()!=null &&
			!item.getImage().equals("null")){
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				Utils.fetchImage(item.getImage(), holder.imageView, true);
			
		}else{
			holder.imageView.setImageDrawable(Utils.getContext().getResources().getDrawable(R.drawable.image_default_products));
		}
		
		
		holder.loyaltyView.setVisibility(View.GONE);
		
		// Cleared on every bind so a recycled view never keeps the previous row's distance; the
		// text stays blank when no distance can be worked out.
		holder.distanceView.setText("");
		holder.distanceView.setTextColor(priFCol);
		
		// A distance is shown only when the promotion has a location with neither coordinate
		// exactly 0 and the user position is known.
		if(item.getLocalizacion() != null && 
				item.getLocalizacion().getLatitud()!= 0 && item.getLocalizacion().getLongitud()!=0){
			try{
				LatLng latlng=Utils.latlng;
				if(latlng!=null){
					double latitudUser=latlng.latitude;
					double longitudUser=latlng.longitude;
					
					int earthRadius = 6371;

					double lat1 = latitudUser;
					double lon1 = longitudUser;
					double lat2 = item.getLocalizacion().getLatitud();
					double lon2 = item.getLocalizacion().getLongitud();

					double dLat = Math.toRadians(lat2-lat1);
					double dLon = Math.toRadians(lon2-lon1);

					// Haversine formula: a is the squared half-chord, c is the central angle in
					// radians, and d is the distance in km. For 1 degree of latitude on the same
					// meridian, c = 0.017453 and d = 6371 × 0.017453 ≈ 111.19 km.
					double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
							Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
							Math.sin(dLon/2) * Math.sin(dLon/2);
					double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
					double d = earthRadius * c;
					d=d*1000;
					
					int metros= (int) d;
					String distance;
					// Metres are truncated, and kilometres are truncated again rather than
					// rounded: 556.9 m shows "556 m", 1999 m shows "1 Km", and 111195 m shows "111
					// Km".
					if(metros<1000){
						distance=metros+" m";
					}else{
						d=d/1000;
						distance=(int)d+" Km";
					}

					holder.distanceView.setText(distance);

				}
			}catch(Exception e){
				// Any failure in the calculation is logged, and the row keeps a blank distance.
				Log.e("error", "distancia");
				e.printStackTrace();
			}
				
		}
		
		
		convertView.setBackgroundColor(Color.parseColor(BaseFragment.getSecBgColor()));

		return convertView;
	}
	
	static class ViewHolder{
		TextView nameView;
		TextView labelView;
		TextView brandView;
		TextView distanceView;
		ImageView imageView;
		ImageView loyaltyView;
	}
	
	
	/**
	 * Background filtering builds the matches from allItems; publishResults, on the UI thread,
	 * swaps subItems and redraws.
	 */
	private Filter mFilter = new Filter(){

        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	subItems = (List<PromoItem>) results.values;
            notifyDataSetChanged();
            
        }
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            
            // Null or empty text restores the full list; any other text keeps the promotions whose
            // name contains it anywhere, in list order, e.g. "ofer" keeps "Gran Oferta".
            if(prefix == null || prefix.toString().length() <= 0){
           	 
            synchronized (allItems) {
                results.values = allItems;
                results.count = allItems.size();
            }
            
            }else{
           	 List<PromoItem> ret = new ArrayList<PromoItem>();
           	 
                for(PromoItem entry : allItems){
                	// Same matching rule as the category filter: accents stripped and lowercased
                	// with Locale.US.
                	if(Utils.removeAccents(entry.getName()).toLowerCase(Locale.US).contains(Utils.removeAccents(prefix.toString()).toLowerCase(Locale.US)))
           				ret.add(entry);
                }
                results.values = ret;
                results.count = ret.size();
           }
            return results;
        }
    };
    
    @Override
    public Filter getFilter() {
       return mFilter;
    }
}
