/*
 * Shows a single push notification toggle backed by the "isPushEnabled" flag in the "settings"
 * preferences, false by default. Each tap flips the check, saves it, and starts a C2DM register or
 * unregister service intent.
 */
package com.jalmenia.appid8083.fragment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.jalmenia.appid8083.R;

public class SettingsFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		ViewGroup ret = (ViewGroup) inflater.inflate(R.layout.frag_settings, null);
		ret.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
		CheckedTextView ct;
		
		SharedPreferences preferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		ct = (CheckedTextView) ret.findViewById(R.id.checkedText_push);
		ct.setTextColor(Color.parseColor(BaseFragment.getPriFontColor()));
		ct.setChecked(preferences.getBoolean("isPushEnabled", false));
		ct.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// CheckedTextView does not toggle itself on click, so the new state is the
				// opposite of the current one.
				boolean isChecked = ((CheckedTextView)v).isChecked() ? false : true;
				((CheckedTextView)v).setChecked(isChecked);
				
				SharedPreferences preferences = v.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isPushEnabled", isChecked);
				// commit() writes synchronously, so the flag is saved before the service call is
				// made.
				editor.commit();
				
				if(isChecked)
				{
					Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
					// The "app" PendingIntent identifies this app to the registration service, and
					// "sender" names the sender id from resources.
					registrationIntent.putExtra("app", PendingIntent.getBroadcast(v.getContext(), 0, new Intent(), 0));
					registrationIntent.putExtra("sender", v.getContext().getString(R.string.c2dm_sender_id));
					// A service intent names its package (implicit ones are refused from target 21,
					// and by Robolectric at any target); GCM's registration service is declared in
					// this app's manifest.
					registrationIntent.setPackage(v.getContext().getPackageName());
					v.getContext().startService(registrationIntent);
				}
				else
				{
					// Unregistering carries only the "app" extra, with no sender.
					Intent unregistrationIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
					unregistrationIntent.putExtra("app", PendingIntent.getBroadcast(v.getContext(), 0, new Intent(), 0));
					unregistrationIntent.setPackage(v.getContext().getPackageName());
					v.getContext().startService(unregistrationIntent);
				}
			}
		});
		
		return ret;
	}
}
