/*
 * Lists the modules that overflow the tab bar and opens the fragment of whichever one is tapped.
 * init sorts all modules by order, keeps those that can produce a fragment and drops the first
 * four. onCreateView shows what remains through a TabBarAdapter.
 */
package com.jalmenia.appid8083.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.ui.adapters.TabBarAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MoreFragment extends BaseFragment {
	private ArrayList<PaasModule> modules;
	
	protected void init(PaasModule module) {
		super.init(module);
		ArrayList<PaasModule> tmp = PaasModule.getAll();
		ArrayList<PaasModule> eligible = new ArrayList<PaasModule>();
		this.modules = new ArrayList<PaasModule>();
		if (tmp!=null){
			// Ascending order: a module with order 2 comes before one with order 5.
			Collections.sort(tmp, new Comparator<PaasModule>() {
			    @Override
			    public int compare(PaasModule lhs, PaasModule rhs) {   
			        return lhs.getOrder()-rhs.getOrder();
			    }
			});
			for (PaasModule mod:tmp)
			{
				// Eligible means not the splash screen, at least one parameter, and
				// BaseFragment.newInstance returns a fragment for it.
				if (!mod.getType().equalsIgnoreCase("splashscreen") && mod.getAllParams().size() > 0 && BaseFragment.newInstance(mod)!= null)
					eligible.add(mod);
			}
			// Keeps eligible entries from index 4 on: with seven eligible modules, indexes 4 to 6
			// become three rows. With fewer than four, subList throws IndexOutOfBoundsException.
			this.modules.addAll(eligible.subList(4,eligible.size()));
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup ret = (ViewGroup) inflater.inflate(R.layout.frag_more, null);
		ret.setBackgroundColor(Color.parseColor(getPriBgColor()));
		ListView listView = (ListView) ret.findViewById(R.id.more_list);
		listView.setBackgroundColor(Color.parseColor(getPriBgColor()));
		TabBarAdapter adapter = new TabBarAdapter(modules);
		adapter.setTextColor(getPriFontColor());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,	int position, long id) 
			{
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// The row position indexes straight into modules, so the list order must match
				// what the adapter shows.
				BaseFragment newFrag = BaseFragment.newInstance(modules.get(position));
	            ft.replace(R.id.realtabcontent, newFrag, "webDetailsFragment");
	            ft.addToBackStack(null);
	            ft.commit();
	            try {
					// Runs the replace at once; the back-stack entry lets Back return to this
					// list.
					getFragmentManager().executePendingTransactions();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return ret;
	}

	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
