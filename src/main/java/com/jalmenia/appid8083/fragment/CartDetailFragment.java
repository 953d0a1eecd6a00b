/*
 * Builds the cart checkout screen, where the buyer's details, a delivery method, a payment method
 * and a price breakdown are gathered into a PaymentInfo that the host activity then uses to start
 * payment. init creates the CartInfo and starts PayPal setup in the background. The first onResume
 * shows a progress dialog and runs GetDataTask, which fetches countries and the store's country
 * from the cloud API and, back on the UI thread, fills the store list and refreshes the view.
 * Every resume rereads the buyer, the address and the saved spinner choices from the activity's
 * private SharedPreferences, rebuilds the spinner adapters and recomputes costs. calculeCosts
 * rebuilds the shared pInfo field, and the order button and the payment methods read that field.
 */
package com.jalmenia.appid8083.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.aramobile.lib.ActionBar;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.activities.FragMenuActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.entities.CartAddress;
import com.jalmenia.appid8083.entities.CartCountry;
import com.jalmenia.appid8083.entities.CartDivision;
import com.jalmenia.appid8083.entities.CartInfo;
import com.jalmenia.appid8083.entities.CartUser;
import com.jalmenia.appid8083.entities.PaasApplication;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.entities.PaymentInfo;
import com.jalmenia.appid8083.entities.SimpleObject;
import com.jalmenia.appid8083.entities.Store;
import com.jalmenia.appid8083.fragment.cart.AddressFragment;
import com.jalmenia.appid8083.fragment.cart.UserFragment;
import com.jalmenia.appid8083.ui.adapters.CartItemAdapter;
import com.jalmenia.appid8083.utils.AlertHelper;
import com.jalmenia.appid8083.utils.Pair;
import com.jalmenia.appid8083.utils.Utils;
import com.jalmenia.appid8083.utils.net.CloudClient;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

/**
 * Checkout fragment whose state lives partly in fields and partly in the activity's preferences,
 * under the keys delivery, payment, user_*, fAddress*, fiso, fcity_name and store_*. The child
 * UserFragment and AddressFragment screens are reached by replacing this fragment, so the
 * preference values are reread when it resumes.
 */
public class CartDetailFragment extends BaseFragment {


    static String tag = "CART_DETAIL";
    /**
     * Delivery ids stored as SimpleObject ids in the delivery spinner and saved under the
     * "delivery" preference key; calculeCosts and the order button branch on them.
     */
    static final int TYPE_DELIVERY_ADDRESS  = 1;
    static final int TYPE_DELIVERY_PICKUP   = 2;

    /**
     * Payment ids stored in the payment spinner and saved under "payment"; payment() sends PAYPAL
     * and AUTHORIZE to their own flows and every other id to payWithOther.
     */
    static final int TYPE_PAYMENT_AUTHORIZE     = 3;
    static final int TYPE_PAYMENT_TRANSFER      = 4;
    static final int TYPE_PAYMENT_DESTINATION   = 5;
    static final int TYPE_PAYMENT_NO            = 6;
    static final int TYPE_PAYMENT_PAYPAL        = 7;

    /**
     * Id given to every entry of the pickup-store spinner; the entries differ only in their label
     * text.
     */
    static final int TYPE_STORE                 = 8;
    private static TextView totalLabel;
    private Spinner cart_delivery;
    private Spinner cart_delivery_info;
    private Spinner cart_payment;
    private TextView cart_payment_info;
    private TextView cart_delivery_desc;
    private TextView cart_user_info_desc;
    private TextView cart_payment_desc;
    private TextView cart_result_desc;
    private TextView cart_delivery_address;
    private TextView cart_user_info;
    private TextView cart_productslabel;
    private TextView cart_productsvalue;
    private TextView cart_gastoslabel;
    private TextView cart_gastosvalue;
    private TextView cart_infolabel;
    private TextView cart_impuestoslabel;
    private TextView cart_impuestosvalue;
    private TextView cart_totallabel;
    private TextView cart_totalvalue;

    private static CartItemAdapter mAdapter;
    /**
     * Loading dialog built in onCreateView only while it is still null, so one instance is kept
     * across view recreations.
     */
    private Dialog dialog;

    /**
     * Spinner adapters are first created empty in onCreateView and then replaced by fresh ones in
     * each loadAdapters call, so entries never pile up across resumes.
     */
    private ArrayAdapter<Object> mDeliveryAdapter;
    private ArrayAdapter<Object> mPaymentAdapter;
    private ArrayAdapter<Object> mCountryAdapter;
    private ArrayAdapter<Object> mDivisionAdapter;
    private ArrayAdapter<Object> mShopAdapter;

    /**
     * Pickup store. Every loop over storelist assigns each entry in turn, so after any loop this
     * holds the last store in the list.
     */
    private Store selectedStore;
    private String locationName;
    private String email;
    private EditText emailInput;
    private String country;
    private String city;
    private String address;
    private String zip;


    private double lat = 0.0f;
    private double lng = 0.0f;
    private String pickupStore;
    /**
     * Countries with their shipping rules; loadDefaultAddress replaces this with the static
     * Utils.cartCountries whenever that is set.
     */
    protected ArrayList<CartCountry> countryList;
    /**
     * Stores offered for pickup; loadUniqueStore leaves it with one store, or empty when the cart
     * has no store location name.
     */
    protected ArrayList<Store> storelist;

    /**
     * Stays null when the CartInfo constructor throws; loadAdapters then lists only the
     * placeholders.
     */
    private CartInfo cartInfo;
    /**
     * Delivery address rebuilt from preferences by loadDefaultAddress; its country and city drive
     * shipping and tax in calculeCosts.
     */
    private CartAddress selectedAddress;
    private CartUser cartUser;
    /**
     * Set in init and cleared on the first onResume, so the remote load and the progress dialog
     * happen once per init rather than on every resume.
     */
    private boolean bFirstExecution;
    private Dialog progressDialog;
    private CartCountry cartCountry;
    private CartDivision cartDivision;

    /**
     * Snapshot of the checkout choices and prices, replaced on every calculeCosts call; null until
     * the first call, which the order button checks for.
     */
    PaymentInfo pInfo;
    private Button buttonEdit;

    @Override
    protected void init(PaasModule module) {
        super.init(module);
        // Marks the next onResume as the first one, so it starts the remote data load.
        bFirstExecution = true;

        // Any failure while reading the module's cart configuration is only logged and leaves
        // cartInfo null.
        try {
            cartInfo = new CartInfo(module);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on a background thread; if cartInfo is null the resulting exception is caught and
        // logged inside the task.
        new InitPaypal().execute(true);


    }


    /**
     * Turns the store_* fields of cartInfo into a single Store, using the country name passed in.
     * loadData calls this once per country entry, and each call replaces storelist, so the last
     * call decides the store.
     */
    public void loadUniqueStore( String sCountry) {

        selectedStore = new Store();
        if(cartInfo.getStore_location_name()!=null){
            selectedStore.setTitle(cartInfo.getStore_location_name());//title
            selectedStore.setAddress(cartInfo.getStore_address());//address
            selectedStore.setCity(cartInfo.getStore_city());//city
            selectedStore.setCountry(sCountry);
            selectedStore.setPostalCode(cartInfo.getStore_zip());//postal_code
            // Both coordinates are parsed in one try block. If the latitude text is not a number,
            // the exception skips the longitude as well, and neither coordinate is set.
            try{
                if(cartInfo.getStore_latitude()!=null) selectedStore.setLatitude(Double.parseDouble(cartInfo.getStore_latitude()));//latitude
                if(cartInfo.getStore_longitude()!=null) selectedStore.setLongitude(Double.parseDouble(cartInfo.getStore_longitude()));//longitude

            }catch (NumberFormatException nfe){

            }


            // A new list on every call, so repeated calls never produce duplicate stores.
            storelist = new ArrayList<Store>();
            storelist.add(selectedStore);

        }else{
            storelist = new ArrayList<Store>();
        }
    }

    /**
     * Selects the spinner entry whose id equals the saved payment type; if several match, the last
     * one wins.
     */
    private void selectPayment(int typePayment){
        for(int i=0;i<cart_payment.getAdapter().getCount();i++){
            if(((SimpleObject)cart_payment.getAdapter().getItem(i)).getId()==typePayment){
                cart_payment.setSelection(i);
            }
        }

        // With exactly two entries (the placeholder plus one method), the real method at index 1
        // is always chosen, whatever was saved. For example, if only transfer is enabled, the
        // count is 2 and transfer is selected.
        if(cart_payment.getAdapter().getCount()==2) cart_payment.setSelection(1);
    }

    /**
     * Same matching as selectPayment, applied to the delivery spinner with the saved delivery
     * type.
     */
    private void selectDelivery(int typeDelivery){

        for(int i=0;i<cart_delivery.getAdapter().getCount();i++){
            if(((SimpleObject)cart_delivery.getAdapter().getItem(i)).getId()==typeDelivery){
                cart_delivery.setSelection(i);
            }
        }
        // A single enabled delivery method is preselected the same way, even when the saved value
        // was -1.
        if(cart_delivery.getAdapter().getCount()==2) cart_delivery.setSelection(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ret = inflater.inflate(R.layout.frag_cart_detail, null);
        ret.setBackgroundColor( Color.parseColor( getPriBgColor() ) );
        LinearLayout cart_detail_container =(LinearLayout) ret.findViewById( com.jalmenia.appid8083.R.id.cart_detail_container);
        cart_detail_container.setBackgroundColor( Color.parseColor( getPriBgColor() ) );

        cart_productslabel      = (TextView) ret.findViewById( com.jalmenia.appid8083.R.id.cart_productslabel );
        cart_productsvalue      = (TextView) ret.findViewById( com.jalmenia.appid8083.R.id.cart_productsvalue );
        cart_gastoslabel        = (TextView) ret.findViewById( com.jalmenia.appid8083.R.id.cart_gastoslabel );
        cart_gastosvalue        = (TextView) ret.findViewById( com.jalmenia.appid8083.R.id.cart_gastosvalue );
        cart_infolabel        = (TextView) ret.findViewById( com.jalmenia.appid8083.R.id.cart_infolabel );
        cart_impuestoslabel     = (TextView) ret.findViewById( com.jalmenia.appid8083.R.id.cart_impuestoslabel );
        cart_impuestosvalue     = (TextView) ret.findViewById( com.jalmenia.appid8083.R.id.cart_impuestosvalue );
        cart_totallabel         = (TextView) ret.findViewById( com.jalmenia.appid8083.R.id.cart_totallabel );
        cart_totalvalue         = (TextView) ret.findViewById( com.jalmenia.appid8083.R.id.cart_totalvalue );
        cart_totalvalue.setTypeface(null, Typeface.BOLD);
        cart_totallabel.setTypeface(null,Typeface.BOLD);

        cart_payment_info  = (TextView) ret.findViewById( com.jalmenia.appid8083.R.id.cart_payment_info );

        cart_productslabel.setTextColor( Color.parseColor( getPriFontColor() ) );
        cart_productsvalue.setTextColor( Color.parseColor( getPriFontColor() ) );
        cart_gastoslabel.setTextColor( Color.parseColor( getPriFontColor() ) );
        cart_gastosvalue.setTextColor( Color.parseColor( getPriFontColor() ) );
        cart_infolabel.setTextColor( Color.parseColor( getPriFontColor() ) );
        cart_impuestoslabel.setTextColor( Color.parseColor( getPriFontColor() ) );
        cart_impuestosvalue.setTextColor( Color.parseColor( getPriFontColor() ) );
        cart_totallabel.setTextColor( Color.parseColor( getPriFontColor() ) );
        cart_totalvalue.setTextColor( Color.parseColor( getPriFontColor() ) );
        cart_payment_info.setTextColor( Color.parseColor( getPriFontColor() ) );

        cart_productslabel.setBackgroundColor(Color.TRANSPARENT);
        cart_productsvalue.setBackgroundColor(Color.TRANSPARENT);
        cart_gastoslabel.setBackgroundColor(Color.TRANSPARENT);
        cart_gastosvalue.setBackgroundColor(Color.TRANSPARENT);
        cart_infolabel.setBackgroundColor(Color.TRANSPARENT);
        cart_impuestoslabel.setBackgroundColor(Color.TRANSPARENT);
        cart_impuestosvalue.setBackgroundColor(Color.TRANSPARENT);
        cart_totallabel.setBackgroundColor(Color.TRANSPARENT);
        cart_totalvalue.setBackgroundColor(Color.TRANSPARENT);
        cart_payment_info.setBackgroundColor(Color.TRANSPARENT);

        cart_user_info = (TextView) ret.findViewById( R.id.cart_user_info);
        cart_user_info.setBackgroundColor(Color.TRANSPARENT);
        // The arrow icon is tinted with the primary font color and used as the right-hand drawable
        // of both the user row and the address row.
        Bitmap bmp = BitmapFactory.decodeResource(Utils.getResources(),R.drawable.icon_arrow);
        bmp = Utils.changeColor(bmp, Color.parseColor( getPriFontColor() ));
        BitmapDrawable dr = new BitmapDrawable(Utils.getResources(),bmp);

        cart_user_info.setTextColor( Color.parseColor( getPriFontColor() ) );

        cart_user_info.setGravity(Gravity.LEFT);
        cart_user_info.setCompoundDrawablesWithIntrinsicBounds( null, null, dr, null);
        cart_user_info.setCompoundDrawablePadding(8);
        // Opens UserFragment in place of this fragment and puts it on the back stack. On return,
        // onResume rereads the user_* preferences and refreshes this row.
        cart_user_info.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                UserFragment newFrag = new UserFragment();
                Object dataToLoad = new Object();
                newFrag.loadData(dataToLoad);
                ft.addToBackStack(null);
                ft.replace(R.id.realtabcontent, newFrag, "userFragment");
                ft.commit();
                // Runs the queued replace right away instead of waiting for the main loop.
                getFragmentManager().executePendingTransactions();
            }
        });

        cart_delivery      = (Spinner) ret.findViewById( R.id.cart_delivery );
        cart_delivery_info = (Spinner) ret.findViewById( R.id.cart_delivery_info );
        cart_payment       = (Spinner) ret.findViewById( R.id.cart_payment );

        // Saves the chosen delivery type under "delivery", switches between the address row and
        // the store spinner, and recomputes costs. The placeholder entry's id is saved too.
        cart_delivery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences sharedPref = getActivity().getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                SimpleObject so = (SimpleObject)cart_delivery.getSelectedItem();
                editor.putInt("delivery",so.getId());
                if(so.getId()==TYPE_DELIVERY_ADDRESS){
                    // Reloads the saved address, so an address edited in AddressFragment is picked
                    // up when this option is selected.
                    loadDefaultAddress();
                    cart_delivery_info.setVisibility(View.GONE);
                    cart_delivery_address.setVisibility(View.VISIBLE);
                }else if(so.getId()==TYPE_DELIVERY_PICKUP){
                    // Leaves selectedStore on the last store of the list.
                    if(storelist!=null && storelist.size()>0){
                        for(Store s: storelist){
                            selectedStore = s;
                        }
                    }
                    cart_delivery_info.setVisibility(View.VISIBLE);
                    cart_delivery_address.setVisibility(View.GONE);
                }else{
                    pInfo.setSelectedDelivery(null);
                }
                editor.commit();

                // Rebuilds pInfo from the spinners' current selections, so the delivery change
                // shows in the totals and in the order check.
                calculeCosts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Saves the payment type and shows that method's info text; transfer, cash on delivery and
        // the no-payment option can have text, and the others are set to null in loadAdapters.
        cart_payment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences sharedPref = getActivity().getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                SimpleObject so = (SimpleObject)cart_payment.getSelectedItem();

                // remember the selected payment type
                editor.putInt("payment",so.getId());
                editor.commit();

                String info = so.getInfo();
                // Empty or null info hides the row and clears its text, so no text from a previous
                // method stays on screen.
                if(info!=null && info.length()>0){
                cart_payment_info.setText(so.getInfo());
                cart_payment_info.setVisibility(View.VISIBLE);
                }
                else {
                    cart_payment_info.setVisibility(View.GONE);
                    cart_payment_info.setText("");
                }

                calculeCosts();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The address row is only shown when address delivery is chosen; tapping it opens
        // AddressFragment, which is expected to write the fAddress* preferences read by
        // loadDefaultAddress.
        cart_delivery_address = (TextView) ret.findViewById( R.id.cart_delivery_address);
        cart_delivery_address.setTextColor( Color.parseColor( getPriFontColor() ) );
        cart_delivery_address.setGravity(Gravity.LEFT);
        cart_delivery_address.setCompoundDrawablesWithIntrinsicBounds( null, null, dr, null);
        cart_delivery_address.setCompoundDrawablePadding(8);
        cart_delivery_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                AddressFragment newFrag = new AddressFragment();

                ft.addToBackStack(null);
                ft.replace(R.id.realtabcontent, newFrag, "addressFragment");
                ft.commit();
                getFragmentManager().executePendingTransactions();
            }
        });

        // Empty adapters so the spinners have adapters before loadAdapters replaces them on
        // resume.
        mDeliveryAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
        mPaymentAdapter  = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
        mDeliveryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPaymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mShopAdapter     = new ArrayAdapter(getActivity(), R.layout.simple_item_multiline);
        mShopAdapter.setDropDownViewResource(R.layout.simple_spinner_multiline);

        cart_delivery.setAdapter(mDeliveryAdapter);
        cart_payment.setAdapter(mPaymentAdapter);
        cart_delivery_info.setAdapter(mShopAdapter);

        cart_user_info_desc     = (TextView) ret.findViewById( R.id.cart_user_info_desc );
        cart_delivery_desc      = (TextView) ret.findViewById( R.id.cart_delivery_desc );
        cart_payment_desc      = (TextView) ret.findViewById( R.id.cart_payment_desc );
        cart_result_desc      = (TextView) ret.findViewById( R.id.cart_result_desc );

        cart_user_info_desc.setTypeface(null, Typeface.BOLD);
        cart_delivery_desc.setTypeface(null, Typeface.BOLD);
        cart_payment_desc.setTypeface(null, Typeface.BOLD);
        cart_result_desc.setTypeface(null, Typeface.BOLD);

        if(cart_user_info_desc!=null) cart_user_info_desc.setTextColor(Color.parseColor(getPriFontColor()));
        if(cart_delivery_desc!=null) cart_delivery_desc.setTextColor(Color.parseColor(getPriFontColor()));
        if(cart_payment_desc!=null) cart_payment_desc.setTextColor(Color.parseColor(getPriFontColor()));
        if(cart_result_desc!=null) cart_result_desc.setTextColor(Color.parseColor(getPriFontColor()));

        // Created once and kept; the same builder pattern makes progressDialog in onResume.
        if (dialog == null) {
            AlertHelper helper = new AlertHelper(getActivity())
                    .enableAppViewerMode(false)
                    .setCancelable(false)
                    .setTitle(R.string.loadingcart)
                    .setMessage(R.string.pleasewait);

            dialog = helper.createProgress();
        }

        ArrayList<ActionBar.ActionButton> actions = new ArrayList<>();
        // Order button. It checks the snapshot in pInfo and either starts payment() or shows a
        // dialog naming a missing item.
        actions.add(new ActionBar.ActionButton() {


            @Override
            public void performAction(View view) {

                // Payment and delivery must both be chosen (not the "EMPTY" placeholder) and the
                // buyer must be valid before the delivery-specific checks run.
                if (pInfo!=null && pInfo.getSelectedPayment()!=null && !pInfo.getSelectedPayment().getKey().equalsIgnoreCase("EMPTY") &&
                        pInfo.getSelectedDelivery()!=null && !pInfo.getSelectedDelivery().getKey().equalsIgnoreCase("EMPTY") &&
                        pInfo.getCartUser()!=null && pInfo.getCartUser().isValid() ){

                    // Address delivery also needs a valid address; pickup needs a store. Any other
                    // combination falls through to the error dialog.
                    if(pInfo.getSelectedDelivery().getId()==TYPE_DELIVERY_ADDRESS && pInfo.getCartAddress()!=null && pInfo.getCartAddress().isValid()){

                        payment();

                    }else if(pInfo.getSelectedDelivery().getId()==TYPE_DELIVERY_PICKUP && pInfo.getStore()!=null){

                        payment();

                    }else{

                        AlertHelper builder = new AlertHelper(getActivity());
                        builder.setCancelable(false)
                                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        // Each failed check overwrites the message, so only the last one shows, in
                        // the order payment, delivery, address or store, then buyer. For example,
                        // with no payment and no buyer, only the buyer message appears.
                        String datoQueFalta = "";
                        if(pInfo.getSelectedPayment()==null || pInfo.getSelectedPayment().getKey().equalsIgnoreCase("EMPTY")){
                            datoQueFalta = getResources().getString(R.string.METHOD_PAYMENT);
                        }
                        if(pInfo.getSelectedDelivery()==null || pInfo.getSelectedDelivery().getKey().equalsIgnoreCase("EMPTY")){
                            datoQueFalta = getResources().getString(R.string.METHOD_DELIVERY);
                        }

                        if(pInfo.getSelectedDelivery().getId()==TYPE_DELIVERY_ADDRESS && (pInfo.getCartAddress()==null || !pInfo.getCartAddress().isValid())){
                            datoQueFalta = getResources().getString(R.string.cart_seleccionar_direccion_envio);
                        }else if(pInfo.getSelectedDelivery().getId()==TYPE_DELIVERY_PICKUP && pInfo.getStore()==null){
                            datoQueFalta = getResources().getString(R.string.cart_pickup);
                        }

                        if(pInfo.getCartUser()==null || !pInfo.getCartUser().isValid()){
                            datoQueFalta = getResources().getString(R.string.INFO_BUYER);
                        }

                        // The generic "missing data" text is always prefixed, with the specific
                        // item on the next line.
                        datoQueFalta = getResources().getString(R.string.error_faltan_datos) +"\n"+datoQueFalta;
                        builder.setTitle(R.string.failure).setMessage(datoQueFalta);

                        Dialog dial = builder.create();
                        if (dial != null) dial.show();

                    }
                }else{
                    AlertHelper builder = new AlertHelper(getActivity());
                    builder.setCancelable(false)
                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // When pInfo is still null, no check runs, and the dialog shows only the
                    // generic text followed by an empty line.
                    String datoQueFalta = "";
                    if(pInfo!=null){

                        if(pInfo.getSelectedPayment()==null || pInfo.getSelectedPayment().getKey().equalsIgnoreCase("EMPTY")){
                            datoQueFalta = getResources().getString(R.string.METHOD_PAYMENT);
                        }
                        if(pInfo.getSelectedDelivery()==null || pInfo.getSelectedDelivery().getKey().equalsIgnoreCase("EMPTY")){
                            datoQueFalta = getResources().getString(R.string.METHOD_DELIVERY);
                        }
                        if(pInfo.getCartUser()==null || !pInfo.getCartUser().isValid()){//Faltan datos
                            datoQueFalta = getResources().getString(R.string.INFO_BUYER);
                        }
                    }
                    datoQueFalta = getResources().getString(R.string.error_faltan_datos) +"\n"+datoQueFalta;
                    builder.setTitle(R.string.failure).setMessage(datoQueFalta);

                    Dialog dial = builder.create();
                    if (dial != null) dial.show();

                }
            }

            @Override
            public Drawable getDrawable() {
                // Rounded background with a 15 px corner radius, filled with the primary font
                // color at both gradient stops, which gives a solid pill.
                GradientDrawable editBg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[] { Color.parseColor( getPriFontColor() ), Color.parseColor( getPriFontColor()  )});
                editBg.setCornerRadius(15);
                return editBg;
            }

            @Override
            public int getColor() {
                return 0;
            }

            @Override
            public int getTextColor() {
                // Text uses the secondary background color so it contrasts with the font-colored
                // pill.
                return Color.parseColor( BaseFragment.getSecBgColor() );
            }

            @Override
            public String getText() {
                return getResources().getString(R.string.order);
            }
        });

        setActionsButton(actions);

        return ret;
    }
    /**
     * Recreates all three adapters and fills them. The placeholder always sits at index 0,
     * followed by each method whose cartInfo flag equals 1, and then the stores. Any value other
     * than 1 leaves that method out.
     */
    private void loadAdapters(){

        mDeliveryAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
        mPaymentAdapter  = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
        mDeliveryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPaymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mShopAdapter     = new ArrayAdapter(getActivity(), R.layout.simple_item_multiline);
        mShopAdapter.setDropDownViewResource(R.layout.simple_spinner_multiline);

        cart_delivery.setAdapter(mDeliveryAdapter);
        cart_payment.setAdapter(mPaymentAdapter);
        cart_delivery_info.setAdapter(mShopAdapter);

        // Placeholders are keyed "EMPTY"; calculeCosts and the order button treat that key as no
        // choice made.
        SimpleObject emptyObject_envio = new SimpleObject("EMPTY", getResources().getString(R.string.cart_seleccionar) );
        SimpleObject emptyObject_pago = new SimpleObject("EMPTY", getResources().getString(R.string.cart_seleccionar_forma_de_pago) );

        mPaymentAdapter.add(emptyObject_pago);
        mDeliveryAdapter.add(emptyObject_envio);

        // Without a cart configuration only the placeholders are listed.
        if(cartInfo==null){
            return;
        }

        // Delivery entries are added in a fixed order, address before pickup, which sets their
        // indexes for selectDelivery.
        if(cartInfo.getDelivery_type_address()==1) {
            SimpleObject sObject = new SimpleObject(TYPE_DELIVERY_ADDRESS, getResources().getString(R.string.cart_delivery));
            mDeliveryAdapter.add(sObject);
        }
        if(cartInfo.getDelivery_type_pickup()==1) {
            SimpleObject sObject = new SimpleObject(TYPE_DELIVERY_PICKUP, getResources().getString(R.string.cart_pickup));
            mDeliveryAdapter.add(sObject);
        }
        // Payment entries are added in the order authorize, transfer, cash on delivery, no
        // payment, PayPal.
        if(cartInfo.getPayment_type_authorize()==1) {
            SimpleObject sObject = new SimpleObject(TYPE_PAYMENT_AUTHORIZE, getResources().getString(R.string.cart_authorize));

            sObject.setInfo( null);
            mPaymentAdapter.add(sObject);
        }
        if(cartInfo.getPayment_type_transfer()==1) {
            SimpleObject sObject = new SimpleObject(TYPE_PAYMENT_TRANSFER, getResources().getString(R.string.cart_transferencia));
            sObject.setInfo( cartInfo.getPayment_msg() );
            mPaymentAdapter.add(sObject);
        }
        if(cartInfo.getPayment_type_destination()==1) {
            SimpleObject sObject = new SimpleObject(TYPE_PAYMENT_DESTINATION, getResources().getString(R.string.cart_contrarreembolso));
            sObject.setInfo( cartInfo.getPayment_contrareembolso_text());
            mPaymentAdapter.add(sObject);
        }
        if(cartInfo.getPayment_type_no()==1) {
            // The label for this option comes from the cart configuration rather than from string
            // resources.
            SimpleObject sObject = new SimpleObject(TYPE_PAYMENT_NO, cartInfo.getPayment_no_field());
            sObject.setInfo( cartInfo.getPayment_no_text());
            mPaymentAdapter.add(sObject);
        }
        if(cartInfo.getPayment_type_paypal()==1) {
            SimpleObject sObject = new SimpleObject(TYPE_PAYMENT_PAYPAL, getResources().getString(R.string.cart_paypal) );
            sObject.setInfo( null );
            mPaymentAdapter.add(sObject);
        }

        // Each store becomes a three-line label. For example, a store titled Main at "1 High St",
        // postal code 12345, Springfield, US gives "Main\n  1 High St\n  12345 Springfield, US". A
        // null field prints as "null".
        if(storelist!=null && storelist.size()>0){
            for(Store s: storelist){
                selectedStore = s;
                StringBuffer sb = new StringBuffer("");
                sb.append(s.getTitle()).append("\n");
                sb.append("  "+s.getAddress()).append("\n");
                sb.append("  "+s.getPostalCode()).append(" ").append(s.getCity()).append(", ").append(s.getCountry());

                SimpleObject sObject = new SimpleObject(TYPE_STORE, sb.toString() );
                mShopAdapter.add(sObject);
            }

        }

        // Tells the spinners to redraw with the entries added above.
        mShopAdapter.notifyDataSetChanged();
        mDeliveryAdapter.notifyDataSetChanged();
        mPaymentAdapter.notifyDataSetChanged();
    }
/**
 * Averages two colors channel by channel with integer division, which rounds toward the first
 * color. Red 0 and 255 give 127, but red 255 and 0 give 255 + (-255)/2 = 128. Alpha is not carried
 * over; Color.rgb returns an opaque color.
 */
private int getIntermediateColor(int col1, int col2){
    int red, blue, green;

    red = Color.red(col1)+ (Color.red(col2)-Color.red(col1))/2;
    green = Color.green(col1)+ (Color.green(col2)-Color.green(col1))/2;
    blue = Color.blue(col1)+ (Color.blue(col2)-Color.blue(col1))/2;

    return Color.rgb(red, green, blue);
}

    /**
     * Builds a new PaymentInfo from the current user, cartInfo, address, spinner selections and
     * store, then fills in the prices and the total labels for the chosen delivery type. Prices
     * are set only in the address branch with a complete address and in the pickup branch.
     */
    private void calculeCosts(){

        pInfo = new PaymentInfo();
        pInfo.setCartUser(cartUser);
        pInfo.setCartInfo(cartInfo);
        pInfo.setCartAddress(selectedAddress);
        SimpleObject soDelivery                 = (SimpleObject) cart_delivery.getSelectedItem();
        SimpleObject soPayment                  = (SimpleObject) cart_payment.getSelectedItem();
        pInfo.setSelectedPayment(soPayment);
        pInfo.setSelectedDelivery(soDelivery);
        pInfo.setStore( selectedStore );
        // With no delivery chosen (null or placeholder), only the product subtotal is shown, the
        // other values show "-", and no prices are stored in pInfo.
        if(soDelivery!=null && !soDelivery.getKey().equalsIgnoreCase("EMPTY")){


            // Subtotal and tax come from the cart totals in Utils; the tax may be zeroed below
            // depending on the country or city.
            Double productsValue   = Utils.getTotalCart();
            Double ivaValue        = Utils.getTotalIvaCart();
            Double gastoEnvio = 0.0, gastoFree = 0.0;

            if(soDelivery.getId()==TYPE_DELIVERY_ADDRESS){

                // Pricing for address delivery needs both a country and a city; without them the
                // labels keep their previous text and pInfo has no prices.
                if(selectedAddress!=null && selectedAddress.getCountry() !=null && selectedAddress.getCity()!=null ){

                    pInfo.setCartAddress( selectedAddress );
                    pInfo.setCartCountry(selectedAddress.getCountry());
                    pInfo.setCartDivision(selectedAddress.getCity());

                    // The country gives the defaults for shipping, the free-shipping threshold and
                    // the tax flag, and each non-null city value overrides its country
                    // counterpart.
                    gastoEnvio = (double)selectedAddress.getCountry().getGasto_envio();//Pais
                    gastoFree  = (double)selectedAddress.getCountry().getGastos_free();
                    int aplicaIva = selectedAddress.getCountry().getIva();

                    if(selectedAddress.getCity().getGasto_zona()!=null) gastoEnvio =(double)selectedAddress.getCity().getGasto_zona(); //Ciudad
                    if(selectedAddress.getCity().getGasto_zona_free()!=null) gastoFree  = (double)selectedAddress.getCity().getGasto_zona_free(); //Ciudad
                    if(selectedAddress.getCity().getIva_zona()!=null) aplicaIva = selectedAddress.getCity().getIva_zona();

                    String gratisDesdeText = "";
                    // Shipping becomes free only when the subtotal is strictly above a positive
                    // threshold. With a threshold of 50, a subtotal of 50 still pays shipping, and
                    // 50.01 ships free.
                    if(gastoFree > 0){
                       if(productsValue>gastoFree) gastoEnvio = 0.0; //El envío es gratis
                    }

                    // A tax flag other than 1 removes tax from the total and from the stored tax
                    // price.
                    if(aplicaIva!=1) ivaValue = 0.0;

                    // Total is the subtotal plus tax plus shipping, skipping a NaN part. For
                    // example, 40 + 8.4 + 5 gives 53.4, shown as "53.40".
                    double ftotal = productsValue;
                    if(!ivaValue.isNaN()) ftotal += ivaValue;
                    if(!gastoEnvio.isNaN()) ftotal += gastoEnvio;


                    // The "free from" note appears only for a positive threshold, for example the
                    // gratis_desde text followed by "50.00" and the currency.
                    if(!gastoFree.isNaN()){
                        String sFree = formatDouble(gastoFree,2);
                        gratisDesdeText = gastoFree>0?getResources().getString(R.string.gratis_desde)+" "+sFree+" "+ getApplication().getCurrency() :"";
                    }

                    String sProducts        = formatDouble(productsValue,2);
                    String sTotal           = formatDouble(ftotal,2);
                    String sImpuestos       = formatDouble(ivaValue,2);
                    // A zero shipping cost, whether configured or waived by the threshold, shows
                    // the envio_gratis text instead of an amount.
                    String sEnvio           = gastoEnvio>0?formatDouble(gastoEnvio,2)+" "+ getApplication().getCurrency() :getResources().getString(R.string.envio_gratis);

                    cart_productsvalue.setText( sProducts + " " + getApplication().getCurrency() );
                    cart_gastosvalue.setText( sEnvio );
                    cart_impuestosvalue.setText( sImpuestos + " " + getApplication().getCurrency() );
                    cart_totalvalue.setText( sTotal + " " + getApplication().getCurrency() );
                    cart_infolabel.setVisibility(View.VISIBLE);
                    cart_infolabel.setText(gratisDesdeText);

                    pInfo.setProductPrice(productsValue);
                    pInfo.setShipmentPrice(gastoEnvio);
                    pInfo.setTaxPrice(ivaValue);
                    pInfo.setTotalPrice(ftotal);

                }

            }else if(soDelivery.getId()==TYPE_DELIVERY_PICKUP){

                // Pickup adds no shipping and keeps the cart tax as is; the stored shipping price
                // is the initial 0.0.
                double ftotal = productsValue + ivaValue;

                pInfo.setStore(selectedStore);

                String sProducts        = formatDouble(productsValue,2);
                String sTotal           = formatDouble(ftotal,2);
                String sImpuestos       = formatDouble(ivaValue,2);
                String sEnvio           = getResources().getString(R.string.no_aplica);

                cart_productsvalue.setText( sProducts + " " +  getApplication().getCurrency() );
                cart_gastosvalue.setText( sEnvio );
                cart_impuestosvalue.setText( sImpuestos + " " +  getApplication().getCurrency() );
                cart_totalvalue.setText( sTotal + " " +  getApplication().getCurrency() );
                // The free-shipping note only applies to address delivery, so it is cleared and
                // hidden here.
                cart_infolabel.setText("");
                cart_infolabel.setVisibility(View.GONE);

                pInfo.setProductPrice(productsValue);
                pInfo.setShipmentPrice(gastoEnvio);
                pInfo.setTaxPrice(ivaValue);
                pInfo.setTotalPrice(ftotal);

            }

        }else{

            // Shown whenever no delivery type is chosen.
            Double productsValue   = Utils.getTotalCart();
            String sProducts        = formatDouble(productsValue,2);

            cart_productsvalue.setText( sProducts + " " + getApplication().getCurrency() );
            cart_gastosvalue.setText( "-" );
            cart_impuestosvalue.setText( "-" );
            cart_totalvalue.setText( "-" );
            cart_infolabel.setText("");
            cart_infolabel.setVisibility(View.GONE);

        }

    }

	/**
	 * Rebuilds selectedAddress from the fAddress*, fiso and fcity_name preferences, matching the
	 * country by ISO2 code and the city by division name, then shows it and recomputes costs.
	 * Nothing happens while no country list is available.
	 */
	private void loadDefaultAddress(){

        CartCountry cCountry;
        CartDivision cDivision;

        // The static list published by parseCountries takes precedence over this fragment's own
        // field.
        if(Utils.cartCountries!=null) countryList = Utils.cartCountries;


        if(countryList!=null && countryList.size()>0){

            SharedPreferences sharedPref = getActivity().getPreferences(MODE_PRIVATE);
            String fAddressName          = sharedPref.getString("fAddressName", "");
            String fAddressline1         = sharedPref.getString("fAddressline1", "");
            String fAddressline2         = sharedPref.getString("fAddressline2", "");
            String fAddresspostal        = sharedPref.getString("fAddresspostal", "");
            String fAddresslocal         = sharedPref.getString("fAddresslocal", "");
            String fCountryIso           = sharedPref.getString("fiso", "");
            String fCityName             = sharedPref.getString("fcity_name", "");

            cCountry = null;
            cDivision = null;

            if(countryList!=null && countryList.size()>0){
                for(int i=0; i<countryList.size();i++){

                    CartCountry tmpCountry = countryList.get(i);
                    // The first country whose ISO2 equals the saved code wins. Within it, the
                    // first division whose name exactly equals the saved city wins; when nothing
                    // matches, the country or division stays null.
                    if(tmpCountry.getIso2().equals(fCountryIso)){
                        cCountry = tmpCountry;
                        if(cCountry.getDivisions()!=null && cCountry.getDivisions().size()>0){
                            for(int x=0;x<cCountry.getDivisions().size();x++){
                                CartDivision tmpCDivision = cCountry.getDivisions().get(x);
                                if(fCityName.equals(tmpCDivision.getDivision())){
                                    cDivision=tmpCDivision;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            selectedAddress = new CartAddress();
            selectedAddress.setName(fAddressName);
            selectedAddress.setAddress1(fAddressline1);
            selectedAddress.setAddress2(fAddressline2);
            selectedAddress.setPostal_code(fAddresspostal);
            selectedAddress.setLocal(fAddresslocal);
            selectedAddress.setCountry(cCountry);



            // For a country with divisions, the city is the matched division, or null when the
            // saved name matched none; a null city makes calculeCosts skip address pricing.
            if(cCountry!=null && cCountry.getDivisions()!=null && cCountry.getDivisions().size()>0){
                selectedAddress.setCity(cDivision);
            }else if(cCountry!=null){
                CartDivision newCity = new CartDivision();
                newCity.setActive(1);
                newCity.setDivision(fCityName);
                newCity.setGasto_zona(cCountry.getGasto_envio());
                newCity.setGasto_zona_free(cCountry.getGastos_free());
                newCity.setIva_zona(cCountry.getIva());
                newCity.setZona_activa(1);
                newCity.setPais(cCountry.getIso2());
                selectedAddress.setCity(newCity);
            }

            // The row text changes only for a valid address; otherwise it keeps whatever it showed
            // before.
            if(selectedAddress.isValid()){
                StringBuffer sbAddress = new StringBuffer();
                sbAddress.append( selectedAddress.getName() ).append("\n");
                sbAddress.append( selectedAddress.getAddress1() ).append(" ");
                sbAddress.append( selectedAddress.getAddress2() ).append("\n");
                sbAddress.append( selectedAddress.getPostal_code() ).append(" ");
                sbAddress.append( selectedAddress.getLocal() ).append(" ");
                sbAddress.append( selectedAddress.getCity() ).append(" ");
                sbAddress.append( selectedAddress.getCountry() );
                cart_delivery_address.setText( sbAddress.toString() );

            }

            // calculeCosts reads the spinners as they are now, which in loadDatasToView are still
            // the previous adapters until loadAdapters runs.
            calculeCosts();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        if(bFirstExecution){
            bFirstExecution = false;
            if(progressDialog==null){
                progressDialog = new AlertHelper(getActivity())
                        .enableAppViewerMode(false)
                        .setCancelable(false)
                        .setTitle(getResources().getString(R.string.new_loading))
                        .setMessage(getResources().getString(R.string.pleasewait))
                        .createProgress();
            }

            if(progressDialog!=null && !progressDialog.isShowing()) progressDialog.show();
            // The dialog stays up until GetDataTask.onPostExecute dismisses it.
            new GetDataTask().execute(true);
        }

        // Buyer details are read fresh each time, so edits saved by UserFragment show on return.
        SharedPreferences sharedPref = getActivity().getPreferences(MODE_PRIVATE);
        String fuser_name            = sharedPref.getString("user_name", "");
        String fuser_mail            = sharedPref.getString("user_mail", "");
        String fuser_phone           = sharedPref.getString("user_phone", "");

        CartUser tmpUser = new CartUser();
        tmpUser.setName( fuser_name );
        tmpUser.setMail( fuser_mail );
        tmpUser.setPhone( fuser_phone );
        cartUser = tmpUser;
        // The user row text changes only for a valid buyer; cartUser is replaced even when it is
        // invalid, so the order check sees the latest values.
        if(cartUser.isValid()){
            StringBuffer sbUser = new StringBuffer();
            sbUser.append( cartUser.getName() ).append("\n");
            sbUser.append( cartUser.getMail() ).append("\n");
            sbUser.append( cartUser.getPhone() );
            cart_user_info.setText(sbUser.toString());
        }

        // Runs now with whatever data is present and runs again after GetDataTask finishes with
        // the fetched countries and stores.
        loadDatasToView();
    }

    /**
     * The order matters: the address is loaded before the adapters so it is ready for pricing, the
     * adapters are rebuilt before the saved choices are restored, and costs are computed last. A
     * missing preference reads as -1, which matches no id, so only the two-entry rule can select
     * something.
     */
    private void loadDatasToView(){

        SharedPreferences sharedPref = getActivity().getPreferences(MODE_PRIVATE);
        int fDelivery                = sharedPref.getInt("delivery", -1);
        int fPayment                 = sharedPref.getInt("payment", -1);

        loadDefaultAddress();
        loadAdapters();
        // Changing the selection also fires the spinner listeners, which save the choice again and
        // run calculeCosts.
        selectDelivery(fDelivery);
        selectPayment(fPayment);
        calculeCosts();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * Formats with the default locale's NumberFormat, with at least the given number of decimals.
     * For example, 2.0 gives "2.00", and 1234.5 gives "1,234.50" in an English locale.
     */
    private static String formatDouble(double d, int digit) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(digit);
        return format.format(d);
    }
    /**
     * Runs on GetDataTask's background thread. It sends two GET requests with the format, level,
     * app id and access token parameters, and fills countries and the store list. Any exception is
     * only logged, and whatever was set before it is kept.
     */
    private Object loadData(){

        int APPID          = PaasApplication.get().getId();

        ArrayList<Pair<String,Object>> params = new ArrayList<Pair<String, Object>>();
        params.add(new Pair<String, Object>("format", "json"));
        params.add(new Pair<String, Object>("level", "1"));
        params.add(new Pair<String, Object>("id", APPID));

        CharArrayWriter result = new CharArrayWriter();
        try {
            params.add(new Pair<String, Object>("access_token", CloudClient.getAccessToken()));

                // The first request returns all cart info; countries are parsed only when its
                // status is "ok".
                if( CloudClient.makeRequest("GET", "cartinfo/allCartInfo", params, result)) {
                    JSONObject resu = new JSONObject(result.toString());
                    if (resu.getString("status").equals("ok")) {
                        parseCountries(resu);
                    }
                }
             // The second request reuses the same parameter list plus countryId, and it runs
             // whether or not the first one succeeded.
             CharArrayWriter result2= new CharArrayWriter();
             params.add( new Pair<String, Object>("countryId", cartInfo.getStore_country() ));
             if( CloudClient.makeRequest("GET", "cartinfo/countryById", params, result2)) {
                 // Each result entry's short_name is passed to loadUniqueStore; since each call
                 // replaces storelist, the last entry sets the store's country.
                 JSONArray jsonCountryName = new JSONObject(result2.toString()).optJSONArray("result");
                 // This replaces the list parseCountries just filled with an empty one;
                 // Utils.cartCountries still holds the parsed countries, and loadDefaultAddress
                 // prefers those.
                 countryList = new ArrayList<CartCountry>();
                 for (int i = 0; i < jsonCountryName.length(); i++)
                 {
                     String countryName = jsonCountryName.getJSONObject(i).optString("short_name");
                     loadUniqueStore( countryName );
                 }
             }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the first request's buffer; GetDataTask does not use the value.
        return result;
    }

    /**
     * Builds a CartCountry for each element of "countries" and publishes the list in the static
     * Utils.cartCountries. A missing array makes length() throw, which loadData catches.
     */
    private void parseCountries(JSONObject json)throws JSONException {

        JSONArray jsonCountries =  json.optJSONArray("countries");

        countryList = new ArrayList<CartCountry>();
        for (int i = 0; i < jsonCountries.length(); i++) {

            JSONObject objectInArray = jsonCountries.getJSONObject(i);
            CartCountry cartCountry = new CartCountry(objectInArray );
            countryList.add(cartCountry);
        }
        Utils.cartCountries = countryList;
    }

    /**
     * Adds the stores to the current shop adapter and saves the last store under the store_*
     * preference keys. It runs on the UI thread just before loadDatasToView, which rebuilds the
     * adapter from storelist.
     */
    private void parseStores(){

        if(storelist!=null && storelist.size()>0){
            for(Store s: storelist){
                selectedStore = s;
                StringBuffer sb = new StringBuffer("");
                sb.append(s.getTitle()).append("\n");
                sb.append("  "+s.getAddress()).append("\n");
                sb.append("  "+s.getPostalCode()).append(" ").append(s.getCity()).append(", ").append(s.getCountry());

                SimpleObject sObject = new SimpleObject(TYPE_STORE, sb.toString() );
                mShopAdapter.add(sObject);
            }
        }

        mShopAdapter.notifyDataSetChanged();
        SharedPreferences sharedPref = getActivity().getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("store_address", selectedStore.getAddress());
        editor.putString("store_name", selectedStore.getTitle());
        editor.putString("store_city", selectedStore.getCity());
        editor.putString("store_country", selectedStore.getCountry());
        editor.putString("store_postal", selectedStore.getPostalCode());
        editor.commit();
    }

    /**
     * The host activity type depends on the app layout: "tabbar" means FragTabActivity, and any
     * other layout is cast to FragMenuActivity. The same rule applies in the two methods below.
     */
    private void payWithPaypal(){
        if(getApplication().getLayout().equals("tabbar")) {
            ((FragTabActivity) getActivity()).startTransactionPayPalNewCart(pInfo);
        }else{
            ((FragMenuActivity) getActivity()).startTransactionPayPalNewCart(pInfo);
        }
    }

    /**
     * Passes the current pInfo snapshot to the activity's Authorize.Net transaction flow.
     */
    private void payWithAuthorize(){
        if(getApplication().getLayout().equals("tabbar")) {
            ((FragTabActivity) getActivity()).startTransactionAuthorizeNet(pInfo);
        }else{
            ((FragMenuActivity) getActivity()).startTransactionAuthorizeNet(pInfo);
        }
    }

    /**
     * Used for transfer, cash on delivery and the no-payment option; the activity handles the
     * order without an online payment flow.
     */
    private void payWithOther(){
        if(getApplication().getLayout().equals("tabbar")) {
            ((FragTabActivity) getActivity()).startTransactionOther(pInfo);
        }else{
            ((FragMenuActivity) getActivity()).startTransactionOther(pInfo);
        }
    }

    /**
     * Starts payment only while the activity's isShowPayView flag is false. PayPal and Authorize
     * set the flag before starting, so a second tap does not open another payment view; other
     * methods leave it unchanged.
     */
    private void payment(){

        if(getApplication().getLayout().equals("tabbar")) {
            if(!( (FragTabActivity)getActivity()).isShowPayView){

                if (pInfo.getSelectedPayment().getId() == TYPE_PAYMENT_PAYPAL) {
                    ((FragTabActivity) getActivity()).isShowPayView=true;
                    payWithPaypal();

                }else if(pInfo.getSelectedPayment().getId()==TYPE_PAYMENT_AUTHORIZE){

                   ((FragTabActivity) getActivity()).isShowPayView=true;
                    payWithAuthorize();

                }else{

                    payWithOther();
                }
            }
        }else{
            if(!( (FragMenuActivity)getActivity()).isShowPayView){

                if (pInfo.getSelectedPayment().getId() == TYPE_PAYMENT_PAYPAL) {
                    ((FragMenuActivity) getActivity()).isShowPayView=true;
                    payWithPaypal();

                }else if(pInfo.getSelectedPayment().getId()==TYPE_PAYMENT_AUTHORIZE){
                    ((FragMenuActivity) getActivity()).isShowPayView=true;
                    payWithAuthorize();

                }else{
                    payWithOther();
                }
            }
        }
    }

    /**
     * Sets up the PayPal library off the UI thread with the configured PayPal id; the pre- and
     * post-execute steps add nothing beyond the base class.
     */
    private class InitPaypal extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // Skipped when no PayPal id is configured; a null cartInfo or a setup failure is
                // only logged.
                if(cartInfo.getPayment_paypal_id()!=null && cartInfo.getPayment_paypal_id().length()>0 )
                    Utils.initPaypalLibrary(cartInfo.getPayment_paypal_id());
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Loads the cart data off the UI thread, then updates the views on the UI thread and closes
     * the progress dialog opened by onResume.
     */
    private class GetDataTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);

            try{
                // Stores are listed and the view is refreshed only after the background load, so
                // the spinners and the address pick up the fetched data; any failure here is
                // logged, and the dialog is still dismissed below.
                parseStores();
                loadDatasToView();
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                // The dialog is dismissed only while it is showing and has a window, and any
                // throwable from the dismissal is only logged.
                if(progressDialog!=null && progressDialog.isShowing() && progressDialog.getWindow()!=null) progressDialog.dismiss();
            }catch (Throwable e){
                e.printStackTrace();
            }

        }

        @Override
        protected Object doInBackground(Object... params) {
            return loadData();
        }
    }
}
