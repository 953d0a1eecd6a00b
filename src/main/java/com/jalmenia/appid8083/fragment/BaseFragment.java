/*
 * Base fragment for the app's modules. A static factory picks the concrete subclass by reflection
 * from a module's type, and init stores the module and loads the shared application if it is
 * missing. The module is written to the instance-state bundle and read back in onCreate, so it
 * survives recreation. Static colour getters fall back to fixed hex colours until an application
 * is set, and onResume copies the module's menu text into any host action bar title.
 */
package com.jalmenia.appid8083.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.aramobile.lib.ActionBar;
import com.jalmenia.appid8083.activities.FragMenuActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.entities.PaasApplication;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.utils.Utils;

import java.util.List;

public class BaseFragment extends Fragment {
	private List<ActionBar.Action> mActions;
	private List<ActionBar.ActionButton> mActionsButton;
	/**
	 * Shared by every fragment; filled on the first init if still null or by setApplication, and
	 * read by the colour getters.
	 */
	private static PaasApplication application;
	

	public static String getPriBgColor(){
		return (application ==null)?"#ffffff": application.getPriBgColor();
	}
	
	public static String getPriFontColor(){
		return (application ==null)?"#fe17a3": application.getPriFontColor();
	}
	
	public static String getSecFontColor(){
		return (application ==null)?"#666666": application.getSecFontColor();
	}
	
	public static String getSecBgColor(){
		return (application ==null)?"#cccccc": application.getSecBgColor();
	}
	
	
	
	protected PaasModule module;
	
	public PaasModule getModule(){
		return module;
	}
	
	

	/**
	 * Returns null unless the module's is_active value is the string "1", or when lookup or
	 * instantiation fails (the exception is only printed); the subclass needs a no-argument
	 * constructor.
	 */
	public static BaseFragment newInstance(PaasModule module) {
		BaseFragment ret = null;
		if(module !=null && module.getParam("is_active") != null && "1".equals(module.getParam("is_active").getValue())){
		// The fragment class is resolved by naming convention: <package>.fragment.<Type>Fragment
		String classname = Utils.getContext().getPackageName() +".fragment." + module.getType() + "Fragment";
		try {
			@SuppressWarnings("rawtypes")
			Class theClass = Class.forName(classname);
			ret =(BaseFragment) theClass.newInstance();
			ret.init(module);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		}

		return ret;
	}

	protected void init(PaasModule module) {
		this.module = module;
		if(application ==null)
			application = PaasApplication.get();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the key onCreate reads back, so the module outlives recreation.
		outState.putSerializable("module", module);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both host action bars are static and checked independently, so any non-null one gets
		// menu_text as its title.
		if(FragTabActivity.actionBar!=null && module !=null && module.getParam("menu_text")!=null)
		{
			
		FragTabActivity.actionBar.setTitle(module.getParam("menu_text").getValue().toString());
		}
		
		if(FragMenuActivity.actionBar !=null && module !=null && module.getParam("menu_text")!=null)
		{
			
		FragMenuActivity.actionBar.setTitle(module.getParam("menu_text").getValue().toString());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = (savedInstanceState != null) ? savedInstanceState
				: getArguments();

		// A module set by init first wins; otherwise saved state beats the arguments bundle, and
		// with neither the module stays null.
		if (module == null) {
			module = (PaasModule) ((b != null) ? b.getSerializable("module")
					: null);
		}
	}
	
	public static PaasApplication getApplication(){
		return application;
	}
	

	public static void setApplication(PaasApplication application) {
		BaseFragment.application = application;
	}

	public List<ActionBar.Action> getActions() {
		return mActions;
	}

	public void setActions(List<ActionBar.Action> actions) {
		this.mActions = actions;
	}
	
	public void setActionsButton(List<ActionBar.ActionButton> actions) {
		this.mActionsButton = actions;
	}
	
	public List<ActionBar.ActionButton> getActionsButton() {
		return mActionsButton;
	}

}
