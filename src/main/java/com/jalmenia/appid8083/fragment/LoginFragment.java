/*
 * Builds the login screen: it inflates the form, hides branding in white-label builds, styles the
 * login button and wires three paths that each replace the content of main_container_layout and
 * push onto the back stack: the info page, the password reset screen and, after a successful
 * login, the app list. A login runs CloudClient.init with the typed credentials on a background
 * AsyncTask while a non-cancelable progress dialog is shown, then acts on the result on the UI
 * thread. The "lastLogin" preferences link the lifecycle methods: onDestroyView saves the username
 * and removes any stored password, and onResume puts that username back into the login field.
 */
package com.jalmenia.appid8083.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.aramobile.lib.ActionBar;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.activities.AppListActivity;
import com.jalmenia.appid8083.utils.AlertHelper;
import com.jalmenia.appid8083.utils.Utils;
import com.jalmenia.appid8083.utils.net.CloudClient;

import java.io.InputStream;
import java.util.Locale;

public class LoginFragment extends Fragment{
    private EditText loginInput;
    private EditText passwordInput;
    private Button loginButton;
    private ImageView viewerLogo;
    private ImageView viewerBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final ViewGroup ret = (ViewGroup) inflater.inflate(R.layout.frag_login, null);
        loginInput = (EditText) ret.findViewById(R.id.login_input);
        passwordInput = (EditText) ret.findViewById(R.id.password_input);
        loginButton = (Button) ret.findViewById(R.id.login_button);
        viewerLogo = (ImageView) ret.findViewById(R.id.viewer_logo);
        viewerBtn = (ImageView) ret.findViewById(R.id.viewer_infos_btn);
        // The logo and info button are hidden only when the whitelabel resource string equals
        // "true", ignoring case; any other value keeps them visible.
        if (getString(R.string.whitelabel).equalsIgnoreCase("true")) {
            this.viewerLogo.setVisibility(View.GONE);
            this.viewerBtn.setVisibility(View.GONE);
        }

        //Click on infos button
        ret.findViewById(R.id.viewer_infos_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The localized name is the language code, an underscore and this base name, e.g.
            	// "fr_viewerinfos.html" for French. If that asset cannot be opened, the exception
            	// is swallowed and the unprefixed page is used as the fallback.
            	String infoFileName = "viewerinfos.html";
            	try{
            		String language = LoginFragment.this.getResources().getConfiguration().locale.getLanguage();
            		InputStream localized = v.getContext().getAssets().open(language+"_"+infoFileName);
            		if(localized!=null){
            			// The stream only tests that the asset exists, so it is closed at once and
            			// never read.
            			localized.close();
            			infoFileName = language+"_"+infoFileName;
            		}
            	}catch(Exception e){
            		
            	}
                // Assumes the host activity is AppListActivity. The action bar is shown with a
                // dark background and white title for the info page; onResume hides it again when
                // this screen returns.
                ActionBar actionB = ((AppListActivity)LoginFragment.this.getActivity()).getCustomActionBar();
                actionB.setTitle(R.string.infos);
                actionB.setVisibility(View.VISIBLE);
                actionB.setBackgroundColor(Color.parseColor("#2F2F2F"));
                actionB.setTitleColor(Color.WHITE);
            	
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, 
                				android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                WvFragment newFrag = new WvFragment();
                
                newFrag.setUrl("file:///android_asset/"
                        + infoFileName);
                ft.addToBackStack("viewer_infos");
                ft.replace(R.id.main_container_layout,newFrag,"webDetailsFragment");
                ft.commit();
                getActivity().getFragmentManager().executePendingTransactions();
            }
        });

        //Click on forgotten pwd
        ret.findViewById(R.id.forgotten_pwd_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	FragmentTransaction ft = getFragmentManager().beginTransaction();
            	ResetFragment newFrag = new ResetFragment();
            	Bundle args = new Bundle();
            	// Whatever is typed in the login field, even if empty, is passed as the "email"
            	// argument to the reset screen.
            	args.putString("email", loginInput.getText().toString());
            	newFrag.setArguments(args);
            	ft.addToBackStack("ResetFragment");
            	ft.replace(R.id.main_container_layout, newFrag, "ResetFragment");
            	ft.commit();
            	getActivity().getFragmentManager().executePendingTransactions();
            }
        });
        
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
        	@Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard, for both the down and up events; returning false
                // lets the field still handle the key normally.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                }
                return false;
            }
        });
        
        // Two-colour gradient running bottom to top with 15-pixel rounded corners; it replaces the
        // button's default background.
        GradientDrawable loginBg = new GradientDrawable(
        		GradientDrawable.Orientation.BOTTOM_TOP,
        		new int[] {
        				Color.parseColor("#d45800"),
        				Color.parseColor("#e19800"),
        				}
        	);
	    loginBg.setCornerRadius(15f);
	    loginButton.setBackgroundDrawable(loginBg);
	    loginButton.setTextColor(Color.WHITE);
	    loginButton.setShadowLayer(5, 2, 0, Color.BLACK);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                final AlertHelper helper = new AlertHelper(v.getContext());
                helper.setCancelable(false).enableAppViewerMode(true).setTitle(R.string.authenticating).setMessage(R.string.pleasewait);
                final Dialog dialog = helper.createProgress();
                // The dialog is shown only if the helper created one and it is not already
                // visible.
                if(dialog != null && !dialog.isShowing())
                    dialog.show();

                
                // The progress dialog is the task's single parameter and is returned unchanged as
                // its result, so onPostExecute can dismiss it on the UI thread. isEverythingCool
                // is set in doInBackground and read in onPostExecute, which AsyncTask runs after
                // the background work finishes.
                AsyncTask<Dialog,Object,Dialog> task = new AsyncTask<Dialog,Object,Dialog>(){
                	boolean isEverythingCool = false;
                	// This default error text is the only message the shown code ever sets, so
                	// every failed login shows the same toast.
                	String message = Utils.getContext().getString(R.string.login_error_message);
                	
                	@Override
                	protected void onPostExecute(Dialog result){
                		if(result != null)
                        	result.dismiss();
                		
                		try{
                			// The token is checked again here, so the app list opens only if a
                			// successful background result and a non-null token are both present.
                			if(isEverythingCool && CloudClient.getAccessToken()!=null){
                        		FragmentTransaction ft = getFragmentManager().beginTransaction();
                        		AppListFragment newFrag = new AppListFragment();
                        		ft.addToBackStack("appListFrag");
                        		ft.replace(R.id.main_container_layout,newFrag,"appListFrag");
                        		ft.commit();
                        	}
                        	else{
                        		// The toast uses the dialog's context, since the dialog is the
                        		// task's result.
                        		Toast.makeText(result.getContext(), message, Toast.LENGTH_SHORT).show();
                        	}
                		}
                		catch(Exception e){
                			e.printStackTrace();
                		}
                	}
                	
					@Override
					protected Dialog doInBackground(Dialog... params) {
						// Credentials are read from the fields when the task runs; any exception
						// thrown by getAccessToken leaves isEverythingCool false.
						CloudClient.init(LoginFragment.this.loginInput.getText().toString(), LoginFragment.this.passwordInput.getText().toString());
						try {
							isEverythingCool = (CloudClient.getAccessToken()!=null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Returns the dialog passed to execute, so it is always the same instance
						// that was shown.
						return params[0];
					}
                };
                task.execute(dialog);
            }
        });
        
        SharedPreferences prefs = getActivity().getSharedPreferences("lastLogin", Context.MODE_PRIVATE);
		// Stores the default locale's display name, e.g. "English (United States)", each time the
		// view is created.
		prefs.edit().putString("language", Locale.getDefault().getDisplayName()).commit();

        return ret;
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	((AppListActivity)getActivity()).showActionBar(false);
    	 // Refills the login field from the username saved by onDestroyView, or clears it to ""
    	 // when nothing is saved.
    	 SharedPreferences prefs = getActivity().getSharedPreferences("lastLogin", Context.MODE_PRIVATE);
    	 String username = prefs.getString("username", "");
    	 loginInput.setText(username);
    }
    
    @Override
    public void onDestroyView(){
    	super.onDestroyView();
    	SharedPreferences prefs = getActivity().getSharedPreferences("lastLogin", Context.MODE_PRIVATE);
		// Saves the current username and removes any "password" entry in one commit, so only the
		// username is kept for the next visit.
		prefs.edit().putString("username", loginInput.getText().toString())
					.remove("password").commit();
    }
}
