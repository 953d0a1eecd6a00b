/*
 * Lists promotion categories, each a one-line name with a tinted arrow image, and narrows the list
 * by text through its Filter. The full list and the shown list start as the same list. The filter
 * builds a new shown list from the full one and publishes it, and getCount, getItem and getView
 * read only the shown list. Rows reuse recycled views through a ViewHolder kept as the view's tag.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.PromoCatItem;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PromoCategoryAdapter extends BaseAdapter implements Filterable {
	
	private int priBCol;
	private int priFCol;
	/**
	 * Items currently shown; the filter's result replaces it.
	 */
	private List<PromoCatItem> subItems;
	/**
	 * The filter always searches this full list, so a broader text brings back rows that a
	 * narrower text removed.
	 */
	private List<PromoCatItem> allItems;
	
	private BitmapDrawable arrowDrawable;

	private ArrayList<PromoCatItem> listData;
	private LayoutInflater layoutInflater;
	
	public PromoCategoryAdapter(Context aContext, ArrayList<PromoCatItem> listData) {
		this.listData = listData;		
		layoutInflater = LayoutInflater.from(aContext);
		
		this.priBCol= Color.parseColor(BaseFragment.getPriBgColor());
		this.priFCol= Color.parseColor(BaseFragment.getPriFontColor());
		this.subItems = listData;
		this.allItems = listData;
	}
	
	@Override
	public int getCount() {
		return subItems == null ? 0: subItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		return subItems==null? null: subItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			// Inflates only when there is no recycled view; the holder saved as the tag lets later
			// calls skip the findViewById lookups.
			convertView = layoutInflater.inflate(R.layout.promo_cat_list_adapter, null);
			
			holder = new ViewHolder();
			holder.nameCatView = (TextView) convertView.findViewById(R.id.promo_cat_name);
			holder.imageCatView = (ImageView) convertView.findViewById(R.id.promo_cat_image);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PromoCatItem item = (PromoCatItem) getItem(position);
		
		holder.nameCatView.setText(item.getNameCat());
		holder.nameCatView.setLines(1);
		holder.nameCatView.setEllipsize(TextUtils.TruncateAt.END);
		
		holder.nameCatView.setTextColor(priFCol);
		
		// Keeps the layout's other paddings and sets 30 px on the right, so long names cut with an
		// ellipsis stop short of the arrow.
		holder.nameCatView.setPadding(holder.nameCatView.getPaddingLeft(), holder.nameCatView.getPaddingTop(), 30, holder.nameCatView.getPaddingBottom());
		
		convertView.setBackgroundColor(priBCol);
		
		
		// Built once and shared by all rows; a failure leaves it null, those rows show no image,
		// and the next call retries.
		if(arrowDrawable == null){
			try {
				Bitmap bmp =  BitmapFactory.decodeResource(Utils.getResources(), R.drawable.icon_arrow);
				bmp = Utils.changeColor(bmp, Color.parseColor(BaseFragment.getPriFontColor()));
				arrowDrawable = new BitmapDrawable(Utils.getResources(), bmp);
			} catch (Throwable t){
				
			}
		}
		
		
		holder.imageCatView.setImageDrawable(arrowDrawable);
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView nameCatView;
		ImageView imageCatView;

	}
	
	
	private Filter mFilter = new Filter(){

        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	// Runs on the UI thread after performFiltering; swapping the list and calling
        	// notifyDataSetChanged redraws the list with the matches.
        	subItems = (List<PromoCatItem>) results.values;
            notifyDataSetChanged();
            
        }
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            
            if(prefix == null || prefix.toString().length() <= 0){
           	 
            synchronized (allItems) {
                results.values = allItems;
                results.count = allItems.size();
            }
            
            }else{
           	 List<PromoCatItem> ret = new ArrayList<PromoCatItem>();
           	 
                // Matches the text anywhere in the name and ignores case, keeping allItems order:
                // "ENT" keeps "Central".
                for(PromoCatItem entry : allItems){
                	// Both sides pass through Utils.removeAccents before lowercasing with Locale.US.
                	if(Utils.removeAccents(entry.getNameCat()).toLowerCase(Locale.US).contains(Utils.removeAccents(prefix.toString()).toLowerCase(Locale.US)))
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
