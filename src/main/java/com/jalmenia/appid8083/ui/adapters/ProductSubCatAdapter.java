/*
 * Lists a category's subcategories, each row holding a name and a strip of product items, and
 * filters the rows by product name. The constructor prunes the category down to non-empty
 * subcategory playlists. initialCat keeps that pruned tree, while usedCat is what getView draws
 * and is replaced by each Filter result. Clicks on a product item go to a ProductClickListener
 * with the row, the product's index in the row and a Product built from the content. After each
 * published filter result the optional Delegate's onSuccess is called.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.AbsContent;
import com.jalmenia.appid8083.entities.PaasContent;
import com.jalmenia.appid8083.entities.PaasPlaylist;
import com.jalmenia.appid8083.entities.Product;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.utils.Delegate;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class ProductSubCatAdapter extends BaseAdapter implements Filterable {

    private ProductClickListener mListener;

    /**
     * Both fields start as the same object, so the pruning in the constructor edits the category
     * passed in.
     */
    private PaasPlaylist initialCat;
    private PaasPlaylist usedCat;

    /**
     * Theme colours parsed once in the constructor and reused by every row.
     */
    private int priFCol;
    private int priBgCol;
    private int secBgCol;

    /**
     * Optional callback run after each filter result is published, with two empty strings.
     */
    private Delegate filterDelegate;

    private Filter mFilter = new Filter() {

        protected void publishResults(CharSequence constraint, FilterResults results) {
            usedCat = (PaasPlaylist) results.values;
            notifyDataSetChanged();
            if (filterDelegate != null)
                filterDelegate.onSuccess("", "");
        }

        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (prefix != null && prefix.toString().length() > 0) {

                // Builds a new tree so initialCat is left intact: a copy of the root holding
                // copies of only those subcategories with at least one matching product.
                PaasPlaylist ret = new PaasPlaylist(initialCat.getId(), initialCat.getName(), initialCat.getTypeStructure());
                ArrayList<AbsContent> contents = new ArrayList<AbsContent>();

                for (AbsContent subCat : initialCat.getContents()) {

                    if (subCat instanceof PaasPlaylist) {
                        ArrayList<AbsContent> subcatContent = new ArrayList<AbsContent>();

                        PaasPlaylist tmp = new PaasPlaylist(subCat.getId(), subCat.getName(), subCat.getTypeStructure());

                        for (AbsContent prod : ((PaasPlaylist) subCat).getContents()) {
                            // Only PaasContent entries are products; other content kinds are
                            // skipped.
                            if (!(prod instanceof PaasContent))
                                continue;
                            Product product = new Product((PaasContent) prod);
                            // The match is a case- and accent-insensitive substring test on the
                            // product name.
                            if (Utils.removeAccents(product.getName()).toLowerCase(Locale.US).contains(
                                    Utils.removeAccents(prefix.toString()).toLowerCase(Locale.US)))
                                subcatContent.add(prod);
                        }
                        // Subcategories with no match are dropped rather than shown empty.
                        if (subcatContent.size() > 0) {
                            tmp.setContents(subcatContent);
                            contents.add(tmp);
                        }

                    }
                }

                ret.setContents(contents);

                results.values = ret;
                // count is the number of subcategories kept, not the number of products.
                results.count = ret.getContents().size();
            } else {
                // A null or empty query restores the pruned original tree.
                synchronized (initialCat) {
                    results.values = initialCat;
                    results.count = initialCat.getContents().size();
                }
            }
            return results;
        }
    };

    public ProductSubCatAdapter(PaasPlaylist category) {

        this.initialCat = category;
        this.usedCat = category;

        priBgCol = Color.parseColor(BaseFragment.getPriBgColor());
        priFCol = Color.parseColor(BaseFragment.getPriFontColor());
        secBgCol = Color.parseColor(BaseFragment.getSecBgColor());

        ArrayList<AbsContent> subcats = new ArrayList<AbsContent>();
        // Keeps only playlist entries that have contents and drops everything else, including
        // products at the top level; this is why getItem can cast each entry to PaasPlaylist.
        for (AbsContent content : this.initialCat.getContents()) {

            if (content instanceof PaasPlaylist) {
                if (((PaasPlaylist) content).getContents().size() > 0) {
                    // A subcategory named "unclassified", in any letter case, is renamed to the
                    // localized "others" string.
                    if (content.getName().equalsIgnoreCase("unclassified"))
                        content.setName(Utils.getContext().getString(R.string.others));
                    subcats.add(content);
                }
            }
        }

        this.initialCat.setContents(subcats);
        this.usedCat.setContents(subcats);
    }

    @Override
    public int getCount() {
        return usedCat.getContents().size();
    }

    /**
     * The cast holds because the constructor and the filter put only PaasPlaylist entries into the
     * contents.
     */
    @Override
    public PaasPlaylist getItem(int position) {
        return (PaasPlaylist) this.usedCat.getContents().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ProductClickListener getListener() {
        return mListener;
    }

    public void setListener(ProductClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PaasPlaylist subCat = getItem(position);

        final ViewGroup v = (ViewGroup) View.inflate(parent.getContext(), R.layout.product_subcategory_item, null);

        v.setBackgroundColor(priBgCol);

        TextView title = (TextView) v.findViewById(R.id.product_subcategory_title);
        title.setTextColor(priFCol);
        title.setText(subCat.getName());
        title.setLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        // A right padding of 30 px keeps the ellipsized title off the row edge.
        title.setPadding(title.getPaddingLeft(), title.getPaddingTop(),
                30, title.getPaddingBottom());

        ColorDrawable d = new ColorDrawable(Color.DKGRAY);
        View separator = v.findViewById(R.id.product_sub_cat_separator);
        separator.setBackgroundColor(secBgCol);
        d.setAlpha(128);
        LinearLayout container = (LinearLayout) v.findViewById(R.id.product_subcategory_scroll_container);
        int j = 0;
        // j counts only PaasContent entries, so prodPos is the index among products; for contents
        // [playlist, A, B], A gets 0 and B gets 1.
        for (AbsContent content : subCat.getContents()) {
            if (!(content instanceof PaasContent))
                continue;
            final PaasContent prod = (PaasContent) content;
            final Product product = new Product(prod);

            View item = View.inflate(parent.getContext(), R.layout.product_grid_item, null);
            item.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));

            FrameLayout frame = (FrameLayout) item.findViewById(R.id.FrameLayout1);

            frame.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));

            TextView itemLabel = (TextView) item.findViewById(R.id.product_grid_label);
            ImageView itemImg = (ImageView) item.findViewById(R.id.product_grid_image);

            itemLabel.setTextColor(Color.parseColor(BaseFragment.getPriFontColor()));
            String productName = product.getName();
            itemLabel.setText(productName);
            Utils.fetchImage(product.getImageUrl(), itemImg, true);
            final int prodPos = j;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is read at click time, so a listener set after the rows are built
                    // still receives clicks.
                    if (mListener != null)
                        mListener.onClick(v, position, prodPos, product);
                }
            });
            item.setPadding(2, 0, 2, 0);
            container.addView(item);
            j++;
        }

        v.setPadding(5, 5, 5, 5);

        return v;
    }

    /**
     * Receives the clicked view, the subcategory row position, the product's index within that row
     * and the product.
     */
    public static interface ProductClickListener {
        public void onClick(View view, int position, int prodPos, Product product);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public Delegate getFilterDelegate() {
        return filterDelegate;
    }

    public void setFilterDelegate(Delegate filterDelegate) {
        this.filterDelegate = filterDelegate;
    }
}
