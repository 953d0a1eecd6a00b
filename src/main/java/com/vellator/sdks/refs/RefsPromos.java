/*
 * Shows a list of unexpired window elements from the local database and opens one when it is
 * tapped. onCreate builds the adapter around promoList and fills the list from the database. It
 * then runs Refs.AsyncCommsTask and refills the list when that task finishes. The layoutID and
 * packageName extras go to the adapter, with 0 and null used when there are no extras.
 */
package com.vellator.sdks.refs;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vellator.sdks.refs.interfaces.IElement;
import com.vellator.sdks.refs.util.UtilDataBase;
import com.vellator.sdks.refs.util.UtilNetwork;

import java.util.ArrayList;

public class RefsPromos extends Activity implements
		AdapterView.OnItemClickListener, IElement {
	private PromoAdapter adapter;

	private UtilDataBase dbHandler;

	private ArrayList<ElemWindow> promoList = new ArrayList<ElemWindow>();

	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promos_view);

		dbHandler = UtilDataBase.getInstance();

		Bundle extras = getIntent().getExtras();
		int userView = 0;
		String packageName = null;
		if (extras != null) {
			userView = extras.getInt("layoutID");
			packageName = extras.getString("packageName");
		}
		adapter = new PromoAdapter(getBaseContext(), userView, promoList);
		adapter.setPackageName(packageName);
		updatePromoList();

		list = (ListView) findViewById(R.id.promoList);

		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		Refs.AsyncCommsTask asyncInitialGet = new Refs.AsyncCommsTask() {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				updatePromoList();
			}
		};
		asyncInitialGet.execute(0);
	}

	private void updatePromoList() {
		// The adapter holds this same list, so it is cleared and refilled in place, and
		// notifyDataSetChanged then makes the ListView redraw.
		promoList.clear();

		Cursor c = dbHandler.getElemByType(UtilDataBase.TABLE_ID_ELEMENTS, "wndw");

		if (c.moveToFirst()) {
			do {
				Element promoElem = new Element(c);
				// Rows are requested by type wndw, whose elements carry their data in getWindow;
				// expired ones are skipped.
				if (!promoElem.hasExpired()) {
					promoList.add(promoElem.getWindow());
				}
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a network only a short toast is shown. Otherwise the clicked item id goes to
		// Refs.showWindow with the container layout, and the list is refreshed.
		if (UtilNetwork.isNetworkAvailable(getBaseContext())) {
			RelativeLayout promoContainer = (RelativeLayout) findViewById(R.id.promoContainer);
			Refs.showWindow((int) id, promoContainer);
			updatePromoList();
		} else {
			Toast.makeText(getBaseContext(), R.string.no_internet,
					Toast.LENGTH_SHORT).show();
		}
	}
}
