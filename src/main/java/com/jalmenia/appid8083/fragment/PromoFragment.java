/*
 * Shows a promotions module as either a list of categories or a list of promotions, with a search
 * filter, loyalty gating and a details screen. On start, if the static promotion cache is empty,
 * it shows a progress dialog and runs GetDataTask, which fetches locations, categories and
 * promotions in that order and links each promotion to its location and category. Once that data
 * is cached, the task replaces this fragment with a new one that renders it. Tapping a category
 * opens a filtered list-mode instance, and tapping a promotion opens PromoDetailsFragment. When
 * the promotion needs a loyalty card and none is stored, a dialog leads to LoyaltyCardFragment
 * instead.
 */
package com.jalmenia.appid8083.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aramobile.lib.ActionBar;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.activities.FragMenuActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.entities.PaasApplication;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.entities.PromoCatItem;
import com.jalmenia.appid8083.entities.PromoItem;
import com.jalmenia.appid8083.entities.PromoLocItem;
import com.jalmenia.appid8083.ui.adapters.PromoCategoryAdapter;
import com.jalmenia.appid8083.ui.adapters.PromoListAdapter;
import com.jalmenia.appid8083.utils.AlertHelper;
import com.jalmenia.appid8083.utils.Pair;
import com.jalmenia.appid8083.utils.Utils;
import com.jalmenia.appid8083.utils.net.CloudClient;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoFragment extends BaseFragment {

	/**
	 * Static, so the cache is shared by every instance and kept for the process lifetime once
	 * GetDataTask fills it; onCreateView only reads it.
	 */
	private static ArrayList<PromoItem> promociones = null;
	/**
	 * Holds only the categories that at least one promotion uses, sorted by name, with the
	 * "others" entry appended last when needed.
	 */
	private static ArrayList<PromoCatItem> categoriasFinales = null;
	private static ArrayList<PromoLocItem> localizaciones = null;
	/**
	 * The promotions currently shown; onCreateView rebuilds it from promociones each time a
	 * list-mode view is created.
	 */
	private static ArrayList<PromoItem> promocionesDibujar = null;
		
	PromoCategoryAdapter categoryAdapter;
	PromoListAdapter listAdapter;
	private Dialog progressDialog;
	/**
	 * When true, the promotion list is shown even if several categories exist; category taps
	 * create instances with this set.
	 */
	private boolean isListPromo = false;
	/**
	 * -1 means no category filter; any other value is compared as text with each promotion's
	 * category id.
	 */
	private int idPromoFiltrar = -1;

	public PromoFragment() {
	}
	
	/**
	 * The list mode and filter belong to the instance, so its view shows the same list each time
	 * it is created again (e.g. on Back from a promo).
	 */
	public PromoFragment(boolean _isListPromo) {
		isListPromo = _isListPromo;
	}
	
	/**
	 * Used by the category click handler; the id of the "others" category is 0, which matches
	 * uncategorized promotions because their category id is stored as "0".
	 */
	public PromoFragment(boolean _isListPromo, int _idCatPromo) {
		isListPromo = _isListPromo;
		idPromoFiltrar  = _idCatPromo;
	}
	
	/**
	 * Static label of the first LoyaltyCard module, set in onCreateView and used in the loyalty
	 * dialog text and action bar title; it keeps its last value if no such module exists.
	 */
	static String LoyaltyName = "";
	@Override
	protected void init(PaasModule module) {
		super.init(module);
		// Read from the module's "menu_text" parameter; GetDataTask copies it into every parsed
		// promotion.
		module_name = module.getParam("menu_text").getValue();
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.v(tag, "RESUME PROMOS");
        // Redraws rows when returning to this fragment, e.g. on Back from a promotion's details.
        if (listAdapter != null)
        	listAdapter.notifyDataSetChanged();
	}
	private Context context;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			getActivity().getSupportFragmentManager();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		View ret = inflater.inflate(R.layout.frag_promo, null);
		ret.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
		// Kept so the click listener can open the "loyalty" SharedPreferences later.
		context = inflater.getContext();

		if (promociones != null) Log.e("Debug", "" + promociones.size()); else Log.e("Debug", "Promociones Null");

		// With no cached promotions the list stays empty; the search action below is still
		// installed, and onStart then starts the download.
		if (promociones != null && promociones.size() > 0) {

			final ListView listview = (ListView) ret.findViewById(R.id.listviewPromo);
			listview.setDividerHeight(0);

			// Categories are shown only when there are at least two; with one (e.g. every
			// promotion uncategorized, so only "others") the flat list is shown instead.
			if (categoriasFinales != null && categoriasFinales.size() > 1
					&& !isListPromo) {

				listview.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
				container.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));

				categoryAdapter = new PromoCategoryAdapter(ret.getContext(), categoriasFinales);
				listview.setAdapter(categoryAdapter);
				
				AdapterView.OnItemClickListener item = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
						FragmentTransaction ft = getActivity()
								.getSupportFragmentManager()
								.beginTransaction();

						PromoCatItem promoCat = (PromoCatItem) parent.getItemAtPosition(position);
						// The new instance is in list mode with the tapped category id, so its
						// onCreateView filters the cached promotions.
						PromoFragment newFrag = new PromoFragment(true, promoCat.getIdCat());
						
						// Back returns to the category list; executePendingTransactions runs the
						// commit at once instead of on a later loop pass.
						ft.addToBackStack(null);
						ft.replace(R.id.realtabcontent, newFrag, "frag_promo");
						ft.commit();
						getActivity().getSupportFragmentManager()
								.executePendingTransactions();
					}
				};
				listview.setOnItemClickListener(item);						
			
			}
			else
			{
				
                promocionesDibujar = new ArrayList<PromoItem>();
				
				// Por si viene filtrada de alguna categoria
				for (int i = 0; i <promociones.size(); i++)
				{
					PromoItem promo = promociones.get(i);
					if (promo.getCatId().equals(""+idPromoFiltrar) || idPromoFiltrar == -1)
						promocionesDibujar.add(promo);
				}
				
				listAdapter = new PromoListAdapter(ret.getContext(), promocionesDibujar);
				listview.setAdapter(listAdapter);
				listview.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
				container.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
				
				// Comprobamos si existe algún módulo de tarjeta de fidelización
				List<PaasModule> allMods = PaasModule.getAll();
				// Only the first module of type LoyaltyCard is used.
				for (PaasModule mod : allMods) {
					if (mod.getType().equalsIgnoreCase("LoyaltyCard")) {
						LoyaltyName = mod.getParam("menu_text").getValue();
						
						break;
					}
				}
				AdapterView.OnItemClickListener item = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
						// Guards against a position past the end of the shown list.
						if (promocionesDibujar != null && position < promocionesDibujar.size())
						{
							final PromoItem promocion = (PromoItem) parent.getItemAtPosition(position);
							final SharedPreferences prefs = context.getSharedPreferences(
										"loyalty", Context.MODE_PRIVATE);
							// The loyalty check applies only when a loyalty module index is set
							// and the promotion's flag is exactly "1"; every other case opens the
							// details directly.
							if (Utils.loyaltyModuleIndex > -1 && 
									promocion.getLoyaltyRequired() != null
									&& promocion.getLoyaltyRequired().equals("1")) {
								
									// A missing or empty "name" in the "loyalty" preferences means
									// the user has not filled the loyalty card yet.
									if (prefs == null || prefs.getString("name", "").equals("")) {
										Log.v(tag, "LOYALTY REQUIRED");
										AlertHelper builder = new AlertHelper(getActivity());
										builder.setTitle(R.string.tarjeta_fidelidad_title);
										builder.setMessage(Utils.getContext().getString(R.string.tarjeta_fidelidad_msg) + " \"" + LoyaltyName + "\" " + 
												Utils.getContext().getString(R.string.tarjeta_fidelidad_msg2));
										builder.setPositiveButton(Utils.getContext().getString(R.string.tarjeta_fidelidad_rellenar) + " " + LoyaltyName, new DialogInterface.OnClickListener() {
								            public void onClick(DialogInterface dialog, int id) {
								                // The dialog is closed before switching screens.
								                dialog.dismiss();
		
								                try {
		    										// Any failure in this navigation, such as a cast to
		    										// the wrong activity type, is caught and printed,
		    										// leaving the user on the current screen.
		    										if (getApplication().getLayout()
		    												.equals("tabbar")) {
		    											// Indices up to 4 map directly to a tab; for a
		    											// higher index, e.g. 6, tab 4 is selected and
		    											// LoyaltyCardFragment is pushed into its content
		    											// with the loyalty name as title.
		    											if (Utils.loyaltyModuleIndex <= 4)
		    											((FragTabActivity) getActivity()).getTabHost()
		    												.setCurrentTab(Utils.loyaltyModuleIndex);
		    											else
		    											{
		    												((FragTabActivity) getActivity()).getTabHost()
		    													.setCurrentTab(4);
		    												
		    												FragmentTransaction ft = getActivity()
		    														.getSupportFragmentManager()
		    														.beginTransaction();

		    												LoyaltyCardFragment newFrag = new LoyaltyCardFragment();
		    												ft.addToBackStack(null);
		    												ft.replace(
		    														R.id.realtabcontent,
		    														newFrag,
		    														"loyalty_fragment");
		    												ft.commit();
		    												getActivity()
		    														.getSupportFragmentManager()
		    														.executePendingTransactions();
		    												FragTabActivity a = ((FragTabActivity) getActivity());
		    												a.actionBar.setTitle(LoyaltyName);
		    											}
		    										} else {
		    											// In the menu layout the top back-stack entry is
		    											// popped first, so the loyalty card replaces that
		    											// entry instead of stacking on top of it. That entry may
		    											// hold this fragment, so the activity is taken first.
		                                                FragMenuActivity a = ((FragMenuActivity) getActivity());
		    											FragmentManager fm = a.getSupportFragmentManager();
		    	   				                        fm.beginTransaction();
		    	   				                        fm.popBackStackImmediate();
		    	   				                        
		                                                FragmentTransaction ft = a.getSupportFragmentManager().beginTransaction();
		    											LoyaltyCardFragment newFrag = new LoyaltyCardFragment();
		                                                ft.addToBackStack(null);
		                                                ft.replace(R.id.realtabcontent, newFrag, "loyalty_fragment");
		                                                ft.commit();
		                                                a.actionBar.setTitle(LoyaltyName);
		                                                a.getSupportFragmentManager().executePendingTransactions();
		    										}
		                                        } catch (Exception e) {
		    										e.printStackTrace();
		    									}

								            }
								        });
										// Cancelling only closes the dialog; the promotion is not
										// opened.
										builder.setNegativeButton(R.string.canjear_cancel, new DialogInterface.OnClickListener() {
								            public void onClick(DialogInterface dialog, int id) {
								                dialog.dismiss();
								            }
								        });
										Dialog dial = builder.create();
										// create() on the helper may return null, in which case
										// nothing is shown.
										if (dial != null)
											dial.show();
									} else {
										FragmentTransaction ft = getActivity()
												.getSupportFragmentManager()
												.beginTransaction();
		
										// The details fragment receives the promotion object
										// itself, so it needs no further lookup.
										PromoDetailsFragment newFrag = new PromoDetailsFragment(promocion);
										ft.addToBackStack(null);
										ft.replace(R.id.realtabcontent, newFrag, null);
										ft.commit();
										getActivity().getSupportFragmentManager()
												.executePendingTransactions();
									}
								}
							else
							{
								FragmentTransaction ft = getActivity()
										.getSupportFragmentManager()
										.beginTransaction();
	
								PromoDetailsFragment newFrag = new PromoDetailsFragment(promocion);
								ft.addToBackStack(null);
								ft.replace(R.id.realtabcontent, newFrag, null);
								ft.commit();
								getActivity().getSupportFragmentManager()
										.executePendingTransactions();
								}
						}
					}
				};
				listview.setOnItemClickListener(item);				
				
			}
		}

		// The search icon is tinted with the primary font color, and typed text goes to
		// filterTextWatcher.
		ArrayList<ActionBar.Action> actlist = new ArrayList<ActionBar.Action>();
        actlist.add(new ActionBar.SearchAction(
                new BitmapDrawable(Utils.getResources(), Utils.changeColor(
					BitmapFactory.decodeResource(
							Utils.getResources(), R.drawable.ico_search),
				 	Color.parseColor(getPriFontColor()))),
				 	Color.parseColor(getPriFontColor()), 
				 	filterTextWatcher));
        setActions(actlist);

        return ret;
	}


	static String tag = "PROMOS";
	/**
	 * Forwards each text change to the category adapter if this instance has one, otherwise to the
	 * promotion adapter; the matching logic lives in those adapters.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (categoryAdapter != null)
			categoryAdapter.getFilter().filter(s);
			else if (listAdapter != null)
				listAdapter.getFilter().filter(s);
		}

	};

	private class StableArrayAdapter extends ArrayAdapter<String> {

		HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

		public StableArrayAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			for (int i = 0; i < objects.size(); ++i) {
				mIdMap.put(objects.get(i), i);
			}
		}

		@Override
		public long getItemId(int position) {
			String item = getItem(position);
			return mIdMap.get(item);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}
		
	@Override
	public void onStart() {
		super.onStart();
		try {
			// Downloads only when the static cache is null or empty, so after one successful load,
			// later instances render from memory without a request.
			if (promociones == null || promociones.size() == 0) {
				try {
					// The progress dialog is created once per instance and reused; a failure to
					// build or show it does not stop the download.
					if (progressDialog == null)
						progressDialog = new AlertHelper(getActivity())
								.setCancelable(false)
								.setTitle(R.string.new_loading)
								.setMessage(R.string.pleasewait)
								.createProgress();
					if (progressDialog != null && !progressDialog.isShowing())
						progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				new GetDataTask().execute(true);
	
			} else {
				// With cached data, this makes sure the shown list is never null or empty while
				// promotions exist.
				if (promocionesDibujar == null || promocionesDibujar.size() == 0)
					promocionesDibujar = promociones;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String module_id = "", module_name = "";
	/**
	 * Sent as the module id in all three requests and stored in every promotion.
	 */
	int promoModuleId = 50;
	/**
	 * Runs the three loads one after the other on a background thread. Locations must come first
	 * and categories second, because each parsed promotion is linked to already-parsed location
	 * and category objects by id.
	 */
	private class GetDataTask extends AsyncTask<Object, Object, Object> {

		public GetDataTask() {
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// The fragment is rebuilt only while it is on screen and promos were loaded (else the
			// new instance would download again). It reads the static lists this task has just
			// filled and shows either the categories or the promos.
			if (!isAdded() || promociones == null || promociones.size() == 0)
				return;
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager()
					.beginTransaction();

			PromoFragment newFrag = new PromoFragment(false);
			// The loading instance stays on the back stack beneath the rendered one; if its view
			// is created again it finds the cache filled and renders it directly.
			ft.addToBackStack(null);
			ft.replace(R.id.realtabcontent, newFrag, "frag_cat_promo");
			ft.commit();
			getActivity().getSupportFragmentManager()
					.executePendingTransactions();
			
		}

		protected Object doInBackground(Object... params) {
			JSONObject jsonlist = null;

			Log.v(tag, "Parsing Promos...");
			
			// Primero carga las localizaciones
			JSONObject jsonListLocalizaciones = (JSONObject) loadDataLoc();
			
			if (jsonListLocalizaciones != null) {
				try {
					JSONArray items = null;
					// A missing "contents" key throws JSONException, which the catches below
					// absorb, so promotions are still loaded without locations.
					items = jsonListLocalizaciones.getJSONArray("contents");
					
					if (items != null && items.length() > 0) {
						// The location list is replaced only when the response has items.
						localizaciones = new ArrayList<PromoLocItem>();
	
						PromoLocItem localizacion = null;
						
						for (int i = 0; i < items.length(); i++) {
							try {
								// Each item has an "id" and a "fields" array of name/value pairs;
								// pairs with an empty name or value, and unknown names, are
								// ignored, and a failing pair is skipped alone.
								localizacion = new PromoLocItem();
								JSONObject obj = items.getJSONObject(i);
								String idLoc = obj.getString("id");
								localizacion.setIdLoc(idLoc);
								JSONArray fields = obj.getJSONArray("fields");
								for (int j = 0; j < fields.length(); j++) {
									try {
	
										JSONObject field = fields.getJSONObject(j);
										String name = field.getString("name");
										String value = field.getString("value");
	
										if (name != null && value != null && !name.equals("") && !value.equals("")) {
											if (name.equals("title"))
												localizacion.setTitle(value);
											else if (name.equals("address"))
												localizacion.setAddress(value);
											else if (name.equals("city"))
												localizacion.setCity(value);
											else if (name.equals("postal_code"))
												localizacion.setCp(value);
											else if (name.equals("country"))
												localizacion.setCountry(value);
											else if (name.equals("location"))
											{
												localizacion.setLocation(value);
												
												// Example: "40.4,-3.7" gives latitude 40.4 and
												// longitude -3.7; a value that does not parse leaves
												// the coordinates unset but keeps the raw location
												// text.
												if (value.indexOf(",") != -1) {
													String[] coords = value.split(",");
													try {
														localizacion.setLatitud(Double.parseDouble(coords[0]));
														localizacion.setLongitud(Double.parseDouble(coords[1]));
													} catch (NumberFormatException e2) {
													}
												}
											}
											else if (name.equals("informations"))
												localizacion.setInformation(value);
											else if (name.equals("email"))
												localizacion.setEmail(value);
											else if (name.equals("tel"))
												localizacion.setTel(value);
										}
	
									} catch (Exception e1) {
									}
								}
								// An item that fails earlier, e.g. with no "id", is skipped by the
								// catch below and not added.
								localizaciones.add(localizacion);
							} catch (Exception e) {
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			JSONObject jsonListCategorias = (JSONObject) loadDataCategorias();
			ArrayList<PromoCatItem> categorias = null;		
			
			// Cargamos las categorias de promociones si existe
			if (jsonListCategorias != null) {
				try {
					JSONArray items = null;
					// Categories come from "result"; categorias keeps every parsed one for lookup,
					// while categoriasFinales starts empty and is filled only as promotions
					// reference them.
					items = jsonListCategorias.getJSONArray("result");
					
					if (items != null && items.length() > 0) {
						// Both lists are created only when the response has items; otherwise
						// categoriasFinales keeps whatever it held before.
						categorias = new ArrayList<PromoCatItem>();
						categoriasFinales = new ArrayList<PromoCatItem>();
	
						PromoCatItem catPromo = null;			
						for (int i = 0; i < items.length(); i++) {
							try {
								catPromo = new PromoCatItem();
								JSONObject obj = items.getJSONObject(i);
								
								// A missing or non-numeric id throws, and the catch skips only
								// that category.
								int idCat = obj.getInt("id");
								catPromo.setIdCat(idCat);
								String nameCat = obj.getString("name");
								catPromo.setNameCat(nameCat);
								
								categorias.add(catPromo);
								
							} catch (Exception e1) {
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			

			jsonlist = (JSONObject) loadDataPromos();

			PromoItem promocion = null;
			PromoLocItem localizacion = null;
			List<String> promoCatIdsAnyadidos = new ArrayList<String>();
					
			if (jsonlist != null) {
				try {
					JSONArray items = null;
					items = jsonlist.getJSONArray("result");

					if (items != null && items.length() > 0) {
						// The promotion cache is replaced only when the response has items, so an
						// empty response leaves any earlier list in place.
						promociones = new ArrayList<PromoItem>();
						boolean isOtherExist = false;

						for (int i = 0; i < items.length(); i++) {
							try {
								 promocion = new PromoItem();
								 
								 JSONObject obj = items.getJSONObject(i);
								 promocion.setId(obj.getInt("id"));
								 promocion.setAppId(obj.getInt("pri_application_id"));
								 promocion.setModuloId(obj.getInt("pri_module_id"));
								 
								 // Categoria a la que pertenece la promoción
								 String catId = obj.getString("promos_category_id");
								 promocion.setCatId(catId); 
								 
								 // An id of "0" or empty marks the promotion as uncategorized; it
								 // is stored as "0" and flags that the "others" category is
								 // needed.
								 if (catId == null || catId.equals("0") || catId.equals("")) {
									 isOtherExist = true;
									 promocion.setCatId("0");
								 }
								 else
								 {									 
									 // Si la promo está bien clasificada le damos el nombre de la categoria y la añadimos el Array Final
									 if (categorias != null && categorias.size() > 0)
									 {
										 // The text id is compared with the integer id as text,
										 // e.g. "12" matches 12. A promotion whose id matches no
										 // category keeps the raw id, gets no category name and
										 // adds no category entry.
										 for (int j = 0; j < categorias.size(); j++)
										 {
											 PromoCatItem catItem = categorias.get(j);
											 
											 if (promocion.getCatId().equals(""+catItem.getIdCat()))
											 {
												 promocion.setCatName(catItem.getNameCat());
												 
												 // Sólo añadimos categorias con un promoción añadida
												 if (promoCatIdsAnyadidos.contains(promocion.getCatId())==false)
												 {
													 categoriasFinales.add(catItem);
													 promoCatIdsAnyadidos.add(promocion.getCatId());
												 }
											 }
										 }
									 }
								 }
								 
								 // Localización de la promo
								 if (obj.getString("location_id") != null && !obj.getString("location_id").equals(""))
								 {
									 promocion.setLocId(obj.getString("location_id"));
									 
									 if (localizaciones != null && localizaciones.size() > 0)
									 {
										 for (int j = 0; j < localizaciones.size(); j++)
										 {
											 localizacion = localizaciones.get(j);
											 
											 if (localizacion.getIdLoc().equals(obj.getString("location_id")))
												 promocion.setLocalizacion(localizacion);
											 
										 }
									 }
								 }
								 
								 // org.json's getString turns a JSON null into the text "null",
								 // which is replaced by an empty string here and for button,
								 // label, brand and message.
								 String nombre = obj.getString("name");
								 if (nombre == null || nombre.equals("null")) nombre = "";
								 promocion.setName(nombre);
								 promocion.setValidity(obj.getString("validity"));
								 
								 String button = obj.getString("button");
								 if (button == null || button.equals("null")) button = "";
								 promocion.setButton(button);
								 promocion.setId(obj.getInt("id"));								 
								 promocion.setModule_id("" +promoModuleId);								 
								 promocion.setModule_name(module_name);
								 
								 String label = obj.getString("label");
								 if (label == null || label.equals("null")) label = "";
								 promocion.setLabel(label);
								 promocion.setDescription(obj.getString("description"));
								 
								 promocion.setLoyaltyRequired(obj.getString("is_loyalty_required"));
								 promocion.setActive(obj.getString("is_active"));
								 promocion.setCreated(obj.getString("created_on"));
								 promocion.setModified(obj.getString("modified_on"));
								 
								 if (obj.getString("image") != null && !obj.getString("image").equals(""))
									 promocion.setImage(obj.getString("image"));
								 
								 String brand = obj.getString("brand");
								 if (brand == null || brand.equals("null")) brand = "";
								 promocion.setBrand(brand);
								 
								 String message = obj.getString("message");
								 if (message == null || message.equals("null")) message = "";
								 promocion.setMessage(message);
								 
								 // The barcode image is stored only together with a non-empty
								 // barcode.
								 if (obj.getString("barcode") != null && !obj.getString("barcode").equals("")) {
									 promocion.setBarcode(obj.getString("barcode"));
									 promocion.setBarcodeBitmap(obj.getString("barcode_img"));
								 }
								 promocion.setDeleted(obj.getString("is_deleted"));
								 promocion.setOrder(obj.getString("order_position"));
								 
								 // A missing required key makes getString or getInt throw, and the
								 // catch below skips just that promotion.
								 promociones.add(promocion);
								
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						
						if (categoriasFinales != null)
						{
							// Sorted case-insensitively by name, e.g. "bebidas" and "Alimentos"
							// become "Alimentos", "bebidas"; "others" is added after sorting, so
							// it always ends the list.
							Collections.sort(categoriasFinales, new Comparator<PromoCatItem>()
							{
							    @Override
							    public int compare(PromoCatItem cat1, PromoCatItem cat2)
							    {
							        
								    	return cat1.getNameCat().compareToIgnoreCase(
								    		 cat2.getNameCat());
							    }
							});
							
							// Si hay alguna promo no clasificada la categoria se llama otros
							if (isOtherExist)
							{
								PromoCatItem catOthers = new PromoCatItem();
								catOthers.setIdCat(0);
								catOthers.setNameCat(Utils.getContext().getString(R.string.others));
								categoriasFinales.add(catOthers);
							}							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Closed once all three loads have finished, whether or not they succeeded.
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// onPostExecute does not use this value; it checks the static promotion list instead.
			return jsonlist;
		}

	}
	
    /**
     * Fetches all promotion categories and sends the module id as "module_id", while the other two
     * loads use "pri_module_id". The response text is collected in the CharArrayWriter and parsed;
     * any failure, including a missing token or invalid JSON, is printed and yields null.
     */
    private Object loadDataCategorias() {
    	int APPID = PaasApplication.get().getId();
		ArrayList<Pair<String, Object>> params = new ArrayList<Pair<String, Object>>();
		params.add(new Pair<String, Object>("format", "json"));
		params.add(new Pair<String, Object>("pri_application_id", APPID));
		params.add(new Pair<String, Object>("module_id", promoModuleId));

		CharArrayWriter result = new CharArrayWriter();
		JSONObject resu = null;

		try {
			params.add(new Pair<String, Object>("access_token", CloudClient
					.getAccessToken()));

			CloudClient.makeRequest("GET", "promocat/all_promos_cat", params, result);

			resu = new JSONObject(result.toString());
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resu;	}
    
    private Object loadDataLoc() {
    	int APPID = PaasApplication.get().getId();
		ArrayList<Pair<String, Object>> params = new ArrayList<Pair<String, Object>>();
		params.add(new Pair<String, Object>("format", "json"));
		params.add(new Pair<String, Object>("pri_application_id", APPID));
		params.add(new Pair<String, Object>("pri_module_id", promoModuleId));

		CharArrayWriter result = new CharArrayWriter();
		JSONObject resu = null;
		PaasModule locModule = null;
		try {
	        List<PaasModule> mods = PaasModule.getAll();
	        for (PaasModule mod : mods) {
				if (mod.getType().equalsIgnoreCase("locator")) {
					locModule = mod;
					break;
				}
			}
	        
			if (locModule != null) {
				
				int id = Integer.parseInt(locModule.getParam("source").getValue().replace("@playlist/", ""));
				
				params.add(new Pair<String, Object>("access_token", CloudClient
						.getAccessToken()));
	
				CloudClient.makeRequest("GET", "playlists/"+id+"/contents?level=1", params, result);
	
				resu = new JSONObject(result.toString());
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resu;
	}
    
    /**
     * Fetches the active promotions with the same parameters and error handling as the other
     * loads; any failure yields null, so GetDataTask parses no promotions.
     */
    private Object loadDataPromos() {
    	int APPID = PaasApplication.get().getId();
		ArrayList<Pair<String, Object>> params = new ArrayList<Pair<String, Object>>();
		params.add(new Pair<String, Object>("format", "json"));
		params.add(new Pair<String, Object>("pri_application_id", APPID));
		params.add(new Pair<String, Object>("pri_module_id", promoModuleId));

		CharArrayWriter result = new CharArrayWriter();
		JSONObject resu = null;

		try {
			params.add(new Pair<String, Object>("access_token", CloudClient
					.getAccessToken()));

			CloudClient.makeRequest("GET", "promoinfo/all_promos_active", params, result);

			resu = new JSONObject(result.toString());
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resu;
	}
}
