/*
 * Lists the signed-in user's applications in a pull-to-refresh grid, loaded from the
 * "applications" endpoint. Tapping an entry fetches that application's config, writes it to
 * conf.xml in the cache directory, and replaces the stored application, modules and parameters. It
 * then starts the tab or menu activity depending on the layout. The appAdapter field is shared:
 * onStart loads only while it is null, and a pull refresh rebuilds it. Logout, from the button or
 * the menu, sends the logout request and pops this fragment off the back stack.
 */
package com.jalmenia.appid8083.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.aramobile.lib.PullToRefreshBase;
import com.aramobile.lib.PullToRefreshGridView;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.activities.AppListActivity;
import com.jalmenia.appid8083.activities.FragMenuActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.entities.ModuleParam;
import com.jalmenia.appid8083.entities.PaasApplication;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.ui.adapters.AppListAdapter;
import com.jalmenia.appid8083.utils.AlertHelper;
import com.jalmenia.appid8083.utils.Delegate;
import com.jalmenia.appid8083.utils.Pair;
import com.jalmenia.appid8083.utils.Utils;
import com.jalmenia.appid8083.utils.net.CloudClient;
import com.jalmenia.appid8083.utils.xml.XMLHelper;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListFragment extends BaseFragment
{
	private PullToRefreshGridView grid;
	/**
	 * appAdapter is null until the first load. onStart fetches only while it is null, so the list
	 * is kept across stop and start.
	 */
	private AppListAdapter appAdapter;
	/**
	 * dialog holds the progress dialog of the latest tap, and the config callbacks hide it.
	 */
	private Dialog dialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup ret = (ViewGroup)inflater.inflate(R.layout.frag_applist, null);
		GradientDrawable headerbg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{Color.parseColor("#515451"),Color.parseColor("#2c2c2c")});
		ret.findViewById(R.id.app_header_container).setBackgroundDrawable(headerbg);
		Button logout = (Button)ret.findViewById(R.id.logout_btn);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logout request is sent without a callback. The inclusive pop removes the
				// "appListFrag" entry and everything above it, which includes this fragment.
				CloudClient.get("oauth/logout", null, null, null);
				getFragmentManager().popBackStack("appListFrag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		grid = (PullToRefreshGridView)ret.findViewById(R.id.app_grid);
		grid.setTextColor(Color.WHITE);
		grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				
				// A refresh runs a blocking request off the UI thread, passing format=json and the
				// current access token.
				AsyncTask<Object, Object, Object> appTask = new AsyncTask<Object, Object, Object>()
				{
					@Override
					protected Object doInBackground(Object... param) 
					{
						ArrayList<Pair<String, Object>> params = new ArrayList<Pair<String,Object>>();
						try { 
							params.add(new Pair<String, Object>("format", "json"));
							params.add(new Pair<String, Object>("access_token", CloudClient.getAccessToken()));
							CharArrayWriter writer = new CharArrayWriter();
							CloudClient.makeRequest("GET", "applications", params, writer);
							JSONObject res = new JSONObject(writer.toString());
							// If the request or parsing throws, appAdapter keeps its previous
							// value.
							appAdapter = new AppListAdapter(res);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Object result) 
					{
						super.onPostExecute(result);
						// With no adapter at all, an empty one is shown so the grid still
						// completes its refresh.
						if(appAdapter == null)
							appAdapter = new AppListAdapter();
						// More than one app uses AUTO_FIT columns. Zero or one uses a single
						// stretched column, so a lone app spans the width.
						if(appAdapter.getCount() > 1)
							grid.getRefreshableView().setNumColumns(GridView.AUTO_FIT);
						else
							grid.getRefreshableView().setNumColumns(1);
						grid.getRefreshableView().setAdapter(appAdapter);
						grid.onRefreshComplete();
					}
				};
				appTask.execute();
			}
		});
		inflater.getContext().getResources().getDisplayMetrics();
		grid.getRefreshableView().setVerticalSpacing(15 );
		grid.getRefreshableView().setHorizontalSpacing(15);
		grid.getRefreshableView().setGravity(Gravity.CENTER);
		grid.getRefreshableView().setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.getRefreshableView().setNumColumns(GridView.AUTO_FIT);
		ViewGroup.LayoutParams lp = grid.getRefreshableView().getLayoutParams();
		
		if(lp != null)
		{
			lp.width = ViewGroup.LayoutParams.FILL_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		
		grid.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			// isClicked ignores further taps while a config loads. Cancel, success, error or any
			// thrown error resets it.
			private boolean	isClicked = false;
			@Override
			public void onItemClick(AdapterView<?> parent, final View clickedView, int position, long rowId)
			{
				if(!isClicked)
				{
					try {
						isClicked = true;
						AlertHelper builder;
						
						if(dialog != null && !dialog.isShowing())
								dialog.dismiss();

						builder = new AlertHelper(clickedView.getContext());
						dialog = 
							builder
							.setTitle(R.string.loading)
							.enableAppViewerMode(true)
							.setMessage(R.string.fetchingappinfo)
							.createProgress();
						
						if(dialog != null)
						{
							dialog.setCancelable(true);
							dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									isClicked = false;
								}
							});
							dialog.show();
						}
						// The grid item at a position is the application id.
						int id = (Integer)parent.getItemAtPosition(position);
						// conf.xml is recreated empty on every tap. The writer opened below is
						// written and closed only when the config comes back with status "ok".
						File f = new File(Utils.getContext().getCacheDir().toString(), "conf.xml");
						if(f.exists())
						{
							f.delete();
						}
						f.createNewFile();
						
						CharArrayWriter writer = new CharArrayWriter();
						final FileWriter fw = new FileWriter(f);
						
						ArrayList<Pair<String, Object>> params = new ArrayList<Pair<String,Object>>();
						params.add(new Pair<String, Object>("appviewer", 1));
						// The config is requested with appviewer=1, and the result arrives in the
						// Delegate callbacks.
						CloudClient.get("applications/" + id + "/config",
								params , 
								writer, 
								new Delegate() {
							@Override
							public void onSuccess(String url, Object result) 
							{
								isClicked = false;
								JSONObject res;
					
					        	try {
        						 	res = new JSONObject(result.toString());
        						 	// A status other than "ok" shows the server's error text,
        						 	// clears the cart and stays on the list.
        						 	if(!res.getString("status").equals("ok"))
									{
						 				if(dialog.isShowing())
	        									dialog.hide();
										Activity activity = getActivity();
										Utils.clearCart();

										AlertHelper builder = new AlertHelper(activity);
										builder.setTitle(R.string.error)
										.enableAppViewerMode(true)
										.setCancelable(false)
										.setMessage(res.getString("error"))
										.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										
										Dialog dial = builder.create();
										
										if(dial != null)
											dial.show();
									}
        						 	else
        						 	{
        						 		
        						 		// The raw config text is saved to conf.xml before it is
        						 		// parsed.
        						 		fw.write(res.getString("config"));
        						 		fw.close();
	        					 		PaasApplication tmpApp = XMLHelper.parseConfig(res.getString("config"));

		        					 	// The stored data is flushed and replaced only when the
		        					 	// parsed application has at least one module. Otherwise
		        					 	// the earlier stored data stays, and an activity is still
		        					 	// started below.
		        					 	if(tmpApp != null && tmpApp.getModules() != null && tmpApp.getModules().size() > 0)
		        					 	{
		        					 		PaasApplication.flush();
		        					 		PaasModule.flush();
		        					 		ModuleParam.flush();

		        					 		ArrayList<PaasModule> tmpMods = tmpApp.getModules();
		        					 		ArrayList<ModuleParam> tmpParams = new ArrayList<ModuleParam>();
		        					 		// The application is persisted first for its id. Each
		        					 		// module takes that id, then its own persisted id is
		        					 		// set on its parameters. All parameters are saved
		        					 		// together at the end.
		        					 		int appid = PaasApplication.persist(tmpApp);
		        					 		int moduleId;
		        					 		for(PaasModule mod : tmpMods)
		        					 		{
		        					 			mod.setAppId(appid);
		        					 			moduleId = PaasModule.persist(mod);
		        					 			for(ModuleParam param : mod.getAllParams())
		        					 			{
		        					 				param.setModuleId(moduleId);
		        					 				tmpParams.add(param);
		        					 			}
		        					 		}
		        					 		ModuleParam.bulkPersist(tmpParams);
		        					 		// Reloading the stored application lets
		        					 		// getApplication() below see the new layout.
		        					 		BaseFragment.setApplication(PaasApplication.get());
		        					 	}	
		        					 	
		        					 	if(dialog.isShowing())
											dialog.hide();
										Activity activity = getActivity();
		                                 // The "tabbar" layout opens the tab activity and any
		                                 // other layout opens the menu activity, both with request
		                                 // code 0.
		                                 if (getApplication().getLayout().equals("tabbar"))
		                                 	activity.startActivityForResult(new Intent(activity, FragTabActivity.class), 0);
		                                 else
		                                	activity.startActivityForResult(new Intent(activity, FragMenuActivity.class), 0);
		                                				                                 
        						 	}
						 	}catch(Exception e)
						 	{
						 			// Any failure while parsing or storing the config shows the
						 			// generic config error.
						 			e.printStackTrace();
						 			if(dialog.isShowing())
   									dialog.hide();
									Activity activity = getActivity();
									Utils.clearCart();

									AlertHelper builder = new AlertHelper(activity);
									builder.setTitle(R.string.error)
									.enableAppViewerMode(true)
									.setCancelable(false)
									.setMessage(R.string.errorloadingappconfig)
									.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									
									Dialog dial = builder.create();
									
									if(dial != null)
										dial.show();	
						 	}
							}
							
							@Override
							public void onError(String url, Exception e)
							{
								// A failed request clears the cart and shows the same generic
								// error as a parse failure.
								e.printStackTrace();
								isClicked = false;
								if(dialog.isShowing())
									dialog.hide();
								Activity activity = getActivity();
								Utils.clearCart();

								AlertHelper builder = new AlertHelper(activity);
								builder.setTitle(R.string.error)
								.enableAppViewerMode(true)
								.setCancelable(false)
								.setMessage(R.string.errorloadingappconfig)
								.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								
								Dialog dial = builder.create();
								
								if(dial != null)
									dial.show();	
							}
						});
					}
					catch(Throwable e)
					{
						// Resetting the guard keeps a failed tap from blocking the grid.
						e.printStackTrace();
						isClicked  = false;
					}
				}
			}
		});
		
		return ret;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(appAdapter == null)
		{
			CharArrayWriter writer = new CharArrayWriter();

			// Only the first start without an adapter loads the list. The result comes back
			// through the Delegate.
			CloudClient.get("applications",null,writer, new Delegate() {
				@Override
				public void onSuccess(String url,Object result) {
					JSONObject res;
					try {
						res = new JSONObject(result.toString());
						appAdapter = new AppListAdapter(res);
						if(appAdapter.getCount() > 1)
							grid.getRefreshableView().setNumColumns(GridView.AUTO_FIT);
						else
							grid.getRefreshableView().setNumColumns(1);
						grid.getRefreshableView().setAdapter(appAdapter);
					} catch (JSONException e) {
						// A JSON failure leaves appAdapter as it was, so the next onStart tries
						// again if it is still null.
						e.printStackTrace();
					}
				}
				@Override
				public void onError(String url,Exception e) {
					// On a network error an empty adapter is kept, so later starts do not retry
					// until a pull refresh.
					appAdapter = new AppListAdapter();
					if(appAdapter.getCount() > 1)
						grid.getRefreshableView().setNumColumns(GridView.AUTO_FIT);
					else
						grid.getRefreshableView().setNumColumns(1);
					grid.getRefreshableView().setAdapter(appAdapter);
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		// The host activity is cast to AppListActivity to hide its action bar while the list
		// shows.
		super.onResume();
		((AppListActivity)getActivity()).showActionBar(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu would not run for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.applist, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId())
		{
		// This does the same as the logout button.
		case R.id.logout_menu_item:
			CloudClient.get("oauth/logout", null, null, null);
			getFragmentManager().popBackStack("appListFrag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;
		default : 
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
