/*
 * Edits the contact name, mail and phone, stored in the activity's private preferences under
 * user_name, user_mail and user_phone, which AddressFragment also reads for its name fallback.
 * onResume fills each field from its saved value, falling back separately per field to the
 * "loyalty" preferences when the saved value is empty. The accept action commits the three fields
 * and pops the back stack.
 */
package com.jalmenia.appid8083.fragment.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aramobile.lib.ActionBar;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.fragment.BaseFragment;

import java.util.ArrayList;

public class UserFragment extends BaseFragment {

    EditText user_info_name;
    EditText user_info_mail;
    EditText user_info_phone;

    static UserFragment newInstance(){
        return new UserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret =  inflater.inflate(R.layout.frag_user_info, null);
        ret.setBackgroundColor(Color.parseColor(getPriBgColor()));

        user_info_name = (EditText) ret.findViewById(R.id.user_info_name);
        user_info_mail = (EditText) ret.findViewById(R.id.user_info_mail);
        user_info_phone = (EditText) ret.findViewById(R.id.user_info_phone);

        user_info_name.setHint(R.string.fusername);
        user_info_mail.setHint(R.string.fusermail);
        user_info_phone.setHint(R.string.fuserphone);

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

                // Each field is stored as typed, including empty text, which makes onResume use
                // the loyalty fallback again next time.
                SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("user_name", user_info_name.getText().toString());
                editor.putString("user_mail", user_info_mail.getText().toString());
                editor.putString("user_phone", user_info_phone.getText().toString());
                editor.commit();

                // Popped only after the synchronous commit, so the previous screen sees the new
                // values.
                getFragmentManager().popBackStack();


            }
        });

        setActionsButton(actions);
        return ret;
    }

    /**
     * Ignores its argument; the fields are filled only in onResume.
     */
    public void loadData(Object dataToLoad){

    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        String fuser_name = sharedPref.getString("user_name","");
        String fuser_mail = sharedPref.getString("user_mail","");
        String fuser_phone = sharedPref.getString("user_phone","");

        SharedPreferences prefs = getActivity().getSharedPreferences("loyalty", Context.MODE_PRIVATE);
        String ly_name = prefs.getString("name","");
        String ly_surname = prefs.getString("surname","");
        String ly_phone = prefs.getString("phone","");
        String ly_mail = prefs.getString("email","");

        // The name falls back only when both loyalty name and surname are non-empty. For example,
        // empty user_name with loyalty "N" and "S" gives "N S"; with an empty surname the field
        // stays empty.
        if (fuser_name.length() == 0
                && ly_name.length() > 0
                && ly_surname.length() > 0){
            fuser_name = ly_name + " "+ly_surname;
        }

        // Mail and phone fall back independently, each needing only its own loyalty value.
        if (fuser_mail.length() == 0
                && ly_mail.length() > 0){
            fuser_mail = ly_mail;
        }

        if (fuser_phone.length() == 0
                && ly_phone.length() > 0){
            fuser_phone = ly_phone;
        }

        // Runs on every resume, replacing any text typed but not yet accepted.
        this.user_info_name.setText (fuser_name);
        this.user_info_mail.setText (fuser_mail);
        this.user_info_phone.setText (fuser_phone);
    }
}
