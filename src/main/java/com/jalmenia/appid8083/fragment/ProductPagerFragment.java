/*
 * Shows a list of products as swipeable detail pages in a ViewPager whose adapter is
 * ProductDetailsPageAdapter wrapped in SliderAdapter, and adds a buy action when the "Cart"
 * module's is_active parameter is "1". On each page change onPageSelected rebuilds an icon action
 * in the static action bar of the tab or menu activity; onActivityCreated also sets a text "buy"
 * button for the starting page through setActionsButton. Both handlers act on the page showing at
 * click time. They add the product with quantity 1 only when every property has a selected value,
 * and otherwise show an alert. The index field carries the starting page, set by setPosition, and
 * is then updated as pages are selected.
 */
package com.jalmenia.appid8083.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.aramobile.lib.ActionBar;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.activities.FragMenuActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.entities.Product;
import com.jalmenia.appid8083.ui.adapters.ProductDetailsPageAdapter;
import com.jalmenia.appid8083.ui.adapters.SliderAdapter;
import com.jalmenia.appid8083.utils.AlertHelper;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment takes its product list through a non-default constructor. The lint check is
 * suppressed rather than satisfied; the empty constructor lets the system recreate the fragment
 * (the shells then replace it) when the activity is recreated.
 */
@SuppressLint("ValidFragment")
public class ProductPagerFragment extends BaseFragment {

    /**
     * Created in onCreateView as the whole view; its adapter and listener are attached later in
     * onActivityCreated.
     */
    private ViewPager pager;
    /**
     * Set only by the list constructor and read by position in every handler.
     */
    private List<Product> productList;
    /**
     * Page shown when the activity is created; defaults to 0 and is overwritten by setPosition and
     * by each selected page.
     */
    private int index = 0;

    public ProductPagerFragment(){
    }

    public ProductPagerFragment(List<Product> list){
        productList = list;
    }

    @Override
    @SuppressLint("ValidFragment")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager is built in code from the inflater's context instead of being inflated from a
        // layout.
        pager = new ViewPager(inflater.getContext());
        return pager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pager.setAdapter(new SliderAdapter(new ProductDetailsPageAdapter(getFragmentManager(), productList)));
        // Of the three callbacks, only onPageSelected does any work.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                PaasModule cart = PaasModule.get("Cart");
                // The cart counts as active only when the is_active parameter exists and equals
                // "1"; otherwise the action bar is left as it was.
                if(cart != null && cart.getParam("is_active") != null && cart.getParam("is_active").getValue().equals("1")){

                    ActionBar.ActionList actions = new ActionBar.ActionList();
                    // A price of a single space marks a product with no price, so no buy action is
                    // added and the bar ends up with no actions.
                    if(!productList.get(position).getPrice().equals(" ")) {
                        actions.add(new ActionBar.Action() {

                            @Override
                            public void performAction(View view) {
                                // Reads the page showing at click time instead of the position
                                // captured when the page was selected.
                                Product p = productList.get(pager.getCurrentItem());
                                // isOK becomes false at the first property with no selected value,
                                // so [size=M, color=null] fails at color; a product with no
                                // properties passes.
                                boolean isOK = true;
                                for (Product.ProductProperty property : p.getProperties()) {
                                    if (property.getSelectedValue() != null) {
                                        isOK = true;
                                    } else {
                                        isOK = false;
                                    }
                                    if (!isOK) {
                                        break;
                                    }
                                }
                                if (isOK) {
                                    // Quantity is reset to 1 before each add.
                                    p.setQuantity(1);
                                    Utils.addToCart(p);
                                    Toast.makeText(getActivity(), R.string.product_add_to_cart, Toast.LENGTH_SHORT).show();
                                    View badge = null;
                                    // The layout string picks the activity type; any value other
                                    // than "tabbar" is assumed to be FragMenuActivity.
                                    if (getApplication().getLayout().equals("tabbar")) {
                                        FragTabActivity activity = (FragTabActivity) getActivity();
                                        badge = Utils.updateBadge(activity);
                                    } else {
                                        FragMenuActivity mactivity = (FragMenuActivity) getActivity();
                                        mactivity.updateLateralMenu();
                                    }
                                    // Only the tab path returns a badge view, which is made
                                    // visible after the add.
                                    if (badge != null) {
                                        badge.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    AlertHelper builder = new AlertHelper(view.getContext())
                                            .setMessage(R.string.product_properties_not_set)
                                            .setTitle(R.string.product_properties_not_set_title)
                                            .setNeutralButton(R.string.product_properties_not_set_btn,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                    // Get the AlertDialog from create()
                                    Dialog dial = builder.create();
                                    if (dial != null) {
                                        dial.show();
                                    }
                                }
                            }

                            @Override
                            public Drawable getDrawable() {
                                // Loads the buy icon and recolors it with the primary font color.
                                return new BitmapDrawable(Utils.getResources(), Utils.changeColor(BitmapFactory.decodeResource(Utils.getResources(), R.drawable.ico_buy), Color.parseColor(BaseFragment.getPriFontColor())));
                            }

                            @Override
                            public int getColor() {
                                return Color.parseColor(BaseFragment.getPriFontColor());
                            }
                        });
                    }
                    // Clears the previous page's actions before adding this page's, so only the
                    // current product's actions show.
                    if (getApplication().getLayout().equals("tabbar")) {
                        FragTabActivity.actionBar.removeAllActions();
                        FragTabActivity.actionBar.addActions(actions);
                    } else {
                        FragMenuActivity.actionBar.removeAllActions();
                        FragMenuActivity.actionBar.addActions(actions);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if(PaasModule.get("Cart") != null){
            ArrayList<ActionBar.ActionButton> actions = new ArrayList<>();
            PaasModule cart = PaasModule.get("Cart");
            // Checks the product at index, which at this point is the setPosition value or 0.
            if (cart != null && cart.getParam("is_active") != null && cart.getParam("is_active").getValue().equals("1") && !productList.get(index).getPrice().equals(" ")) {
                actions.add(new ActionBar.ActionButton() {
                    @Override
                    public void performAction(View view) {

                        Product p = productList.get(pager.getCurrentItem());
                        boolean isOK = true;
                        for (Product.ProductProperty property : p.getProperties()) {
                            if (property.getSelectedValue() != null) {
                                isOK = true;
                            } else {
                                isOK = false;
                            }
                            if (!isOK) {
                                break;
                            }
                        }
                        if (isOK) {
                            p.setQuantity(1);
                            Utils.addToCart(p);
                            Toast.makeText(getActivity(), R.string.product_add_to_cart, Toast.LENGTH_SHORT).show();
                            View badge = null;
                            if (getApplication().getLayout().equals("tabbar")) {
                                FragTabActivity activity = (FragTabActivity) getActivity();
                                badge = Utils.updateBadge(activity);
                            } else {
                                FragMenuActivity mactivity = (FragMenuActivity) getActivity();
                                mactivity.updateLateralMenu();
                            }
                            if (badge != null) {
                                badge.setVisibility(View.VISIBLE);
                            }
                        } else {
                            AlertHelper builder = new AlertHelper(view.getContext())
                                    .setMessage(R.string.product_properties_not_set)
                                    .setTitle(R.string.product_properties_not_set_title)
                                    .setNeutralButton(R.string.product_properties_not_set_btn,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                            // Get the AlertDialog from create()
                            Dialog dial = builder.create();
                            if (dial != null) {
                                dial.show();
                            }
                        }
                    }

                    @Override
                    public Drawable getDrawable() {
                        // Both gradient stops use the same color, so the result is a solid rounded
                        // shape with a 15 px corner radius.
                        GradientDrawable editBg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                                new int[]{Color.parseColor(BaseFragment.getPriFontColor()), Color.parseColor(BaseFragment.getPriFontColor())});
                        editBg.setCornerRadius(15);
                        return editBg;
                    }

                    @Override
                    public int getColor() {
                        // 0 is the value of Color.TRANSPARENT.
                        return 0;
                    }

                    @Override
                    public int getTextColor() {
                        // The text uses the secondary background color, so it contrasts with the
                        // primary-font-colored fill.
                        return Color.parseColor(BaseFragment.getSecBgColor());
                    }

                    @Override
                    public String getText() {
                        return getResources().getString(R.string.buy);
                    }
                });
            }
            // Called whenever the Cart module exists, so an inactive cart or a blank price passes
            // an empty list.
            setActionsButton(actions);
        }
        if(index >= 0) {
            // Moves to the starting page with smooth scrolling; moving to a page other than the
            // current one fires onPageSelected, which then fills the action bar as well.
            pager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onDestroyView(){
        // Adds nothing beyond the superclass behavior.
        super.onDestroyView();
    }

    /**
     * Sets the starting page; it affects the initial page only if called before onActivityCreated.
     */
    public  void setPosition(int index){
        this.index = index;
    }


}
