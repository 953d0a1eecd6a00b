/*
 * Collects card number, CVV, expiry and full name, checks them, and posts an Authorize.Net
 * AUTH_CAPTURE request through CloudClient on a background task. paymentSuccessDelegate parses the
 * comma-separated reply and finishes the activity with one of the result codes below for its
 * caller. onCreate inflates the layout and wires every listener through
 * startTransactionAuthorizeNet. The expiry field opens a month/year picker via showDialog and
 * onCreateDialog. mYear, mMonth and mDay carry the picker state between onCreate, the date
 * listener and updateDate.
 */
package com.jalmenia.appid8083.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.PaymentInfo;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.utils.AlertHelper;
import com.jalmenia.appid8083.utils.Delegate;
import com.jalmenia.appid8083.utils.Pair;
import com.jalmenia.appid8083.utils.Utils;
import com.jalmenia.appid8083.utils.net.CloudClient;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.Calendar;

public class AuthorizePaymentActivity extends Activity {

	/**
	 * The id passed to showDialog and matched in onCreateDialog to build the expiry picker.
	 */
	static final int DATE_DIALOG_ID = 1;

	/**
	 * Result codes handed to setResult for the caller. Codes 1 to 4 correspond to the first field
	 * of the gateway reply ("1" becomes TRANSACTION_APPROVED and so on). TRANSACTION_ERROR is also
	 * used when building or sending the request throws, and NETWORK_ERROR comes only from the
	 * delegate's onError.
	 */
	public static final int TRANSACTION_APPROVED = 1;
	public static final int TRANSACTION_DECLINED = 2;
	public static final int TRANSACTION_ERROR = 3;
	public static final int TRANSACTION_HELDFORREVIEW = 4;
	public static final int NETWORK_ERROR = 5;

	private View authorizeView;
	/**
	 * Kept as a field rather than a local because updateDate, which runs from the date listener,
	 * writes the chosen month and year into it.
	 */
	private EditText expirationInput;

	/**
	 * Picker state: set to the current date in onCreate, replaced by the user's choice in the date
	 * listener, and formatted by updateDate.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		authorizeView = View.inflate(this, R.layout.authnet_credentials_dialog,
				null);
		setContentView(authorizeView);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Listeners are wired before the date fields are set. That order works because the date
		// fields are only read when the picker is first built on a later user event.
		startTransactionAuthorizeNet();
		// get the current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR); // current year
		mMonth = c.get(Calendar.MONTH); // current month
		mDay = c.get(Calendar.DAY_OF_WEEK); // current day

	}

	public void startTransactionAuthorizeNet() {
		
		final EditText cardInput = (EditText) authorizeView
				.findViewById(R.id.authnet_card_edit);
		final EditText ccvInput = (EditText) authorizeView
				.findViewById(R.id.authnet_ccv_edit);
		expirationInput = (EditText) authorizeView
				.findViewById(R.id.authnet_expiration_edit);
		final EditText fullnameInput = (EditText) authorizeView
				.findViewById(R.id.authnet_fullname_edit);

		expirationInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				

				// TYPE_NULL stops the field from taking typed input, so the expiry can only be
				// filled from the picker. The show and hide calls that follow leave the keyboard
				// hidden before the dialog opens.
				expirationInput.setInputType(InputType.TYPE_NULL);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(expirationInput, InputMethodManager.SHOW_FORCED);
			    imm.showSoftInput(expirationInput, InputMethodManager.SHOW_IMPLICIT); 
			    imm.hideSoftInputFromWindow(expirationInput.getWindowToken(), 0);
			    
			    // showDialog builds the dialog through onCreateDialog only on its first call and
			    // reuses it afterwards. So the picker's starting date is whatever mYear, mMonth
			    // and mDay held at that first call.
			    showDialog(DATE_DIALOG_ID);
			}

		});

		Button pay = (Button) authorizeView
				.findViewById(R.id.authnet_auth_login_button);
		pay.setText(getString(R.string.buy));
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		

		mgr.showSoftInput(fullnameInput, InputMethodManager.SHOW_IMPLICIT);

		// Returning false leaves the Enter key to its normal handling after the keyboard is hidden
		// and the picker is requested.
		expirationInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(expirationInput.getWindowToken(), 0);
					showDialog(DATE_DIALOG_ID);
				}
				return false;
			}
		});

		// Returning false lets the touch still reach the click listener, so a tap can request the
		// same managed picker from both handlers.
		expirationInput.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (v == expirationInput) {
					showDialog(DATE_DIALOG_ID);
				}
				return false;
			}
		});

		ccvInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ccvInput.getWindowToken(), 0);

				}
				return false;
			}
		});

		// Both objects live across taps on the pay button. The parameter list is cleared at the
		// start of each background run, so repeated payments don't pile up entries.
		final CharArrayWriter writer = new CharArrayWriter();
		final ArrayList<Pair<String, Object>> parameters = new ArrayList<Pair<String, Object>>();

		pay.setOnClickListener(new View.OnClickListener() {
			// Holds the progress dialog created in onPreExecute so onPostExecute can dismiss it.
			// execute(dialog) passes this field's value from before onPreExecute runs, so on the
			// first payment params[0] and the returned result are null.
			Dialog dialog;

			public void onClick(final View v) {

				// cuando los datos se llenan correcto
				if (!cardInput.getText().toString().equals("")
						&& cardInput.getText().toString() != null
						&& !expirationInput.getText().toString().equals("")
						&& expirationInput.getText().toString() != null
						&& !ccvInput.getText().toString().equals("")
						&& ccvInput.getText().toString() != null
						&& !fullnameInput.getText().toString().equals("")
						&& fullnameInput.getText().toString() != null) {
					
					// The card number must be 13 to 16 digits and nothing else, so a 12-digit
					// entry or one containing spaces or dashes shows the card error instead.
					if(!cardInput.getText().toString().matches("[0-9]{13,16}")){
						AlertHelper builder = new AlertHelper(v.getContext());
						builder.setTitle(R.string.failure)
								.setMessage(R.string.authorize_field_card)
								.setNeutralButton(R.string.payment_disabled_dialog_btn,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.dismiss();

											}
										});
						Dialog dial = builder.create();
						if (dial != null) {
							dial.show();
						}
					}else if (!ccvInput.getText().toString().matches("[0-9]{3}")) {
						AlertHelper builder = new AlertHelper(v.getContext());
						builder.setTitle(R.string.failure)
								.setMessage(R.string.authorize_field_ccv)
								.setNeutralButton(R.string.payment_disabled_dialog_btn,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.dismiss();

											}
										});
						Dialog dial = builder.create();
						if (dial != null) {
							dial.show();
						}
					}else if(Utils.isOnline(v.getContext())){

					new AsyncTask<Dialog, Object, Dialog>() {
						@Override
						protected void onPreExecute() {

							AlertHelper helper = new AlertHelper(
									AuthorizePaymentActivity.this);
							// Not cancelable, so the user can't dismiss the wait dialog while the
							// request is running.
							helper.setCancelable(false).enableAppViewerMode(true)
									.setTitle(R.string.starttransaction)
									.setMessage(R.string.pleasewait);

							Dialog progressDialog = helper.createProgress();
							dialog = progressDialog;

							if (dialog != null && !dialog.isShowing()) {
								dialog.show();
							}

						}

						@Override
						protected void onPostExecute(Dialog result) {
							if (result != null) {
								result.dismiss();
								dialog.dismiss();
							}
							try {
								result.dismiss();
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						};

						@Override
						protected Dialog doInBackground(Dialog... params) {
							try {
								// Clearing first keeps each request to exactly one set of
								// parameters, even though the list is shared across taps.
								parameters.clear();
								// The gateway credentials come from the cart info held by
								// Utils.getPaymentInfo().
								parameters.add(new Pair<String, Object>(
										"x_login",
										Utils.getPaymentInfo().getCartInfo().getPayment_authorize_user()));
								parameters.add(new Pair<String, Object>(
										"x_tran_key",
										Utils.getPaymentInfo().getCartInfo().getPayment_authorize_pass()));
								// The name:value pairs in the following URL
								// encoded string define the payment
								parameters.add(new Pair<String, Object>(
										"x_type", "AUTH_CAPTURE"));
								parameters.add(new Pair<String, Object>(
										"x_amount", Utils.getPaymentInfo().getTotalPrice()));
								parameters.add(new Pair<String, Object>(
										"x_card_num", cardInput.getText()
												.toString()));
								// Sent exactly as updateDate wrote it: two-digit month, a slash,
								// the year and a trailing space.
								parameters.add(new Pair<String, Object>(
										"x_exp_date", expirationInput.getText()
												.toString()));
								parameters.add(new Pair<String, Object>(
										"x_card_code", ccvInput.getText()
												.toString()));
								parameters.add(new Pair<String, Object>(
										"x_first_name", fullnameInput.getText()
												.toString()));
								// Asks for a delimited reply, which paymentSuccessDelegate splits
								// on commas to read the status code and transaction id.
								parameters.add(new Pair<String, Object>(
										"x_delim_data", true));
								parameters.add(new Pair<String, Object>(
										"x_version", 3.1));
								parameters.add(new Pair<String, Object>(
										"x_currency_code",
										BaseFragment.getApplication()
												.getCurrency()));

								// Posts to the URL stored in the authorize_url string resource,
								// with the shared writer, and reports the outcome through
								// paymentSuccessDelegate.
								CloudClient
										.postAuthorize(
												getString(R.string.authorize_url),
												parameters, writer,
												paymentSuccessDelegate);
								
							} catch (Exception e) {
								e.printStackTrace();
								// Any exception while building or sending the request ends the
								// activity with TRANSACTION_ERROR.
								setResult(TRANSACTION_ERROR);
								finish();
							}
							// Hands the dialog passed to execute on to onPostExecute as its
							// result.
							return params[0];

						}
					}.execute(dialog);
					
					//fin case este en linea
				}

				}// fin del primer si cuando los campos se llenan de forma
					// correcta
				else {
					// Reached when any of the four fields is empty; it only shows the errorempty
					// alert, and no request is sent.
					AlertHelper builder = new AlertHelper(v.getContext());
					builder.setTitle(R.string.failure)
							.setMessage(R.string.errorempty)
							.setNeutralButton(R.string.payment_disabled_dialog_btn,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();

										}
									});
					Dialog dial = builder.create();
					if(dial != null){
					dial.show();
					}
				}

			}
		});
	}// fin de la funcion

	/**
	 * Handles the gateway reply. It acts only when the selected payment has id 3; for any other
	 * payment the activity neither sets a result nor finishes here.
	 */
	private Delegate paymentSuccessDelegate = new Delegate() {
		@Override
		public void onSuccess(String url, Object result) {
			// The reply is split on commas; arr[0] holds the status code and arr[6] the
			// transaction id.
			String[] arr = result.toString().split(",");
			PaymentInfo pInfo = Utils.getPaymentInfo();
			// 3 identifies the Authorize.Net payment method
			if (pInfo.getSelectedPayment().getId() == 3) {
				Intent intentMessage = new Intent();
				if (arr[0] != null) {
					// Status "1" approves and returns arr[6] as TRANSACTION_ID, so the reply needs
					// at least seven fields. For "1,a,b,c,d,e,789" the id is "789". A first field
					// outside 1 to 4 sets no result, yet the activity still finishes, so the
					// caller gets the default canceled result.
					if (arr[0] == "1"
							|| arr[0].equals("1")) {
						intentMessage.putExtra("MESSAGE", "Success");
						intentMessage.putExtra("TRANSACTION_ID", arr[6]);
						setResult(TRANSACTION_APPROVED, intentMessage);
					} else if (arr[0] == "2"
							|| arr[0].equals("2")) {
						intentMessage.putExtra("MESSAGE",
								"Wrong ");
						setResult(TRANSACTION_DECLINED, intentMessage);
					} else if (arr[0] == "3"
							|| arr[0].equals("3")) {
						intentMessage.putExtra("MESSAGE", "invalid");
						setResult(TRANSACTION_ERROR, intentMessage);
					} else if (arr[0] == "4"
							|| arr[0].equals("4")) {
						intentMessage.putExtra("MESSAGE", "error");
						setResult(TRANSACTION_HELDFORREVIEW, intentMessage);
					}
				} else {
					intentMessage.putExtra("MESSAGE", "system");
					setResult(TRANSACTION_DECLINED, intentMessage);
				}
				

				finish();
			}
			  
		}

		@Override
		public void onError(String url, Exception e) {
			
			 // A failed request returns NETWORK_ERROR, with a result extra of -1.
			 Intent intentMessage = new Intent();
			 intentMessage.putExtra("result", -1);
			 setResult(NETWORK_ERROR, intentMessage);
			 finish();
		}
	};

	private Delegate paymentErrorDelegate = new Delegate() {
		@Override
		public void onSuccess(String url, Object result) {
			// Expects the result to be a Bundle with an errorMessage string, shown in a
			// non-cancelable alert; any other type throws ClassCastException at this cast.
			final Bundle b = (Bundle) result;
			AlertHelper builder = new AlertHelper(AuthorizePaymentActivity.this);
			builder.setCancelable(false).setNeutralButton(
					"Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setTitle(R.string.failure).setMessage(
					"2131427484 : "
							+ b.getString("errorMessage"));
			Dialog dial = builder.create();
			if(dial != null){
			dial.show();
			}
		}

		@Override
		public void onError(String url, Exception e) {
			
		}
	};

	/**
	 * Only DATE_DIALOG_ID produces a dialog; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = customDatePicker();
			break;
		}
		return dialog;
	}

	// Listener para el calendario
	DatePickerDialog.OnDateSetListener mDateSetListner = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDate();
		}
	};

	// actualiza el input del listener
	protected void updateDate() {
		// The picker's month is zero-based, so 1 is added and single digits are padded. mMonth 2
		// gives "03" and mMonth 10 gives "11", producing for example "03/" followed by the year
		// and a space.
		int localMonth = (mMonth + 1);
		String s = (localMonth < 10) ? "0" + localMonth : Integer
				.toString(localMonth);

		String localYear = Integer.toString(mYear);
		expirationInput.setText(new StringBuilder()
				.append(s)
				// Month is 0 based so add 1
				.append("/").append(localYear).append(" "));
	}

	// Date picker with the day field hidden, only month and year are chosen
	private DatePickerDialog customDatePicker() {
		// Starts from the stored date, then uses reflection to hide the day column so only month
		// and year can be chosen.
		DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListner,
				mYear, mMonth, mDay);
		try {

			// getDeclaredFields returns only the fields declared on the dialog's own runtime
			// class, and the private mDatePicker field is looked up by name.
			java.lang.reflect.Field[] datePickerDialogFields = dpd.getClass()
					.getDeclaredFields();
			for (java.lang.reflect.Field datePickerDialogField : datePickerDialogFields) {
				if (datePickerDialogField.getName().equals("mDatePicker")) {
					datePickerDialogField.setAccessible(true);
					DatePicker datePicker = (DatePicker) datePickerDialogField
							.get(dpd);

					java.lang.reflect.Field[] datePickerFields = datePickerDialogField
							.getType().getDeclaredFields();

					for (java.lang.reflect.Field datePickerField : datePickerFields) {
						// The day column is looked for under either of two private field names. If
						// neither exists, or access fails, the exception is swallowed and the
						// picker keeps its day column.
						if ("mDayPicker".equals(datePickerField.getName())
								|| "mDaySpinner".equals(datePickerField
										.getName())) {
							datePickerField.setAccessible(true);
							Object dayPicker = datePickerField.get(datePicker);
							((View) dayPicker).setVisibility(View.GONE);
						}
					}
				}
			}

		} catch (Exception ex) {
		}
		return dpd;
	}
}
