/*
 * Lets the user ask the server to email a password reset link. The email comes from the fragment
 * arguments through setArguments and is written into the input on every onResume. The reset button
 * hides the keyboard, shows a progress dialog and posts the typed email to oauth/reset_password on
 * an AsyncTask background thread. onPostExecute then reads the JSON "status" on the UI thread and
 * shows a success or a failure dialog. Both the success button and the login label pop the back
 * stack up to and including the entry named "ResetFragment".
 */
package com.jalmenia.appid8083.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.activities.AppListActivity;
import com.jalmenia.appid8083.utils.AlertHelper;
import com.jalmenia.appid8083.utils.Pair;
import com.jalmenia.appid8083.utils.net.CloudClient;

import java.io.CharArrayWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetFragment extends Fragment
{
	/**
	 * Holds the email from the arguments, "" by default. onResume writes it into the input, so
	 * text typed earlier is replaced each time the fragment resumes.
	 */
	private String email;
	private EditText emailInput;
	private Button resetButton;
	private TextView loginLabel;
	private ImageView viewerLogo;
	
	public ResetFragment()
	{
		email = "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup ret = (ViewGroup) inflater.inflate(R.layout.frag_reset_password, null);
		
		emailInput = (EditText) ret.findViewById(R.id.reset_input);
		
		resetButton = (Button) ret.findViewById(R.id.reset_pwd_button);
		loginLabel = (TextView) ret.findViewById(R.id.reset_login_action);
		viewerLogo = (ImageView) ret.findViewById(R.id.viewer_logo);
		// A whitelabel string resource of "true", in any case, hides the viewer logo.
		if(getString(R.string.whitelabel).equalsIgnoreCase("true"))
		{
			viewerLogo.setVisibility(View.GONE);
		}
	
		
		loginLabel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// If no back-stack entry has this name, nothing is popped.
				getFragmentManager().popBackStack("ResetFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});

		loginLabel.setTextColor(Color.parseColor("#c0583d"));
		SpannableStringBuilder builder = new SpannableStringBuilder(loginLabel.getText());
		// Underlines the label's whole text, from index 0 to its length.
		builder.setSpan(new UnderlineSpan(), 0, loginLabel.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		loginLabel.setText(builder, TextView.BufferType.SPANNABLE);	
		
		resetButton.setOnClickListener(new View.OnClickListener()
		{
			// Kept on the listener so onPostExecute can close the same progress dialog that
			// onClick opened.
			Dialog dialog;
			
			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
				dialog = new AlertHelper(v.getContext()).setMessage(v.getContext().getString(R.string.reset_password_pending_message)).setTitle(R.string.reset_password_pending_title).setCancelable(false).createProgress();
				
				if(dialog != null)
				{
					dialog.show();
				}
				
				new AsyncTask<Object, Object, Object>()
				{
					protected Object doInBackground(Object... args)
					{	
						CharArrayWriter writer = new CharArrayWriter();
						
						ArrayList<Pair<String, Object>> parameters = new ArrayList<Pair<String, Object>>();
						parameters.add(new Pair<String, Object>("email", emailInput.getText().toString()));
						
						try
						{
							// A failed request is only logged. The writer may then be empty, and
							// an empty string makes JSONObject throw in onPostExecute, so isOk
							// stays false and the failure dialog is shown.
							CloudClient.makeRequest("POST", "oauth/reset_password", parameters, writer);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						return writer;
					}
					
					protected void onPostExecute(Object result)
					{
						boolean isOk = false;
						try
						{
							JSONObject json = new JSONObject(((CharArrayWriter)result).toString());
							// A reply with no "status" key throws JSONException and also counts as
							// failure.
							isOk = json.getString("status").equalsIgnoreCase("ok");
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
						// The result dialog is shown only when the progress dialog was created.
						if (dialog != null)
						{		
							// Takes its context from the progress dialog before that dialog is
							// dismissed.
							AlertHelper builder = new AlertHelper(dialog.getContext());
							
							dialog.dismiss();
							
							if (isOk)
							{
								builder.setTitle(R.string.reset_password_success_title);
								builder.setMessage(R.string.reset_password_success_message);
								builder.setNeutralButton(R.string.reset_password_success_button, new Dialog.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										getFragmentManager().popBackStack("ResetFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
									}
								});
							}
							else
							{
								builder.setTitle(R.string.reset_password_failure_title);
								builder.setMessage(R.string.reset_password_failure_message);
								builder.setNeutralButton(R.string.reset_password_failure_button, new Dialog.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});
							}
							
							Dialog dial = builder.create();
							
							if(dial != null)
							{
								dial.show();
							}
						}
					}
				}.execute();
			}
		});
		
		emailInput.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Enter only hides the keyboard. Returning false lets the EditText handle the key
				// as well.
				if(keyCode == KeyEvent.KEYCODE_ENTER)
				{
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
				}	

				return false;
			}
		});
		
		// Fixed orange gradient from bottom to top with 15px corners, independent of the theme
		// colours.
		GradientDrawable loginBg = new GradientDrawable(
		        GradientDrawable.Orientation.BOTTOM_TOP,
		        new int[] {Color.parseColor("#d45800"),Color.parseColor("#e19800")});
		loginBg.setCornerRadius(15.0f);
		resetButton.setBackgroundDrawable(loginBg);
		
		resetButton.setTextColor(Color.WHITE);
		resetButton.setShadowLayer(5f, 2f, 0, Color.BLACK);
		
		return ret;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		((AppListActivity) getActivity()).showActionBar(false);
		emailInput.setText(email);
	}
	
	@Override
	public void setArguments(Bundle args)
	{
		super.setArguments(args);
		
		if(args != null)
		{
			// A missing "email" argument gives null, which is replaced by "".
			email = args.getString("email");
			
			if(email == null)
			{
				email = "";
			}
		}
	}
}
