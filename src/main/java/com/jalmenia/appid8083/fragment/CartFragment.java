/*
 * Shows the shopping cart as a list with a styled total line and a button that moves on to the
 * cart detail screen. onCreateView inflates the layout, colours it from the BaseFragment palette
 * and registers the next button. onResume builds the list adapter and calls refreshCart, which
 * loads the cart items, attaches a quantity watcher and redraws the total. The adapter and total
 * label sit in static fields, so refreshCart can be called without an instance. It does nothing
 * until onResume has created the adapter.
 */
package com.jalmenia.appid8083.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aramobile.lib.ActionBar;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.activities.FragMenuActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.entities.Product;
import com.jalmenia.appid8083.entities.Store;
import com.jalmenia.appid8083.ui.adapters.CartItemAdapter;
import com.jalmenia.appid8083.utils.AlertHelper;
import com.jalmenia.appid8083.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;

public class CartFragment extends BaseFragment{
    /**
     * Static so the static refreshCart and its listeners reach the adapter and label of the most
     * recently built view; each new view or resume replaces them.
     */
    private static CartItemAdapter mAdapter ;
    private ListView cartList;
    private ArrayAdapter<CharSequence> mShopAdapter;
    protected ArrayList<Store> storelist; 
    private static TextView totalLabel;
    private Dialog dialog;
    private String email;
    private ArrayList<ActionBar.ActionButton> actions;
    private double lat = 0;
    private double lng = 0;
    
	
	@Override
	protected void init(PaasModule module) {
		super.init(module);
		
		if(this.module !=null)
		{
			
		}
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret =  inflater.inflate(R.layout.frag_cart, null);
		// The palette getters return hex strings that Color.parseColor reads; the same palette
		// colours the label and the button below.
		ret.setBackgroundColor(Color.parseColor(getPriBgColor()));
		
		cartList = (ListView) ret.findViewById(R.id.cart_list);
		totalLabel = (TextView) ret.findViewById(R.id.cart_total_label);
		totalLabel.setTextColor(Color.parseColor(BaseFragment.getPriFontColor()));
        GradientDrawable editBg = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] {Color.parseColor(getPriFontColor()), Color.parseColor(getPriFontColor()) });
		editBg.setCornerRadius(15);
		// The label background fades top to bottom from the primary background through the
		// midpoint colour into the secondary background, which fills the lower half because it is
		// listed twice.
		int col = Color.parseColor(getSecBgColor());
		int mid = getIntermediateColor(col, Color.parseColor(getPriBgColor()));
		GradientDrawable bg = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {Color.parseColor(getPriBgColor()),mid ,col, col });
		totalLabel.setBackgroundDrawable(bg);
		// Built only once and kept across view recreation, because the field outlives the view.
		if(dialog == null)
    	{
    		AlertHelper helper = new AlertHelper(getActivity());
    		helper.enableAppViewerMode(false).setCancelable(false).setTitle(R.string.loadingcart)
    		.setMessage(R.string.pleasewait);
    		dialog = helper.createProgress();
    	}
        
		
		actions = new ArrayList<ActionBar.ActionButton>();
		actions.add(new ActionBar.ActionButton() {
			
			@Override
			public void performAction(View view) {
		    	// With items in the cart, the detail fragment takes over the tab content area with
		    	// the same module and goes on the back stack, so Back returns here; an empty cart
		    	// gets an alert instead.
		    	if(Utils.getCart().size()>0)
		    	{
					final FragmentTransaction ft = getFragmentManager().beginTransaction();
					CartDetailFragment newFrag = new CartDetailFragment();
					newFrag.init(module);
					ft.addToBackStack(null);
					ft.replace(R.id.realtabcontent, newFrag,"cartDetailFragment");
					ft.commit();
					CartFragment.this.getActivity().getFragmentManager().executePendingTransactions();
		    		
		    	}else
		    	{
		    		AlertHelper builder = new AlertHelper(getActivity());
		    		builder.setCancelable(false)
		    		.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
								
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.dismiss();
		    			}
		    		});
		    		builder.setTitle(R.string.failure).setMessage(R.string.emptycart_text);
		    		Dialog dial = builder.create();
		    		if (dial != null) {
		    			dial.show();
		    		}
		    	} 
			}
			
			@Override
			public Drawable getDrawable() {
			    // Both gradient stops are the primary font colour, so the button face is a flat
			    // rounded rectangle, and its label uses the secondary background colour.
			    GradientDrawable editBg = new GradientDrawable(
						GradientDrawable.Orientation.BOTTOM_TOP,
						new int[] {Color.parseColor(BaseFragment.getPriFontColor()), Color.parseColor(BaseFragment.getPriFontColor()) });
				editBg.setCornerRadius(15);
				return editBg;
			}
			
			@Override
			public String getText() {
				return getResources().getString(R.string.siguiente);
			}
			
			@Override
			public int getTextColor() {
				return Color.parseColor(BaseFragment.getSecBgColor());
			}
			
			@Override
			public int getColor() {
				return 0;
			}
		});
		setActionsButton(actions);
		
        return ret;
	}

   
	
	// Returns the colour halfway between the two given colours.
	private int getIntermediateColor(int col1, int col2){
	    int red = Color.red(col1) + (Color.red(col2) - Color.red(col1)) / 2;
	    int green = Color.green(col1) + (Color.green(col2) - Color.green(col1)) / 2;
	    int blue = Color.blue(col1) + (Color.blue(col2) - Color.blue(col1)) / 2;
	    return Color.rgb(red, green, blue);
	}
	
	
	
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs only once onCreateView has found the list; a fresh adapter is made on every resume.
    	if(cartList != null)
    	{
			cartList.requestFocus();
	    	// The host activity is cast by the application's layout, so a "tabbar" layout must be
	    	// hosted by FragTabActivity and any other layout by FragMenuActivity, or the cast
	    	// throws.
	    	if(getApplication().getLayout().equals("tabbar")){
	    	mAdapter = new CartItemAdapter((FragTabActivity)getActivity());
	    	}
	    	else{
	    		mAdapter = new CartItemAdapter((FragMenuActivity)getActivity());
	    	}
	    	// Delete mode is set before the adapter is attached and filled by refreshCart.
	    	mAdapter.setDeleteMode(true);
			cartList.setAdapter(mAdapter);
			refreshCart();
    	}
    }
    @Override
    public void onStart() {
    	super.onStart();
    	// When no store list exists yet, this builds an AsyncTask whose background step makes an
    	// empty store list, creates the adapter if needed and attaches the quantity watcher, and
    	// whose post step shows the total.
    	if(storelist ==null || storelist.size() == 0)
    	{
    		AsyncTask<Object, Object, Object> parser = new AsyncTask<Object, Object, Object>() {
    			@Override
    			protected void onPostExecute(Object result) {
    				cartList.setAdapter(mAdapter);
    				mAdapter.notifyDataSetChanged();
    				// The total label is shown only while the cart holds at least one item.
    				if(Utils.getCart().size()>0)
    					totalLabel.setVisibility(View.VISIBLE);
    				else
    					totalLabel.setVisibility(View.GONE);
    				mShopAdapter.notifyDataSetChanged();
    				SpannableStringBuilder builder= new SpannableStringBuilder("Total: " + formatDouble(Utils.getTotalCart(), 2) + " " + getApplication().getCurrency());
    				// "Total: " is seven characters, so spans 0 to 6 put "Total:" (without its
    				// space) in small type and the primary font colour, and spans from 7 to the
    				// end make the amount and currency bold, medium and the same colour.
    				builder.setSpan(new StyleSpan(Typeface.BOLD), "Total: ".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    				builder.setSpan(new TextAppearanceSpan(Utils.getContext(), android.R.style.TextAppearance_Small),0, "Total: ".length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    				builder.setSpan(new ForegroundColorSpan(Color.parseColor(BaseFragment.getPriFontColor())), 0, "Total: ".length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    				builder.setSpan(new TextAppearanceSpan(Utils.getContext(), android.R.style.TextAppearance_Medium), "Total: ".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    				builder.setSpan(new ForegroundColorSpan(Color.parseColor(BaseFragment.getPriFontColor())), "Total: ".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    				totalLabel.setText(builder);
    			}
    			
    			@Override
    			protected Dialog doInBackground(Object... params) {
    			    {
    			    	storelist = new ArrayList<Store>();
    					if(mAdapter== null){

    				    	if(BaseFragment.getApplication().getLayout().equals("tabbar")){
    						mAdapter = new CartItemAdapter((FragTabActivity)getActivity());
    				    	}
    				    	else{
    				    		mAdapter = new CartItemAdapter((FragMenuActivity)getActivity());
    				    	}
    					}
    					// Attaches the same watcher that refreshCart installs.
    					mAdapter.setTextWatcher(new CartItemAdapter.MyTextWatcher() {
							
							@Override
							public void afterTextChanged(Editable s, int position) {
								try
								{
									Product p = (Product)mAdapter.getItem(position);
									// An emptied field counts as quantity 0; non-integer text
									// throws NumberFormatException, which is caught and leaves the
									// quantity unchanged, and the total is still redrawn.
									if(s.toString().equals(""))
										p.setQuantity(0);
									else
										p.setQuantity(Integer.parseInt(s.toString()));
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								

		    					// Same total layout as in onPostExecute.
		    					SpannableStringBuilder builder= new SpannableStringBuilder("Total: " + formatDouble(Utils.getTotalCart(), 2) + " " + getApplication().getCurrency());
		    					builder.setSpan(new StyleSpan(Typeface.BOLD), "Total: ".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    					builder.setSpan(new TextAppearanceSpan(Utils.getContext(), android.R.style.TextAppearance_Small),0, "Total: ".length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    					builder.setSpan(new ForegroundColorSpan(Color.parseColor(BaseFragment.getPriFontColor())), 0, "Total: ".length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    					builder.setSpan(new TextAppearanceSpan(Utils.getContext(), android.R.style.TextAppearance_Medium), "Total: ".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    					builder.setSpan(new ForegroundColorSpan(Color.parseColor(BaseFragment.getPriFontColor())), "Total: ".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    					totalLabel.setText(builder);
							}
						});
    			    }
    				return null;
    			}
    			
    		};
    	}
    	
	}
    
    
    /**
     * NumberFormat.getInstance follows the default locale's separators; at least two decimals are
     * kept and the default maximum of three applies, e.g. 12.5 gives "12.50" and 3.14159 gives
     * "3.142" in an English locale.
     */
    private static String formatDouble(double d, int digit) {
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(digit);
		return format.format(d);
	}
    
   
   
   
    /**
     * Reloads the adapter from Utils.getCart, replaces its quantity watcher and redraws the total
     * on the static label of the latest view; with no adapter yet it returns without any change.
     */
    public static void refreshCart()
    {
		if(mAdapter != null )
		{
			mAdapter.setItems(Utils.getCart());
			// The watcher edits the product in place and recomputes the total from the whole cart,
			// so the label follows every edit of a quantity field.
			mAdapter.setTextWatcher(new CartItemAdapter.MyTextWatcher() {
				
				@Override
				public void afterTextChanged(Editable s, int position) {
					try
					{
						Product p = (Product)mAdapter.getItem(position);
						if(s.toString().equals(""))
							p.setQuantity(0);
						else
							p.setQuantity(Integer.parseInt(s.toString()));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					SpannableStringBuilder builder= new SpannableStringBuilder("Total: " + formatDouble(Utils.getTotalCart(), 2) + " " + getApplication().getCurrency());
					builder.setSpan(new StyleSpan(Typeface.BOLD), "Total: ".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(new TextAppearanceSpan(Utils.getContext(), android.R.style.TextAppearance_Small),0, "Total: ".length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(new ForegroundColorSpan(Color.parseColor(BaseFragment.getPriFontColor())), 0, "Total: ".length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(new TextAppearanceSpan(Utils.getContext(), android.R.style.TextAppearance_Medium), "Total: ".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(new ForegroundColorSpan(Color.parseColor(BaseFragment.getPriFontColor())), "Total: ".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					totalLabel.setText(builder);
				}
			});
			// Formatted with the same spans as the watcher above.
			SpannableStringBuilder builder= new SpannableStringBuilder("Total: " + formatDouble(Utils.getTotalCart(), 2) + " " + getApplication().getCurrency());
			builder.setSpan(new StyleSpan(Typeface.BOLD), "Total: ".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new TextAppearanceSpan(Utils.getContext(), android.R.style.TextAppearance_Small),0, "Total: ".length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Color.parseColor(BaseFragment.getPriFontColor())), 0, "Total: ".length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new TextAppearanceSpan(Utils.getContext(), android.R.style.TextAppearance_Medium), "Total: ".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Color.parseColor(BaseFragment.getPriFontColor())), "Total: ".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			totalLabel.setText(builder);
	        // GONE rather than INVISIBLE, so an empty cart leaves no blank space for the label.
	        if(Utils.getCart().size()>0)
	        	totalLabel.setVisibility(View.VISIBLE);
	        else
	        	totalLabel.setVisibility(View.GONE);
		}
    }
}
