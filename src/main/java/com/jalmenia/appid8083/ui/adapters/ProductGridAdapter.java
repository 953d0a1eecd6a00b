/*
 * Shows a grid of products with their names and images, and narrows it by a search string.
 * allProducts keeps the full list while subProducts holds what is shown. The Filter computes a
 * match list off the main thread, then swaps it into subProducts and refreshes the grid.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.Product;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductGridAdapter extends BaseAdapter implements Filterable {

    /**
     * Currently displayed products, replaced by each filter result.
     */
    private List<Product> subProducts;
    /**
     * Full list to search; the constructor puts the same list object in both fields.
     */
    private List<Product> allProducts;

    private Filter mFilter = new Filter() {

        // Runs on the main thread after performFiltering, and the grid redraws from the new list.
        protected void publishResults(CharSequence constraint, FilterResults results) {
            subProducts = (List<Product>) results.values;
            notifyDataSetChanged();
        }

        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // Matching is a case- and accent-insensitive substring test on the name, so "cafe"
            // matches a name like "Café Latte".
            if (prefix != null && prefix.toString().length() > 0) {

                List<Product> ret = new ArrayList<Product>();

                for (Product entry : allProducts)
                    if (Utils.removeAccents(entry.getName()).toLowerCase(Locale.US).contains(
                            Utils.removeAccents(prefix.toString()).toLowerCase(Locale.US)))
                        ret.add(entry);

                results.values = ret;
                results.count = ret.size();
            } else {
                // A null or empty query restores the full list object itself, not a copy.
                synchronized (allProducts) {
                    results.values = allProducts;
                    results.count = allProducts.size();
                }
            }
            return results;
        }
    };

    /**
     * Returns the filtered list, so its positions line up with grid cells.
     */
    public List<Product> getProducts() {
        return subProducts;
    }


    public ProductGridAdapter(List<Product> products) {
        this.subProducts = products;
        this.allProducts = products;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return subProducts == null ? 0 : subProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return subProducts == null ? null : subProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is given and only rebinds its colours, label and image.
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.product_grid_item, null);
        TextView itemLabel = (TextView) convertView.findViewById(R.id.product_grid_label);
        ImageView itemImg = (ImageView) convertView.findViewById(R.id.product_grid_image);

        FrameLayout frame = (FrameLayout) convertView.findViewById(R.id.FrameLayout1);

        frame.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));

        ColorDrawable d = new ColorDrawable(Color.DKGRAY);
        d.setAlpha(128);

        itemLabel.setTextColor(Color.parseColor(BaseFragment.getPriFontColor()));
        Product prod = subProducts.get(position);
        String productName = prod.getName();
        itemLabel.setText(productName);
        Utils.fetchImage(prod.getImageUrl(), itemImg, true);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

}
