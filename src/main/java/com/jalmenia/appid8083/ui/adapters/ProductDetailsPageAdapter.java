/*
 * Builds one scrollable detail page per product for a paging or list widget, where getView turns
 * the product at a position into a freshly inflated view coloured from BaseFragment's theme
 * values. A product with no properties shows its description as HTML, with images loaded later
 * into placeholders. Otherwise the rows from ProductsDetailsAdapter are added to a container, each
 * with a click listener from createListener. Clicking the description row opens getDesc's filled
 * HTML template in a WvFragment on the back stack. Clicking a multi-valued property row opens a
 * single-choice dialog that stores the pick and rebuilds that row in place.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.Product;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.fragment.WvFragment;
import com.jalmenia.appid8083.utils.Utils;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class ProductDetailsPageAdapter extends BaseAdapter {

    /**
     * Copy of the list given to the constructor; stays null when that list is null, which getCount
     * reports as zero items.
     */
    private Product[] mProducts;

    /**
     * Shared by every product image and built once in the constructor.
     */
    private LinearLayout.LayoutParams imgLp;

    /**
     * Used by the description-row listener to swap in the web view fragment.
     */
    private FragmentManager fragmentManager;

    /**
     * Property count of the product most recently passed to createView; zero selects the
     * HTML-description layout.
     */
    private int size;

    /**
     * Row count from the most recent ProductsDetailsAdapter, set only on the property-row path.
     */
    private int adapterSize;

    /**
     * Description text view of the most recently built page; the HTML image getter reads it while
     * Html.fromHtml parses, so it must be assigned before that call.
     */
    TextView mTv;

    @SuppressLint("NewApi")
    public ProductDetailsPageAdapter(FragmentManager fm, List<Product> products) {

        fragmentManager = fm;
        // A null list leaves mProducts null rather than empty.
        if (products != null) {
            this.mProducts = new Product[products.size()];
            int i = 0;
            for (Product product : products) {
                this.mProducts[i] = product;
                i++;
            }
        }

        // Full screen width in a 4:3 box, so on a 1080 px wide screen the image gets 1080 by 810
        // px.
        imgLp = new LinearLayout.LayoutParams(Utils.getScreenWidth(), Utils.getScreenWidth() * 3 / 4);

    }

    /**
     * Inflates product_details and fills in the name, price, image and either the description or
     * the property rows; it runs on every getView call, so no view is recycled.
     */
    public View createView(Context ctx, final Product mProduct) {
        try {
            final ViewGroup view = (ViewGroup) View.inflate(ctx, R.layout.product_details, null);
            final LinearLayout scrollContainer = (LinearLayout) view.findViewById(R.id.product_scrollcontainer);

            ScrollView scv = (ScrollView) view.findViewById(R.id.scroll_product_detail);
            LinearLayout ly = (LinearLayout) view.findViewById(R.id.ly_product_detail);
            scv.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
            ly.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
            TextView desc = (TextView) view.findViewById(R.id.product_desc);
            desc.setText(mProduct.getName());
            desc.setTextColor(Color.parseColor(BaseFragment.getSecFontColor()));
            desc.setTextSize(18);
            desc.setBackgroundColor(Color.parseColor(BaseFragment.getSecBgColor()));

            TextView priceView = (TextView) view.findViewById(R.id.product_price);
            // A price of exactly one space marks "no price" and hides the view; any other value,
            // such as "12", shows as "12 " followed by the application's currency.
            if (!mProduct.getPrice().equals(" ")) {
                priceView.setText(mProduct.getPrice() + " " + BaseFragment.getApplication().getCurrency());
                priceView.setVisibility(View.VISIBLE);
            } else {
                priceView.setVisibility(View.GONE);
            }
            priceView.setGravity(Gravity.LEFT);
            priceView.setTextColor(Color.parseColor(BaseFragment.getPriFontColor()));
            priceView.setBackgroundColor(Color.parseColor(BaseFragment.getSecBgColor()));

            ImageView imgIcon = (ImageView) view.findViewById(R.id.product_logo);
            imgIcon.setLayoutParams(imgLp);
            // Image loading goes through Utils.fetchImage; the third argument is false here and
            // true in the grid adapters.
            Utils.fetchImage(mProduct.getImageUrl(), imgIcon, false);

            final ProductsDetailsAdapter productAdapter = new ProductsDetailsAdapter(mProduct);
            this.size = mProduct.getProperties().size();
            TextView product_description = (TextView) view.findViewById(R.id.product_description);

            product_description.setTextSize(18);
            product_description.setTextColor(Color.parseColor(BaseFragment.getPriFontColor()));
            product_description.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
            product_description.setSingleLine(false);
            mTv = product_description;
            // With no properties there are no rows to list, so the container is hidden and the
            // description is shown as HTML instead.
            if (this.size == 0) {
                scrollContainer.setVisibility(View.GONE);
                product_description.setVisibility(View.VISIBLE);
                // Html.fromHtml calls getDrawable for each image tag while parsing. Each call
                // returns a transparent LevelListDrawable at once and passes it, with its source
                // and mTv, to LoadImage, so the text lays out before any image arrives.
                product_description.setText(Html.fromHtml("<html>" + mProduct.getDescription() + "</html>", new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Log.v("PRODUCT", "GETDRAWABLE");
                        LevelListDrawable d = new LevelListDrawable();
                        Drawable empty = new ColorDrawable(Color.TRANSPARENT);
                        d.addLevel(0, 0, empty);
                        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
                        new LoadImage(mTv).execute(source, d);
                        return d;
                    }
                }, null));
                // LinkMovementMethod makes links inside the HTML description clickable.
                mTv.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                scrollContainer.setVisibility(View.VISIBLE);
                product_description.setVisibility(View.GONE);

                adapterSize = productAdapter.getCount();
                // Each row gets a listener bound to its own index i, which createListener maps
                // either to the description or to a property.
                for (int i = 0; i < productAdapter.getCount(); i++) {
                    View tmpView = productAdapter.getView(i, null, scrollContainer);
                    tmpView.setOnClickListener(createListener(mProduct, i, productAdapter));
                    scrollContainer.addView(tmpView);
                }
            }
            return view;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            return createView(ctx, mProduct);
        }
    }

    /**
     * Loads template.html from assets and fills the theme colour placeholders. It blanks the
     * description, title and media slots and puts the product description in the story slot,
     * returning an empty string when the asset can't be read.
     */
    private static String getDesc(Product mProduct) {
        try {
            InputStream is = Utils.getContext().getAssets().open("template.html");
            CharArrayWriter w = new CharArrayWriter();
            String tmp;
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            // readLine strips line endings, so the template lines are joined with nothing between
            // them.
            while ((tmp = r.readLine()) != null) {
                w.write(tmp);
            }

            r.close();

            String s = w.toString().replace("__PRIBGCOLOR__", BaseFragment.getPriBgColor())
                    .replace("__FONTPRIMARY__", BaseFragment.getPriFontColor())
                    .replace("__FONTSECONDARY__", BaseFragment.getSecFontColor())
                    .replace("__DESCRIPTION_PLACEHOLDER__", "")
                    .replace("__TITLE_PLACEHOLDER__", "")
                    .replace("__MEDIA_PLACEHOLDER__", "")
                    .replace("__STORY_PLACEHOLDER__", mProduct.getDescription());
            w.flush();
            return s;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int getCount() {
        return mProducts == null ? 0 : mProducts.length;
    }

    @Override
    public Object getItem(int position) {
        return mProducts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; each call builds a new page through createView.
        return createView(parent.getContext(), mProducts[position]);
    }

    /**
     * Maps a row index to an action. With a non-blank description, row 0 opens that description in
     * a WvFragment and row n edits property n - 1. With no description, row n edits property n.
     * Only properties with more than one value open the chooser dialog.
     */
    private View.OnClickListener createListener(final Product mProduct, final int position, final ProductsDetailsAdapter productAdapter) {

        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A non-blank description takes row 0, which shifts every property row down by
                // one.
                if (ProductsDetailsAdapter.isNotNullNotEmptyNotWhiteSpaceOnlyByJava(mProduct.getDescription())) {
                    if (position == 0) {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        WvFragment newFrag = new WvFragment();
                        newFrag.setData(getDesc(mProduct));
                        ft.addToBackStack(null);

                        // Replaces the realtabcontent container and adds the change to the back
                        // stack, so Back returns to the product page.
                        ft.replace(R.id.realtabcontent, newFrag, "webDescriptionFragment");

                        ft.commit();
                        // Runs the commit right away rather than on a later pass of the main loop.
                        fragmentManager.executePendingTransactions();
                    } else {
                        final int propertyIndex = position - 1;
                        // Properties with zero or one value ignore clicks.
                        if (mProduct.getProperties().get(propertyIndex).getValues().length > 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                            String title = mProduct.getProperties().get(propertyIndex).getName().toLowerCase(Locale.US);
                            // Lowercases the name and then capitalizes its first letter, so "SIZE"
                            // becomes "Size".
                            title = title.substring(0, 1).toUpperCase(Locale.US) + title.substring(1);
                            // -1 leaves every choice unchecked when no stored value matches.
                            int selectedItemIndex = -1;
                            if (mProduct.getProperties().get(propertyIndex).getSelectedValue() != null) {
                                int i = 0;
                                // If a value appears more than once, the last match is the one
                                // checked.
                                for (String item : mProduct.getProperties().get(propertyIndex).getValues()) {
                                    if (item.equals(mProduct.getProperties().get(propertyIndex).getSelectedValue())) {
                                        selectedItemIndex = i;
                                    }
                                    i++;
                                }
                            }

                            builder.setTitle(title).setSingleChoiceItems(mProduct.getProperties().get(propertyIndex).getValues(), selectedItemIndex,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Product.ProductProperty p = mProduct.getProperties().get(propertyIndex);
                                            p.setSelectedValue(p.getValues()[which]);
                                            // Replaces the clicked row with one rebuilt from the
                                            // adapter at the same index, so the row shows the new
                                            // selection; this holds only while the container's
                                            // child order matches adapter positions.
                                            ViewGroup parent = (ViewGroup) view.getParent();
                                            parent.removeView(view);
                                            View nv = productAdapter.getView(position, null, parent);
                                            // The rebuilt row needs its own listener, since the
                                            // old one went with the removed view.
                                            nv.setOnClickListener(ProductDetailsPageAdapter.this.createListener(mProduct, position, productAdapter));
                                            parent.addView(nv, position);
                                            dialog.dismiss();
                                        }
                                    }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
                        }
                    }
                } else {
                    // Without a description row, the row index is the property index.
                    final int propertyIndex = position;
                    if (mProduct.getProperties().get(propertyIndex).getValues().length > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                        String title = mProduct.getProperties().get(propertyIndex).getName().toLowerCase(Locale.US);
                        title = title.substring(0, 1).toUpperCase(Locale.US) + title.substring(1);
                        // Here the first value is checked by default when nothing matches the
                        // stored selection, unlike the description branch, which starts at -1.
                        int selectedItemIndex = 0;
                        if (mProduct.getProperties().get(propertyIndex).getSelectedValue() != null) {
                            int i = 0;
                            for (String item : mProduct.getProperties().get(propertyIndex).getValues()) {
                                if (item.equals(mProduct.getProperties().get(propertyIndex).getSelectedValue())) {
                                    selectedItemIndex = i;
                                }
                                i++;
                            }
                        }

                        builder.setTitle(title).setSingleChoiceItems(mProduct.getProperties().get(propertyIndex).getValues(), selectedItemIndex,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // position equals propertyIndex on this branch, so either
                                        // one reads the same property.
                                        Product.ProductProperty p = mProduct.getProperties().get(position);
                                        p.setSelectedValue(p.getValues()[which]);
                                        ViewGroup parent = (ViewGroup) view.getParent();
                                        parent.removeView(view);
                                        View nv = productAdapter.getView(position, null, parent);
                                        nv.setOnClickListener(ProductDetailsPageAdapter.this.createListener(mProduct, position, productAdapter));
                                        parent.addView(nv, position);
                                        dialog.dismiss();
                                    }
                                }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create().show();
                    }
                }
            }
        };
    }

}
