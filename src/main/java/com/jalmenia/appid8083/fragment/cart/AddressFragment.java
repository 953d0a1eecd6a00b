/*
 * Collects a shipping address and saves it to the activity's private preferences, along with the
 * shipping cost, free-shipping threshold and tax taken from the chosen country and division.
 * onResume refills the text fields from saved values and rebuilds the country spinner from
 * Utils.cartCountries, with a placeholder at position 0, then reselects the saved ISO code.
 * Choosing a country rebuilds the city spinner from that country's divisions, and preselectCity
 * restores the saved city by name. The accept action writes every value, commits, and pops the
 * back stack. When no country list exists, free-text country and city fields replace the spinners.
 */
package com.jalmenia.appid8083.fragment.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.aramobile.lib.ActionBar;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.CartCountry;
import com.jalmenia.appid8083.entities.CartDivision;
import com.jalmenia.appid8083.entities.SimpleObject;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;

public class AddressFragment extends BaseFragment {

    String tag = "AddressFragment";
    EditText fAddressName;
    EditText fAddressline1;
    EditText fAddressline2;
    EditText fAddresspostal;
    EditText fAddresscountry;
    EditText fAddresscity;
    EditText fAddresslocal;

    Spinner cartCountry;
    Spinner cartCity;

    /**
     * Country list searched by the country listener; onResume replaces it with
     * Utils.cartCountries, so a list given to loadData lasts only until the next resume.
     */
    ArrayList<CartCountry> aCountries;
    private ArrayAdapter<Object> mCartCountryAdapter;
    private ArrayAdapter<Object> mCartCityAdapter;

    /**
     * Null until a real country is picked; the accept action falls back to free-text values and
     * zero costs while it is null.
     */
    CartCountry selectedCountry;
    /**
     * Set either by the city listener or by preselectCity; when non-null, its zone values override
     * the country's on save.
     */
    CartDivision selectedDivision;

    static AddressFragment newInstance(){
        return new AddressFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret =  inflater.inflate(R.layout.frag_address_info, null);
        ret.setBackgroundColor(Color.parseColor(getPriBgColor()));

        fAddressName = (EditText) ret.findViewById(R.id.fAddressName);
        fAddressline1 = (EditText) ret.findViewById(R.id.fAddressline1);
        fAddressline2 = (EditText) ret.findViewById(R.id.fAddressline2);
        fAddresspostal = (EditText) ret.findViewById(R.id.fAddresspostal);
        fAddresscountry = (EditText) ret.findViewById(R.id.fAddresscountry);
        fAddresscity = (EditText) ret.findViewById(R.id.fAddresscity);
        fAddresslocal = (EditText) ret.findViewById(R.id.fAddresslocal);


        cartCountry = (Spinner) ret.findViewById(R.id.cart_country);
        cartCity = (Spinner) ret.findViewById(R.id.cart_city);


        // Both adapters start empty and are filled later: countries in onResume, cities in the
        // country listener.
        mCartCountryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        mCartCountryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cartCountry.setAdapter(mCartCountryAdapter);

        mCartCityAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        mCartCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cartCity.setAdapter(mCartCityAdapter);

        cartCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // The item's key is an ISO code, or "EMPTY" for the placeholder; only a real key
                // is looked up in aCountries.
                SimpleObject so = (SimpleObject) cartCountry.getSelectedItem();
                selectedCountry = null;

                if (!so.getKey().equals("EMPTY")){
                    for (int i = 0; i < aCountries.size(); i++){
                        CartCountry tmpCountry = aCountries.get(i);
                        if (tmpCountry.getIso2().equals(so.getKey())) {
                            selectedCountry = tmpCountry;
                            break;
                        }
                    }

                    // The city spinner appears only with more than one division. With exactly one,
                    // the free-text city field shows, although the adapter below still gets the
                    // placeholder plus that division.
                    if (selectedCountry != null && selectedCountry.getDivisions() != null && selectedCountry.getDivisions().size()>1){
                        cartCity.setVisibility(View.VISIBLE);
                        fAddresscity.setVisibility(View.GONE);
                    }else{
                        cartCity.setVisibility(View.GONE);
                        fAddresscity.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    // With the placeholder chosen, fAddresscity keeps whatever visibility onResume
                    // or an earlier selection gave it.
                    cartCity.setVisibility(View.GONE);
                }



                // A fresh adapter drops the previous country's divisions. The placeholder is added
                // first, so division x sits at spinner position x + 1, which preselectCity relies
                // on.
                mCartCityAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
                mCartCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cartCity.setAdapter(mCartCityAdapter);

                if (selectedCountry!=null){
                    SimpleObject emptyObject = new SimpleObject("EMPTY",getResources().getString(R.string.cart_seleccionar));
                    mCartCityAdapter.add(emptyObject);
                    if (selectedCountry.getDivisions()!=null && selectedCountry.getDivisions().size()>0){
                        for (int x=0; x < selectedCountry.getDivisions().size(); x++){
                            CartDivision division = selectedCountry.getDivisions().get(x);
                            SimpleObject soDivision = new SimpleObject(division.getIdDivision(),division.getDivision());
                            mCartCityAdapter.add(soDivision);
                        }
                        // Runs after every division is added, so the position it selects already
                        // exists in the adapter.
                        preselectCity(selectedCountry);
                    }
                    mCartCityAdapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        cartCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // The placeholder leaves selectedDivision null; otherwise the selected country's
                // divisions are scanned for one whose name matches the item's display value.
                SimpleObject so = (SimpleObject) cartCity.getSelectedItem();
                selectedDivision = null;
                if (!so.getKey().equals("EMPTY")){
                    for (int i = 0; i < selectedCountry.getDivisions().size(); i++){
                        CartDivision tmpdivision = selectedCountry.getDivisions().get(i);
                        if (tmpdivision.getDivision() ==  so.getStringValue()) {
                            selectedDivision = tmpdivision;
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        fAddressName.setHint(R.string.fusername);
        fAddressline1.setHint(R.string.fAddressline1);
        fAddressline2.setHint(R.string.fAddressline2);
        fAddresspostal.setHint(R.string.fAddresspostal);
        fAddresscountry.setHint(R.string.fAddresscountry);
        fAddresscity.setHint(R.string.fAddresscity);
        fAddresslocal.setHint(R.string.fAddresslocal);

        ArrayList<ActionBar.ActionButton> actions = new ArrayList<>();
        actions.add(new ActionBar.ActionButton() {
            @Override
            public String getText() {
                return getResources().getString(R.string.accept);
            }

            @Override
            public int getColor() {
                return 0;
            }

            @Override
            public int getTextColor() {
                return Color.parseColor(getSecBgColor());
            }

            @Override
            public Drawable getDrawable() {
                GradientDrawable editBg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.parseColor(getPriFontColor()),Color.parseColor(getPriFontColor())});
                editBg.setCornerRadius(15f);
                return editBg;
            }

            @Override
            public void performAction(View view) {
                // Same preferences file that onResume and preselectCity read, and that
                // UserFragment writes its user_* keys to.
                SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                editor.putString("fAddressName", fAddressName.getText().toString());
                editor.putString("fAddressline1", fAddressline1.getText().toString());
                editor.putString("fAddressline2", fAddressline2.getText().toString());
                editor.putString("fAddresspostal", fAddresspostal.getText().toString());
                editor.putString("fAddresslocal", fAddresslocal.getText().toString());

                // Defaults apply when nothing is chosen. Country values are set first, and any
                // non-null division value then overrides them. For example, a country cost of 5
                // with a zone cost of 8 saves 8; a null zone cost keeps 5.
                float gastoEnvio = 0;
                float gastosGratisDesde = 0;
                int iva=0;
                String iso = "";
                String countryName = "";
                String cityName = "";

                if ((selectedCountry!=null) && (selectedCountry.getIso2()!=null)){
                    iso = selectedCountry.getIso2();
                }

                if ((selectedCountry!=null) && (selectedCountry.getShort_name()!=null)){
                    countryName = selectedCountry.getShort_name();
                }

                if ((selectedCountry!=null) && (selectedCountry.getGasto_envio()!=null)){
                    gastoEnvio = selectedCountry.getGasto_envio();
                }

                if ((selectedCountry!=null) && (selectedCountry.getGastos_free()!=null)){
                    gastosGratisDesde = selectedCountry.getGastos_free();
                }

                if ((selectedCountry!=null) && (selectedCountry.getIva()!=null)){
                    iva = selectedCountry.getIva();
                }

                if ((selectedDivision!=null) && (selectedDivision.getGasto_zona()!=null)){
                    gastoEnvio = selectedDivision.getGasto_zona();
                }

                if ((selectedDivision!=null) && (selectedDivision.getGasto_zona_free()!=null)){
                    gastosGratisDesde = selectedDivision.getGasto_zona_free();
                }

                if ((selectedDivision!=null) && (selectedDivision.getIva_zona()!=null)){
                    iva = selectedDivision.getIva_zona();
                }

                if ((selectedDivision!=null) && (selectedDivision.getDivision()!=null)){
                    cityName = selectedDivision.getDivision();
                }

                // Without a chosen country, the ISO is saved empty and the country name comes from
                // the free-text field.
                if (selectedCountry != null){
                    editor.putString("fiso", iso);
                    editor.putString("fcountry_name", countryName);
                }
                else{
                    editor.putString("fiso", "");
                    editor.putString("fcountry_name", fAddresscountry.getText().toString());
                }

                // The division is saved only while the city text field is hidden, and both city
                // keys receive the division name. If the text field is hidden and no division is
                // chosen, neither key is written, so the previous values remain.
                if (selectedDivision != null && fAddresscity.getVisibility()==View.GONE){
                    editor.putString("fid_division", cityName);
                    editor.putString("fcity_name", cityName);
                    Log.e(tag, "save city: "+ cityName +"-"+ selectedDivision.getIdDivision() );
                }else if (fAddresscity.getVisibility() == View.VISIBLE){
                    editor.putString("fid_division", fAddresscity.getText().toString());
                    editor.putString("fcity_name", fAddresscity.getText().toString());
                }


                // The key spelled fgasto_gtatis_desde must match whatever reads the threshold
                // back.
                editor.putFloat("fgasto_envio", gastoEnvio);
                editor.putFloat("fgasto_gtatis_desde", gastosGratisDesde);
                editor.putInt("fgasto_iva", iva);
                // commit writes synchronously, so the values are stored before the previous screen
                // resumes and reads them.
                editor.commit();


                getFragmentManager().popBackStack();
            }
        });

        setActionsButton(actions);
        return ret;
    }

    /**
     * Restores the city only when the saved ISO equals this country's ISO, matching divisions by
     * saved name. Index i maps to spinner position i + 1 because of the placeholder, and
     * selectedDivision is set directly as well as through the spinner.
     */
    public void preselectCity(CartCountry selectedCountry){
        Log.v(tag, "preselectCity");

        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        String savedIsoCountry = sharedPref.getString("fiso","");
        String savedCityName = sharedPref.getString("fcity_name","");


        Log.v(tag, "CIty: "+savedCityName);

        if (selectedCountry!=null && selectedCountry.getDivisions()!=null && selectedCountry.getDivisions().size() > 0){
            if (savedIsoCountry.equals(selectedCountry.getIso2())){
                Log.v(tag, "Country found");
                Log.v(tag, "Divisions "+ selectedCountry.getDivisions().size());

                for (int i=0; i < selectedCountry.getDivisions().size(); i++ ){
                    CartDivision division = selectedCountry.getDivisions().get(i);

                    Log.v(tag, "compare "+division.getDivision() + " - "+ savedCityName );
                    if (division.getDivision().equals(savedCityName)){
                        int idDivisionLoaded = i +1;
                        this.selectedDivision = division;
                        cartCity.setSelection(idDivisionLoaded);
                        Log.e(tag, "load city: "+this.selectedDivision.getDivision()+"-"+this.selectedDivision.getIdDivision());
                        break;
                    }
                }
                mCartCityAdapter.notifyDataSetChanged();
            }
        }
    }

    public void loadData(ArrayList<CartCountry> countries){
        this.aCountries = countries;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hidden on every resume; the country listener shows it again when the chosen country has
        // several divisions.
        cartCity.setVisibility(View.GONE);
        // Spinner mode needs a non-empty country list; otherwise both free-text fields take over.
        if (Utils.cartCountries!=null && Utils.cartCountries.size()>0){
            cartCountry.setVisibility(View.VISIBLE);
            fAddresscountry.setVisibility(View.GONE);
            fAddresscity.setVisibility(View.GONE);


        }else{
            cartCountry.setVisibility(View.GONE);
            fAddresscountry.setVisibility(View.VISIBLE);
            fAddresscity.setVisibility(View.VISIBLE);
        }


        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        String fuser_name = sharedPref.getString("user_name","");
        String fuser_mail = sharedPref.getString("user_mail","");
        String fuser_phone = sharedPref.getString("user_phone","");

        SharedPreferences prefs = getActivity().getSharedPreferences("loyalty", Context.MODE_PRIVATE);
        String ly_name = prefs.getString("name","");
        String ly_surname = prefs.getString("surname","");
        String ly_phone = prefs.getString("phone","");
        String ly_mail = prefs.getString("email","");


        SharedPreferences a_sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        String fAddressName = a_sharedPref.getString("fAddressName","");
        String fAddressline1 = a_sharedPref.getString("fAddressline1","");
        String fAddressline2 = a_sharedPref.getString("fAddressline2","");
        String fAddresspostal = a_sharedPref.getString("fAddresspostal","");
        String fAddresslocal = a_sharedPref.getString("fAddresslocal","");
        String fAddresscountry = a_sharedPref.getString("fcountry_name","");
        String fAddresscity = a_sharedPref.getString("fcity_name","");
        String selectedISO = a_sharedPref.getString("fiso","");


        // Name fallback order: saved address name, then user_name, then loyalty name plus surname,
        // used only if both are non-empty. For example, with empty saved values and loyalty
        // "N"/"S", the field shows "N S".
        if (fAddressName.length() == 0){
            if (fuser_name.length() >0){
                fAddressName = fuser_name;
            }
            else{
                if (ly_name.length() >0 && ly_surname.length()>0){
                    fAddressName = ly_name + " "+ly_surname;
                }
            }
        }


        this.fAddressName.setText(fAddressName);
        this.fAddressline1.setText(fAddressline1);
        this.fAddressline2.setText(fAddressline2);
        this.fAddresspostal.setText(fAddresspostal);
        this.fAddresscountry.setText(fAddresscountry);
        this.fAddresscity.setText(fAddresscity);
        this.fAddresslocal.setText(fAddresslocal);

        //Save countries...
        this.aCountries = Utils.cartCountries;

        // Cleared first so that repeated resumes do not append the countries again.
        mCartCountryAdapter.clear();

        // Placeholder at position 0; its "EMPTY" key tells the listener that no country is chosen.
        SimpleObject emptyObject = new SimpleObject("EMPTY",getResources().getString(R.string.cart_seleccionar));
        mCartCountryAdapter.add(emptyObject);

        if (aCountries!=null){
            for (int i = 0; i < aCountries.size(); i++){
                CartCountry country = aCountries.get(i);
                SimpleObject so = new SimpleObject(country.getIso2(),country.getShort_name());
                mCartCountryAdapter.add(so);
                // The saved country is matched by ISO code. Its spinner position is i + 1, the
                // slot the add above gave it, since the placeholder holds position 0.
                if (country.getIso2().equals(selectedISO)){
                    int idCountryLoaded = i+1;
                    this.selectedCountry =  country;
                    cartCountry.setSelection(idCountryLoaded);
                }
                Log.v(tag, "Spinner"+country.getIso2()+" "+country.getShort_name());
            }
        }
        mCartCountryAdapter.notifyDataSetChanged();


    }
}
