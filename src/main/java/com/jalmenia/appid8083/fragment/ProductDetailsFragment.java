/*
 * Builds a product detail screen showing name, price and image, then either the product's HTML
 * description or a list of properties whose values the user picks in single-choice dialogs. The
 * product comes from the constructor or, after the system rebuilds the fragment, from the
 * serialized string kept in the arguments. When the adapter has exactly one more row than there
 * are properties, row 0 opens a web view fragment with the description merged into an asset
 * template by getDesc. Choosing a value writes it straight into the shared Product and refreshes
 * the list through notifyDataSetChanged.
 */
package com.jalmenia.appid8083.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.entities.Product;
import com.jalmenia.appid8083.ui.adapters.ProductsDetailsAdapter;
import com.jalmenia.appid8083.utils.Utils;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This Fragment shows detailed information about a product
 */
@SuppressLint("ValidFragment")
public class ProductDetailsFragment extends Fragment {

    /**
     * Set by the one-argument constructor, which also keeps the product's serialization in the
     * arguments; a fragment the system rebuilds with the no-argument constructor reads it back.
     */
    private Product mProduct;
    /**
     * Kept as a field so the dialog callbacks can reach the adapter and refresh it after a
     * selection.
     */
    private ListView propertyList;

    /**
     * With this constructor mProduct stays null, so onCreateView has to rebuild it from the
     * arguments.
     */
    public ProductDetailsFragment() {
    }

    public ProductDetailsFragment(Product product) {
        mProduct = product;
        Bundle args = new Bundle();
        // Stored under the "product" key, the same key onCreateView reads when mProduct is null.
        args.putString("product", product.getObjectSerialization());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilds the product with id -1 from the stored serialization, which requires that
        // arguments with a "product" entry were set.
        if (mProduct == null)
            mProduct = new Product(-1, Product.CLASS_NAME, getArguments().getString("product"));
        // Inflated with a null parent, so the layout is not attached to container here; the
        // fragment manager attaches the returned view.
        ViewGroup ret = (ViewGroup) inflater.inflate(R.layout.product_details, null);
        // Product name (title above the logo)
        TextView desc = (TextView) ret.findViewById(R.id.product_desc);
        //set product layout background
        ScrollView scv=(ScrollView) ret.findViewById(R.id.scroll_product_detail);
        LinearLayout ly= (LinearLayout) ret.findViewById(R.id.ly_product_detail);
        // Theme colors come as strings from BaseFragment; Color.parseColor throws
        // IllegalArgumentException if a string is not a valid color.
        scv.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
        ly.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
        desc.setText(mProduct.getName());
        desc.setTextSize(18);
        desc.setTextColor(Color.parseColor(BaseFragment.getSecFontColor()));
        desc.setBackgroundColor(Color.parseColor(BaseFragment.getSecBgColor()));
        TextView priceView = (TextView) ret.findViewById(R.id.product_price);
        priceView.setText(mProduct.getPrice());
        priceView.setTextSize(18);
        priceView.setTextColor(Color.parseColor(BaseFragment.getPriFontColor()));
        priceView.setBackgroundColor(Color.parseColor(BaseFragment.getSecBgColor()));
        // logo
        ImageView imgIcon = (ImageView) ret.findViewById((R.id.product_logo));
        Utils.fetchImage(mProduct.getImageUrl(), imgIcon, false);
        // Product properties (list of properties, when clicked shows a dialog so that you can choose
        // a specific property.
        final int size = mProduct.getProperties().size();
        propertyList = (ListView) ret.findViewById(R.id.product_property_list);
        propertyList.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
        TextView product_description = (TextView) ret.findViewById(R.id.product_description);
        product_description.setTextSize(18);
        product_description.setTextColor(Color.parseColor(BaseFragment.getPriFontColor()));
        product_description.setSingleLine(false);
        // The plain description is shown only when the product has no properties and the
        // direct_desc string resource reads "true" in any letter case; the text is wrapped in html
        // tags and rendered by Html.fromHtml.
        if(size == 0 && getString(R.string.direct_desc).equalsIgnoreCase("true")){
            product_description.setText(Html.fromHtml("<html>" + mProduct.getDescription() + "</html>"));
            propertyList.setVisibility(View.GONE);
            product_description.setVisibility(View.VISIBLE);
        }else{
            // Every other case hides the description text and drives the property list instead.
            product_description.setVisibility(View.GONE);
            // Creates a new list adapter
            propertyList.setAdapter(new ProductsDetailsAdapter(mProduct));
            // Read once and compared with the property count in the click handler; for 3
            // properties and a count of 4, row 0 is the description row and row 2 maps to property
            // 1.
            final int adapterSize = propertyList.getAdapter().getCount();
            // On item click we will prompt the user to choose property value from the list of available values  for that property
            // If description exists - description can be clicked as well
            // Warning: properties should have non-zero amount of values, or it will not work properly, but thats not a problem we can force.
            propertyList.setOnItemClickListener(new ListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // An extra row means row 0 is the description, so property rows are shifted by
                    // one.
                    if (adapterSize == size + 1) {
                        if (position == 0) {
                            // Swaps in a web view fragment built from getDesc and adds it to the
                            // back stack, so Back returns to these details;
                            // executePendingTransactions runs the swap at once.
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            WvFragment newFrag = new WvFragment();
                            newFrag.setData(getDesc());
                            ft.addToBackStack(null);
                            ft.replace(R.id.realtabcontent, newFrag, "webDescriptionFragment");
                            ft.commit();
                            getFragmentManager().executePendingTransactions();
                        } else {
                            // Final copy of the property index so the inner dialog listener can
                            // use it.
                            final int propertyIndex=position - 1;
                            // Only properties with more than one value open a dialog; clicking a
                            // property with zero or one value does nothing.
                            if (mProduct.getProperties().get(position - 1).getValues().length > 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                String title = mProduct.getProperties().get(position - 1).getName().toLowerCase();
                                // Capitalizes only the first letter, so "COLOR" becomes "color"
                                // and then "Color"; the name must not be empty, since substring(0,
                                // 1) needs a character.
                                title = title.substring(0, 1).toUpperCase() + title.substring(1);
                                // A checked index of -1 leaves no item checked; if a value appears
                                // twice, the loop keeps the last match.
                                int selectedItemIndex = -1;
                                if (mProduct.getProperties().get(position - 1).getSelectedValue() != null) {
                                    int i = 0;
                                    for (String item : mProduct.getProperties().get(position - 1).getValues()) {
                                        if (item.equals(mProduct.getProperties().get(position - 1).getSelectedValue())) {
                                            selectedItemIndex = i;
                                        }
                                        i++;
                                    }
                                }
                                builder.setTitle(title)
                                        .setSingleChoiceItems(mProduct.getProperties().get(position - 1).getValues(), selectedItemIndex, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Product.ProductProperty p = mProduct.getProperties().get(propertyIndex);
                                                // The dialog lists this same values array, so which
                                                // indexes straight into it.
                                                p.setSelectedValue(p.getValues()[which]);
                                                ((BaseAdapter)propertyList.getAdapter()).notifyDataSetChanged();
                                                dialog.dismiss();
                                            }
                                        }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel closes the dialog and leaves the earlier
                                        // selection unchanged.
                                        dialog.cancel();
                                    }
                                }).create().show();
                            }
                        }
                    } else {
                        // Without a description row, the list position is the property index
                        // itself.
                        final int propertyIndex=position;
                        if (mProduct.getProperties().get(position).getValues().length > 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                            String title = mProduct.getProperties().get(position).getName().toLowerCase();
                            title = title.substring(0, 1).toUpperCase() + title.substring(1);
                            // Here the first value is checked when nothing is selected or the
                            // selected value matches none of the values.
                            int selectedItemIndex = 0;
                            if (mProduct.getProperties().get(position).getSelectedValue() != null) {
                                int i = 0;
                                for (String item : mProduct.getProperties().get(position).getValues()) {
                                    if (item.equals(mProduct.getProperties().get(position).getSelectedValue())) {
                                        selectedItemIndex = i;
                                    }
                                    i++;
                                }
                            }
                            builder.setTitle(title)
                                    .setSingleChoiceItems(mProduct.getProperties().get(position).getValues(), selectedItemIndex, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Product.ProductProperty p = mProduct.getProperties().get(propertyIndex);
                                            p.setSelectedValue(p.getValues()[which]);
                                            ((BaseAdapter)propertyList.getAdapter()).notifyDataSetChanged();
                                            dialog.dismiss();
                                        }
                                    }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
                        }
                    }
                }
            });
        }
        return ret;
    }

    /**
     * Reads the template.html asset line by line and drops line breaks, because readLine strips
     * them and nothing adds them back. It fills the color placeholders from BaseFragment, blanks
     * the description, title and media slots, and puts the product description in the story slot.
     */
    private String getDesc(){
        String html = "";
        try {
            InputStream is = Utils.getContext().getAssets().open("template.html");
            CharArrayWriter w = new CharArrayWriter();
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            String tmp = r.readLine();
            while (tmp != null) {
                w.write(tmp);
                tmp = r.readLine();
            }
            r.close();
            html = w.toString().replace("__PRIBGCOLOR__", BaseFragment.getPriBgColor())
                    .replace("__FONTPRIMARY__", BaseFragment.getPriFontColor())
                    .replace("__FONTSECONDARY__", BaseFragment.getSecFontColor())
                    .replace("__DESCRIPTION_PLACEHOLDER__", "")
                    .replace("__TITLE_PLACEHOLDER__", "")
                    .replace("__MEDIA_PLACEHOLDER__","")
                    .replace("__STORY_PLACEHOLDER__", mProduct.getDescription());
            w.flush();
        } catch (IOException e) {
            // On a read failure html is still empty, so the web view fragment receives an empty
            // string.
            e.printStackTrace();
        }
        return html;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, including the return from the description web view, and sets the
        // title only when the static action bar and the product name are both present.
        if(FragTabActivity.actionBar != null && mProduct != null && mProduct.getName() != null){
            FragTabActivity.actionBar.setTitle(mProduct.getName());
        }
    }
    /**
     * Aux method in order to validate strings
     *
     * @param string input String
     * @return false if underlying string is null or empty or white spaces only
     */
    public static boolean isNotNullNotEmptyNotWhiteSpaceOnlyByJava(String string) {
        // The trim check makes whitespace-only input fail: null, "" and "   " give false, while "
        // a " gives true.
        return ((string != null) &&
                (!string.equals("")) &&
                (!string.trim().equals("")));
    }
}
