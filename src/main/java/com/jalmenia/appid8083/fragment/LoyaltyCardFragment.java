/*
 * Shows a loyalty-card screen that either collects a new member's details or shows the card
 * already issued, using the "loyalty" SharedPreferences file as the switch between the two. On
 * first launch, onCreateView wires the form so that a valid email sends a PUT to /loyaltycard. An
 * "ok" reply stores the member's fields and the returned code, clears isFirstLaunch and calls
 * showLoyaltyCard. On later launches the saved values are read back and showLoyaltyCard runs at
 * once. showLoyaltyCard hides the form, picks the card image and sets up the promo shortcut from
 * the module list and the shared Utils promo fields.
 */
package com.jalmenia.appid8083.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.activities.FragMenuActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.entities.PaasApplication;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.utils.AlertHelper;
import com.jalmenia.appid8083.utils.Delegate;
import com.jalmenia.appid8083.utils.Pair;
import com.jalmenia.appid8083.utils.Utils;
import com.jalmenia.appid8083.utils.net.CloudClient;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's NewApi check is turned off for the whole class; the setRotation call it would flag only
 * runs behind the SDK_INT test in onCreateView.
 */
@SuppressLint("NewApi")
public class LoyaltyCardFragment extends BaseFragment {

	private ImageView backgroundImage, loyaltyImage;
	/**
	 * Card image URL taken from a non-empty background_url parameter, set first by init and
	 * possibly overwritten in showLoyaltyCard; null or empty means the bundled card_1 drawable is
	 * shown.
	 */
	private String backgroundUrl;
	private ViewGroup ret;
	private TextView nameText,codeText;
	private Button send;
	private ImageButton promoIcon;
    private EditText nameInput, surnameInput, emailInput, phoneInput;
	RelativeLayout cardLayout, nameLayout;
	/**
	 * Card code returned by the server; reset to null before each reply is parsed, so it only
	 * holds a value once the JSON is read.
	 */
	private String code;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/**
	 * Keeps the module's background_url only when it is present and non-empty; any exception while
	 * reading it is printed and the field stays unchanged.
	 */
	protected void init(PaasModule module) {
		super.init(module);
		try
		{
			if (module.getParam("background_url")!=null && !module.getParam("background_url").getValue().equals(""))
			{
				backgroundUrl = this.module.getParam("background_url").getValue();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Builds the view, then chooses a branch on the stored isFirstLaunch flag: the registration
	 * form with its listeners, or the saved card shown straight away.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    try {
			getActivity().getSupportFragmentManager();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    // This first inflation and its lookups are replaced below, where ret is inflated again and
	    // findView rebinds every field to the view that is actually returned.
	    ret = (ViewGroup) inflater.inflate(R.layout.frag_loyaltycard, null);
	    ret.setBackgroundColor(Color.parseColor(getPriBgColor()));
	    nameInput = (EditText) ret.findViewById(R.id.name_input);
	    surnameInput = (EditText)ret.findViewById(R.id.surname_input);
		emailInput = (EditText)ret.findViewById(R.id.email_input);
		phoneInput = (EditText)ret.findViewById(R.id.phone_input);
		nameText = (TextView) ret.findViewById(R.id.name_text);
		codeText = (TextView) ret.findViewById(R.id.desc_text);
	    send = (Button) ret.findViewById(R.id.ok_button);
		backgroundImage = (ImageView) ret.findViewById(R.id.background_image);
		loyaltyImage = (ImageView) ret.findViewById(R.id.loyalty_image);
		cardLayout = (RelativeLayout) ret.findViewById(R.id.card_layout);
		nameLayout = (RelativeLayout) ret.findViewById(R.id.name_layout);

		send.setBackgroundColor(Color.parseColor(getPriFontColor()));
		codeText.setBackgroundColor(0);

		promoIcon = (ImageButton)ret.findViewById(R.id.promoiconImage);
		promoIcon.getDrawable().setColorFilter(Color.parseColor(getPriFontColor()), PorterDuff.Mode.SRC_ATOP);
		

		// Above API level 11, frag_loyaltycard2 is used and the name block is turned -90 degrees
		// and pinned to the parent's bottom; older versions keep the plain layout without
		// rotation.
		if(Build.VERSION.SDK_INT > 11){
			ret = (ViewGroup) inflater.inflate(R.layout.frag_loyaltycard2, null);
			findView();
			// Remember that the coordinate system has been rotated 90 degrees.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams )nameLayout.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			nameLayout.setLayoutParams(params);
			nameLayout.setRotation(-90);
			nameLayout.setGravity(Gravity.LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			nameLayout.setLayoutParams(params);
		}else{
			ret = (ViewGroup) inflater.inflate(R.layout.frag_loyaltycard, null);
			findView();
		}
		int col1 = Color.parseColor(getSecBgColor());
		int col2 = Color.parseColor(getPriBgColor());
		int colArray1[] = new int[25];
		int colArray2[] = new int[colArray1.length];
		colArray1[0] =  Color.BLACK; // Black line
		colArray2[0] = Color.BLACK;
		for (int i = 1; i < colArray1.length; i++) {
	                    colArray1[i] = col1;
	                    colArray2[i] = col2;
	     }

		
	     GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, null);
	     bg.setCornerRadius(20);
	     
	     // Both gradient stops are the same primary font colour, so the button gets a solid fill
	     // with 9-pixel rounded corners.
	     GradientDrawable loginBg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
				Color.parseColor(getPriFontColor()), Color.parseColor(getPriFontColor())});
		 loginBg.setCornerRadius(9);
	     send.setBackgroundDrawable(loginBg);
	     send.setTextColor(Color.WHITE);
	     send.setShadowLayer(5, 2, 0, Color.BLACK);
	     // The application logo goes into backgroundImage, which showLoyaltyCard later hides.
	     if(this.getApplication().getLogo()!=null)
			Utils.fetchImage(this.getApplication().getLogo(), backgroundImage, false);
	    SharedPreferences prefs = getActivity().getSharedPreferences("loyalty", Context.MODE_PRIVATE);
	    // A missing key defaults to true, so a fresh install always starts on the registration
	    // form.
	    boolean isFirstLaunch = prefs.getBoolean("isFirstLaunch", true);
	    if(isFirstLaunch){
	    	Log.d("firstLaunch","true");
	    	nameText.setVisibility(View.GONE);
	    	// Registers this fragment's two payment delegates in Utils; this only happens on the
	    	// first-launch branch.
	    	Utils.setSuccessPaymentDelegate(paymentSuccessDelegate);
	    	Utils.setPaymentFailedDelegate(paymentErrorDelegate);
	    
			// Enter on the phone field only hides the soft keyboard; returning false leaves the
			// key event to the normal handling as well.
			phoneInput.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
					}
					return false;
				}
			});
			
	    send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// Invalid addresses go to the error dialog in the else branch; nothing is
						// sent unless the email matches the pattern.
						if (EMAIL_ADDRESS_PATTERN.matcher(emailInput.getText().toString()).matches()){ 
							if(emailInput.getText().toString() != null)
							{
						 AlertHelper helper = new AlertHelper(v.getContext());
								helper.setCancelable(false).enableAppViewerMode(false).setTitle(R.string.loading).setMessage(R.string.pleasewait);
								// The progress dialog is not cancelable and stays up until one of
								// the PUT callbacks dismisses it.
								final Dialog dialog = helper.createProgress();
								if (dialog != null && !dialog.isShowing()) {
									dialog.show();
								}
								
								CharArrayWriter writer = new CharArrayWriter();
								// Request body fields are surname, name, phone, email and app_id;
								// both appviewer branches send the same app_id.
								ArrayList<Pair<String, Object>> parameters = new ArrayList<Pair<String, Object>>();
								parameters.add(new Pair<String, Object>("surname", surnameInput.getText().toString()));
								parameters.add(new Pair<String, Object>("name", nameInput.getText().toString()));
								parameters.add(new Pair<String, Object>("phone", phoneInput.getText().toString()));
								parameters.add(new Pair<String, Object>("email", emailInput.getText().toString()));
								if (Utils.getContext().getString(R.string.appviewer).equalsIgnoreCase("true"))
								{
									parameters.add(new Pair<String, Object>("app_id", PaasApplication.get().getId()));
								}
								else
								{
									parameters.add(new Pair<String, Object>("app_id", PaasApplication.get().getId()));
								}

								CloudClient.put("/loyaltycard", parameters, writer, new Delegate() {
									@Override
									public void onSuccess(String url, Object result) {
										Log.d("message",""+result);
										// Parses the reply as JSON with string "status" and
										// "code"; a missing key throws JSONException, which is
										// printed, and the form stays visible.
										code=null;
										try {
												JSONObject json = new JSONObject(result.toString());
												String status = (String) json.get("status");
												code = (String) json.get("code");

												if(status.equalsIgnoreCase("ok"))
												{
												    SharedPreferences prefs  = Utils.getContext().getSharedPreferences("loyalty", Context.MODE_PRIVATE);
												    // Stores all four form fields plus the code, then
												    // clears isFirstLaunch in a second commit so later
												    // launches take the saved-card branch.
												    prefs.edit().putString("name", nameInput.getText().toString()).putString("surname", surnameInput.getText().toString()).putString("phone", phoneInput.getText().toString()).putString("email", emailInput.getText().toString()).putString("code", code).commit();
													prefs.edit().putBoolean("isFirstLaunch", false).commit();
													// Reads back the values just committed; the form
													// text only serves as a default when a key is
													// absent. Name "Ana" and surname "Ruiz" show as "Ana
													// Ruiz".
													nameText.setText(prefs.getString("name", nameInput.getText().toString())+" "+prefs.getString("surname", surnameInput.getText().toString()) );
													codeText.setText(prefs.getString("code", code));

													showLoyaltyCard();
												}
												Log.d("status",""+status);

										} catch (JSONException e) {
											e.printStackTrace();
										}
										// Runs after the try/catch, so the dialog closes whether
										// or not the JSON parsed or the status was "ok".
										dialog.dismiss();
									}

									@Override
									public void onError(String url, Exception exception) {
										dialog.dismiss();
									}
								});
							}
							} else {
								 // Shown when the email does not match; the only button just
								 // closes the dialog.
								 AlertHelper builder = new AlertHelper(getActivity());
								            builder.setCancelable(false)
								                   .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
								                       public void onClick(DialogInterface dialog, int id) {
								                    	   dialog.dismiss();
								                       }
								                   });
								            builder.setTitle(R.string.error).setMessage(
													R.string.emailincorrect);
											Dialog dial = builder.create();
											
								            if (dial != null)
								            	dial.show();
						}
				}
			});
	    }else{
	    	Log.d("firstLaunch","false");
	    	 // Returning user: the saved name, surname and code fill the card directly and no
	    	 // listeners are attached to the hidden form.
	    	 nameText.setText(prefs.getString("name", nameInput.getText().toString())+" "+prefs.getString("surname", surnameInput.getText().toString()) );
	    	 codeText.setText(prefs.getString("code", code));
	    	 showLoyaltyCard();
	    }
		return ret;
	}
	/**
	 * Binds every view field to the current ret and applies the base colours; it must run after
	 * each inflation, because the fields otherwise point into a discarded view tree.
	 */
	private void findView() {

		ret.setBackgroundColor(Color.parseColor(getPriBgColor()));
	    nameInput = (EditText) ret.findViewById(R.id.name_input);
	    surnameInput = (EditText)ret.findViewById(R.id.surname_input);
		emailInput = (EditText)ret.findViewById(R.id.email_input);
		phoneInput = (EditText)ret.findViewById(R.id.phone_input);
		nameText = (TextView) ret.findViewById(R.id.name_text);
		codeText = (TextView) ret.findViewById(R.id.desc_text);
	    send = (Button) ret.findViewById(R.id.ok_button);
		backgroundImage = (ImageView) ret.findViewById(R.id.background_image);
		loyaltyImage = (ImageView) ret.findViewById(R.id.loyalty_image);
		cardLayout = (RelativeLayout) ret.findViewById(R.id.card_layout);
		nameLayout = (RelativeLayout) ret.findViewById(R.id.name_layout);
		
		send.setBackgroundColor(Color.parseColor(getPriFontColor()));
		codeText.setBackgroundColor(0);

		promoIcon = (ImageButton)ret.findViewById(R.id.promoiconImage);
	}

	public void onResume() {
		super.onResume();
	}
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * Handles a payment result the same way as the form reply, but its stored fields are limited
	 * to name, surname and code.
	 */
	private Delegate paymentSuccessDelegate = new Delegate() {
		
		@Override
		public void onSuccess(String url, Object result) {
			Log.d("message",""+result);
			code=null;
			try {
					JSONObject json = new JSONObject(result.toString());
					String status = (String) json.get("status");
					code = (String) json.get("code");

					if(status.equalsIgnoreCase("ok"))
					{
					    SharedPreferences prefs  = Utils.getContext().getSharedPreferences("loyalty", Context.MODE_PRIVATE);
					    prefs.edit().putString("name", nameInput.getText().toString()).putString("surname", surnameInput.getText().toString()).putString("code", code).commit();
						prefs.edit().putBoolean("isFirstLaunch", false).commit();
						nameText.setText(prefs.getString("name", nameInput.getText().toString())+" "+prefs.getString("surname", surnameInput.getText().toString()) );
						codeText.setText(prefs.getString("code", code));

						showLoyaltyCard();
					}
					Log.d("status",""+status);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(String url, Exception exception) {
			// Errors are only logged; the screen is left as it is.
			Log.d("exception",""+exception);
		}
	};
	/**
	 * Its onSuccess expects result to be a Bundle with an "errorMessage" string and shows that
	 * text in a failure dialog; its onError does nothing.
	 */
	private Delegate paymentErrorDelegate = new Delegate() {
		@Override
		public void onError(String url, Exception exception) {
		}
		
		@Override
		public void onSuccess(String url, Object result) {
			
			Bundle b = (Bundle) result;
			AlertHelper builder = new AlertHelper(getActivity());
            builder.setCancelable(false)
                   .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	   dialog.dismiss();
                       }
                   });
            builder.setTitle(R.string.failure).setMessage(
            		"2131427484 : "+b.getString("errorMessage"));
			Dialog dial = builder.create();
            if (dial != null)
            	dial.show();
		}
	};
	/**
	 * Turns the screen from form to card: hides the inputs and button, shows the name and card
	 * layouts, then sets up the promo shortcut and the card image.
	 */
	public void showLoyaltyCard()
	{
		Log.v("LOYAL", "showLoyaltyCard");
		nameInput.setVisibility(View.INVISIBLE);
		surnameInput.setVisibility(View.INVISIBLE);
		emailInput.setVisibility(View.INVISIBLE);
		phoneInput.setVisibility(View.INVISIBLE);
		send.setVisibility(View.INVISIBLE);
		nameText.setVisibility(View.VISIBLE);
		nameLayout.setVisibility(View.VISIBLE);
		cardLayout.setVisibility(View.VISIBLE);
		nameText.setTextColor(Color.parseColor(getPriFontColor()));
		codeText.setTextColor(Color.parseColor(getPriFontColor()));
		// Scans all modules: a Promo module's menu_text becomes Utils.promoModuleName, and each
		// LoyaltyCard module with a non-empty background_url overwrites backgroundUrl, so the last
		// one in the list wins.
		for (PaasModule mod: PaasModule.getAll())
		{
			if(mod.getType().equalsIgnoreCase("Promo") ) {
				if(mod.getParam("menu_text")!=null)
					Utils.promoModuleName = mod.getParam("menu_text").getValue();
			} else if (mod.getType().equalsIgnoreCase("LoyaltyCard"))
			{
				if(mod.getParam("background_url")!=null &&  !mod.getParam("background_url").getValue().equals("") )
				{
					backgroundUrl = mod.getParam("background_url").getValue();
					Log.v("LOYAL", ""+mod.getParam("background_url").getValue());
				}
					
			}
		}
		// A negative Utils.promoModuleIndex means there is no promo module, so the icon is hidden
		// instead of wired.
		if(Utils.promoModuleIndex >= 0) {
			promoIcon.getDrawable().setColorFilter(Color.parseColor(getPriFontColor()), PorterDuff.Mode.SRC_ATOP);
			promoIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if(BaseFragment.getApplication().getLayout().equals("tabbar")){
							// Indexes 0 to 4 are switched to directly as tabs; for a higher index,
							// tab 4 is selected and a PromoFragment is pushed into realtabcontent
							// on the back stack.
							if(Utils.promoModuleIndex <= 4){
								Log.v("TABHOST", "goto tab "+Utils.promoModuleIndex);
								((FragTabActivity) getActivity()).getTabHost().setCurrentTab(Utils.promoModuleIndex);
							}else{
								Log.v("TABHOST", "goto tab in More "+Utils.promoModuleIndex);
								((FragTabActivity) getActivity()).getTabHost().setCurrentTab(4);
								FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						        final PromoFragment newFrag = new PromoFragment();
						       	ft.addToBackStack(null);
					            ft.replace(R.id.realtabcontent , newFrag, "promo_fragment");
					            ft.commit();
					            // Runs the commit at once, so the new fragment is in place before
					            // the action bar title is changed.
					            getActivity().getSupportFragmentManager().executePendingTransactions();
					            ((FragTabActivity) getActivity()).actionBar.setTitle(Utils.promoModuleName);
							}
						}else{
							// Menu layout: the top back-stack entry is popped first, then
							// PromoFragment replaces realtabcontent with a new back-stack entry.
							getActivity().getSupportFragmentManager().popBackStackImmediate();
					        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					        final PromoFragment newFrag = new PromoFragment();
					       	ft.addToBackStack(null);
					        ft.replace(R.id.realtabcontent , newFrag, "promo_fragment");
					        ft.commit();
					        ((FragMenuActivity) getActivity()).actionBar.setTitle(Utils.promoModuleName);
					        getActivity().getSupportFragmentManager().executePendingTransactions();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			promoIcon.setVisibility(View.GONE);
		}
		
		
		// With a URL, the image is loaded into loyaltyImage with 10-pixel margins below
		// background_image; otherwise card_1 fills the parent.
		backgroundImage.setVisibility(View.GONE);
		if(backgroundUrl != null && !backgroundUrl.equals("")) {
			Utils.fetchImage(backgroundUrl, loyaltyImage, false);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			p.setMargins(10, 10, 10, 10);
			p.addRule(RelativeLayout.BELOW, R.id.background_image);
			loyaltyImage.setLayoutParams(p);
			loyaltyImage.refreshDrawableState();
		}
		else {
			loyaltyImage.setImageResource(R.drawable.card_1);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			loyaltyImage.setLayoutParams(lp);
			loyaltyImage.refreshDrawableState();
		}
		codeText.setVisibility(View.VISIBLE);
	}
}
