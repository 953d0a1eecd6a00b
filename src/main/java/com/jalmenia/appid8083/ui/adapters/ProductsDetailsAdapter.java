/*
 * Builds the rows of a product detail list: an optional description row, then one row per product
 * property, each with a bold title on the left and a value on the right. Whether the description
 * row exists is decided by isNotNullNotEmptyNotWhiteSpaceOnlyByJava on the product's description.
 * getCount, getItem and getView each repeat that test, which keeps their positions in step.
 * getView builds every row from scratch, caches one tinted arrow image, and adds a one-pixel
 * divider under each row but the last when the parent is not a ListView.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.Product;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.utils.Utils;

public class ProductsDetailsAdapter extends BaseAdapter {

	private Product mProduct;
	/**
	 * Arrow image tinted with the primary font color, built on first use in getView and shared by
	 * later rows; rows get no arrow while it is null.
	 */
	private BitmapDrawable arrowDrawable;
	
	
	
	public ProductsDetailsAdapter(Product mProduct) {
		super();
		this.mProduct = mProduct;
		// The result is discarded; a null description, like a blank one, gives no description row.
		isNotNullNotEmptyNotWhiteSpaceOnlyByJava(this.mProduct.getDescription());
		
	}
	
	

	@Override
	public Object getItem(int position) {
		// With a description, position 0 is the description row and returns null, and position n
		// maps to property n-1: position 3 returns property 2.
		return !isNotNullNotEmptyNotWhiteSpaceOnlyByJava(this.mProduct.getDescription()) ? 
				this.mProduct.getProperties().get(position) :
					(position == 0 ? null: this.mProduct.getProperties().get(position -1));
		
    }

	@Override
	public int getCount() {
		
		// One extra row for a non-blank description: 4 properties give 5 rows, or 4 rows if the
		// description is null or only spaces.
		return isNotNullNotEmptyNotWhiteSpaceOnlyByJava(this.mProduct.getDescription()) ? 
				this.mProduct.getProperties().size() + 1 : this.mProduct.getProperties().size();
    }

	@Override
	public long getItemId(int position) {
	        return position;
	    }

	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout mainLayout;
		LinearLayout retLayout;
		
		mainLayout = new LinearLayout(parent.getContext());
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		
		LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsTitle.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsValue.gravity = Gravity.CENTER; 
		
		

		TextView value =  new TextView(parent.getContext());
		TextView title = new TextView(parent.getContext());
		title.setPadding(20,0,0,0);
		title.setTextSize(18);
		
		value.setTextSize(18);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextColor(Color.parseColor(BaseFragment.getPriFontColor()));
		value.setTextColor(Color.parseColor(BaseFragment.getSecFontColor()));			
		value.setPadding(0, 0, 5, 0);
		
		
		// The catch-all leaves the drawable null when decoding or tinting fails, so the next
		// getView call tries again.
		if(arrowDrawable == null){
			try {
				Bitmap bmp =  BitmapFactory.decodeResource(Utils.getResources(), R.drawable.icon_arrow);
				bmp = Utils.changeColor(bmp, Color.parseColor(BaseFragment.getPriFontColor()));
				arrowDrawable = new BitmapDrawable(Utils.getResources(), bmp);
			} catch (Throwable t){
				
			}
		}
		
		title.setGravity(Gravity.LEFT);
		value.setGravity(Gravity.RIGHT);
		
		mainLayout.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));

		int propertiesSize = this.mProduct.getProperties().size();

		// Repeats the description test through getCount: a count one above the property count
		// means position 0 is the description row.
		if(getCount() == propertiesSize + 1){
			if(position == 0){

				title.setText(R.string.description);
				// Whitespace text keeps a value view on the row so the arrow can sit at its right.
				value.setText(" \t");
				value.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
				value.setCompoundDrawablePadding(4);					

			}else{

				Product.ProductProperty property = this.mProduct.getProperties().get(position- 1);						
				// Keeps only the first letter upper case, so "sIZE" becomes "Size"; substring(0,
				// 1) needs a name of at least one character.
				String label = property.getName().substring(0, 1).toUpperCase() + property.getName().substring(1).toLowerCase();
				title.setText(label);
				String val;
				if(property.getSelectedValue() == null){
					val = " ";
				}else{
					val = property.getSelectedValue() ;
				}
				
				value.setText(val + "\t");
				// The arrow marks only properties that offer more than one value to choose from.
				if(property.getValues().length > 1){
					value.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
					value.setCompoundDrawablePadding(4);
				}

			}


		}else{
			
			Product.ProductProperty property = this.mProduct.getProperties().get(position);
			String label = property.getName().substring(0, 1).toUpperCase() + property.getName().substring(1).toLowerCase();
			title.setText(label);
			
			String selected = (property.getSelectedValue() == null) ? " " : property.getSelectedValue();
			value.setText(selected + "\t");
			value.setTextSize(18);
			
			if(property.getValues().length > 1){
				value.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
				value.setCompoundDrawablePadding(4);
			}
			

		}


		mainLayout.addView(title, paramsTitle);
		mainLayout.addView(value, paramsValue);
		mainLayout.setPadding(0, 10, 0, 10);

		
		// With 3 rows and a parent that is not a ListView, positions 0 and 1 get a one-pixel line
		// in the secondary background color below them and position 2 does not.
		if(position < getCount()-1 && !(parent instanceof ListView)){
			retLayout = new LinearLayout(parent.getContext());
			retLayout.setOrientation(LinearLayout.VERTICAL);
			retLayout.addView(mainLayout);
			
			View space = new View(parent.getContext());
			LinearLayout.LayoutParams paramsSpace = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
			space.setBackgroundColor(Color.parseColor(BaseFragment.getSecBgColor()));
			retLayout.addView(space, paramsSpace);

		}else{
			retLayout = mainLayout;			
		}
		
		return retLayout;
	}
	
	
	

public static boolean isNotNullNotEmptyNotWhiteSpaceOnlyByJava(String string) {

	// True only when the text has a non-space character: null, "" and "   " give false, and " a "
	// gives true.
	return (( string != null ) && (! string.equals( "" )) && (!string.trim().equals(""))) ;

	}
}
