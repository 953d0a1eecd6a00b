/*
 * Static helpers shared across the app: one-time setup from an application context, a process-wide
 * shopping cart with totals and badge views, image fetching and bitmap shaping, map camera
 * fitting, hex hashing, URL shortening, connectivity checks, Facebook and Twitter sharing, and
 * PayPal payment setup. setContext must run first, since it stores the context, builds the image
 * loader, clears the cart, loads the Twitter keys, picks the PayPal server value and records the
 * screen size that other methods read. The cart list, the current PaymentInfo and the user and
 * shop emails are static state. createPayment and authorizePayment write the payment, and
 * getPaymentInfo hands it to the authorize screen. Twitter posting runs on a worker thread and
 * reports back through a Handler that dismisses the share dialog and shows a toast.
 */
package com.jalmenia.appid8083.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.activities.AuthorizePaymentActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.entities.CartCountry;
import com.jalmenia.appid8083.entities.PaymentInfo;
import com.jalmenia.appid8083.entities.Product;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.fragment.CartFragment;
import com.jalmenia.appid8083.utils.net.BitlyAndroid;

import java.io.File;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class Utils {
  /**
   * Option codes for delivery and payment choices. TYPE_PAYMENT_AUTHORIZE doubles as the request
   * code authorizePayment passes to startActivityForResult, so results must be matched against
   * that value.
   */
  public final static int TYPE_DELIVERY_ADDRESS = 1;
  public final static int TYPE_DELIVERY_PICKUP = 2;
  public final static int TYPE_PAYMENT_AUTHORIZE = 3;
  public final static int TYPE_PAYMENT_TRANSFER = 4;
  public final static int TYPE_PAYMENT_DESTINATION = 5;
  public final static int TYPE_PAYMENT_NO = 6;
  public final static int TYPE_PAYMENT_PAYPAL = 7;
  /**
   * Preferences file named "facebook", opened in authorizeFB and reused by its login callback to
   * persist the token and expiry.
   */
  protected static SharedPreferences mPrefs;

  /**
   * PayPal server argument for initWithAppID. setContext sets it to 0 when the appviewer resource
   * reads "true" in any letter case and to 1 otherwise, so setContext must run before
   * initPaypalLibrary.
   */
  private static int server = 0;
  private static Resources res;
  private static ImageLoader imageLoader;
  private static File cacheDir;
  private static Facebook facebook;
  private static TwitterApp mTwitter;
  /**
   * The current Twitter share dialog. tweet replaces it, and the message handler dismisses it once
   * a post attempt finishes.
   */
  private static Dialog dialog;
  private static Context context;
  private static String pickupStore;
  private static String userEmail, shopEmail;
  public static LatLng latlng;
  private static PaymentInfo paymentInfo;

  /**
   * Loaded from string resources on the first setContext call and kept for every TwitterApp that
   * tweet builds.
   */
  private static String TWITTER_CONSUMER_KEY = null;
  private static String TWITTER_CONSUMER_SECRET = null;

  /**
   * Pixel size of the default display, filled in by setContext. tweet makes its dialog 40 px
   * narrower than this width.
   */
  private static int screenWidth;
  private static int screenHeight;
  private static BitlyAndroid bitly;
  private static PayPal ppInstance;

  public static File getCacheDir() {
    return cacheDir;
  }

  /**
   * These start as -1 and empty strings, and nothing in this class changes them.
   */
  public static int promoModuleIndex = -1;
  public static int loyaltyModuleIndex = -1;
  public static String promoModuleName = "";
  public static String loyaltyModuleName = "";
  public static String menuType = "";

  public static ArrayList<CartCountry> cartCountries = new ArrayList<CartCountry>();
  /**
   * Process-wide cart. addToCart and removeFromCart lock on the class, while getCart hands out
   * this same list for totals and badges to iterate.
   */
  private static ArrayList<Product> cart = new ArrayList<Product>();
  private static Delegate onSuccessPaymentDelegate;
  private static Delegate onPaymentFailedDelegate;

  private static Handler myHandler = null;

  /**
   * Lazily creates one Handler bound to the main looper, so runnables posted through it run on the
   * UI thread whatever thread calls this.
   */
  public static Handler getHandler() {
    if (myHandler == null) myHandler = new Handler(Looper.getMainLooper());
    return myHandler;
  }

  @SuppressLint("NewApi")
  public synchronized static void setContext(Context ctx) {
    // Keeps the application context rather than the one passed in, so the static field never holds
    // an Activity.
    context = ctx.getApplicationContext();

    imageLoader = new ImageLoader(context);
    // Each call starts with an empty cart, so calling setContext again discards any items already
    // added.
    clearCart();
    // The keys are read only once, and later calls keep the first values.
    if (context != null && TWITTER_CONSUMER_KEY == null) {
      TWITTER_CONSUMER_KEY = context.getString(R.string.twi_api_key);
      TWITTER_CONSUMER_SECRET = context.getString(R.string.twi_api_secret);
    }

    // PayPal environment passed to initWithAppID
    if (context.getString(R.string.appviewer).equalsIgnoreCase("true")) {
      server = 0;
    } else {
      server = 1;
    }

    // The image cache directory is fixed on the first call as "imgs" under the app cache dir.
    // mkdirs is harmless if it already exists.
    if (cacheDir == null) {
      cacheDir = new File(context.getCacheDir().getAbsolutePath() + "/imgs");
      cacheDir.mkdirs();
    }
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    setScreenWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setScreenHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // API 13 and above use Display.getSize, and older versions fall back to getWidth and
    // getHeight.
    if (Build.VERSION.SDK_INT > 12) {
      Point size = new Point();
      display.getSize(size);
      setScreenWidth(size.x);
      setScreenHeight(size.y);
    } else {
      setScreenWidth(display.getWidth());
      setScreenHeight(display.getHeight());
    }
  }

  public static Resources getResources() {
    // Caches Resources from the stored context on first use and returns null until setContext has
    // run.
    if (res == null && context != null) {
      res = context.getResources();
    }
    return res;
  }

  public static synchronized void addToCart(Product p) {
    Utils.cart.add(p);
  }

  public static synchronized void removeFromCart(Product p) {
    Utils.cart.remove(p);
  }

  /**
   * Returns the list itself, not a copy, so callers see and change the same instance the totals
   * read.
   */
  public static List<Product> getCart() {
    return cart;
  }

  @SuppressLint("NewApi")
  public static String removeAccents(String text) {
    // NFD splits an accented letter into its base letter plus a combining mark, and the regex
    // strips the marks, so "Café" becomes "Cafe". Null stays null, and on API 9 or lower the text
    // is returned unchanged.
    return Build.VERSION.SDK_INT > 9 ? text == null ? null :
        Normalizer.normalize(text, Normalizer.Form.NFD)
            .replaceAll("\\p{InCombiningDiacriticalMarks}+", "") :
        text;
  }

  /**
   * Receives the outcome of TwitterApp authorization. On completion the string it reports is
   * passed to postToTwitter, and on error a failure toast is shown.
   */
  private static final TwitterApp.TwDialogListener mTwLoginDialogListener =
      new TwitterApp.TwDialogListener() {
    @Override
    public void onComplete(String value) {
      postToTwitter(value);
    }

    @Override
    public void onError(String value) {
      Toast.makeText(getContext(),
                     R.string.twitter_confirmation_dialog_error_msg,
                     Toast.LENGTH_LONG)
          .show();
    }
  };

  /**
   * Handler bound to the looper of the thread that first loads Utils. what 1 means updateStatus
   * threw and any other value means success. Either way the share dialog is dismissed before the
   * toast appears.
   */
  private static Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (dialog != null && dialog.isShowing()) dialog.dismiss();
      Toast.makeText(getContext(),
                     msg.what == 1 ? R.string.twitter_confirmation_dialog_error_msg : R.string.twitter_confirmation_dialog_succeed_msg,
                     Toast.LENGTH_LONG)
          .show();
    }
  };

  /**
   * Runs the status update on a new thread and reports through mHandler. A null or empty value
   * skips updateStatus but still reports what 0, which shows the success message.
   */
  protected static void postToTwitter(final String value) {
    new Thread() {
      @Override
      public void run() {
        int what = 0;
        try {
          if (value != null && !value.equals("")) {
            mTwitter.updateStatus(value);
          }
        } catch (Exception e) {
          what = 1;
        }
        mHandler.sendMessage(mHandler.obtainMessage(what));
      }
    }.start();
  }

  public static Context getContext() {
    return context;
  }

  // SetImage
  public static void fetchImage(
      String _url, ImageView view, boolean isThumb, int width, int height) {
    // Delegates to the shared ImageLoader, which exists only after setContext. width and height
    // are passed on for sizing.
    imageLoader.DisplayImage(_url, view, isThumb, false, width, height);
  }

  public static void fetchImage(String _url, ImageView view, boolean isThumb) {
    imageLoader.DisplayImage(_url, view, isThumb, false);
  }

  public static void fetchRoundedImage(String _url, int corner, ImageView view) {
    // Asks the loader for the thumbnail with its rounded flag set.
    imageLoader.DisplayImage(_url, view, true, true);
  }

  /**
   * Returns the MD5 digest of s as 32 lowercase hex characters, computed by encode.
   */
  public final static String md5(final String s) {
    return encode(
        "MD5",
        s);
  }

  /**
   * Hashes the bytes of s in the platform default charset with the named MessageDigest algorithm
   * and returns lowercase hex. An unknown algorithm prints the stack trace and yields an empty
   * string.
   */
  public final static String encode(String encoding, final String s) {
    String s1;
    try {
      MessageDigest digest = java.security.MessageDigest.getInstance(encoding);
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();

      // Create Hex String
      StringBuffer hexString = new StringBuffer();
      for (int i = 0; i < messageDigest.length; i++) {
        // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff". The padding
        // loop then turns 0x0a into "0a" instead of "a", keeping exactly two characters per byte.
        String h = Integer.toHexString(0xFF & messageDigest[i]);
        while (h.length() < 2) h = "0" + h;
        hexString.append(h);
      }
      s1 = hexString.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      s1 = "";
    }
    return s1;
  }

  public static void postFB(String title,
                            String link,
                            String description,
                            String mediaUrl,
                            Activity activity,
                            Facebook.DialogListener listener) {
    // Restores or starts a Facebook session before the feed dialog opens.
    authorizeFB(activity);

    // Only non-null arguments are added. The description goes through Html.fromHtml, so any markup
    // becomes plain text.
    Bundle args = new Bundle();

    if (title != null) {
      args.putString("name", title);
    }
    if (mediaUrl != null) {
      args.putString("picture", mediaUrl);
    }
    if (link != null) {
      args.putString("link", link);
    }
    if (description != null) {
      args.putString("description",
                     Html.fromHtml(description).toString());
    }

    // The caption is always a single space.
    args.putString("caption", " ");

    facebook.dialog(activity, "feed", args, listener);

  }

  /**
   * Creates the Facebook client once and reapplies any saved token and expiry from the "facebook"
   * preferences. Only when the session is still invalid does it call authorize with
   * publish_stream. On completion the new token and expiry are written back, errors are printed,
   * and cancel does nothing.
   */
  private synchronized static void authorizeFB(Activity activity) {

    if (facebook == null)
      facebook = new Facebook(activity.getString(R.string.fb_api_id));
    mPrefs = context.getSharedPreferences("facebook", Context.MODE_PRIVATE);

    String access_token = mPrefs.getString("access_token", null);
    long expires = context.getSharedPreferences("facebook", Context.MODE_PRIVATE)
        .getLong("access_expires", 0);
    if (access_token != null) {
      facebook.setAccessToken(access_token);
    }
    // 0 is the default for a missing key, so an absent expiry is left unset.
    if (expires != 0) {
      facebook.setAccessExpires(expires);
    }

    if (!facebook.isSessionValid()) {
      facebook.authorize(activity, new String[] {"publish_stream"},
                         new Facebook.DialogListener() {

                           @Override
                           public void onComplete(Bundle values) {
                             SharedPreferences.Editor editor = mPrefs.edit();
                             editor.putString("access_token",
                                              facebook.getAccessToken());
                             editor.putLong("access_expires",
                                            facebook.getAccessExpires());
                             editor.commit();
                           }

                           @Override
                           public void onFacebookError(FacebookError error) {
                             error.printStackTrace();
                           }

                           @Override
                           public void onError(DialogError e) {
                             e.printStackTrace();
                           }

                           @Override public void onCancel() {}
                         });
    }
  }

  public synchronized static void tweet(final Activity activity, String text) {
    // Dismisses any earlier share dialog and builds a new TwitterApp on each call. mTwitter then
    // points at the same instance that postToTwitter and the login listener use.
    if (dialog != null && dialog.isShowing()) dialog.dismiss();
    mTwitter =
        new TwitterApp(activity, TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
    mTwitter.setListener(mTwLoginDialogListener);

    // A translucent, untitled dialog hosts the inflated layout, with rounded backgrounds on the
    // panel, the text field and the send button.
    dialog = new Dialog(activity, android.R.style.Theme_Translucent);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    View v = View.inflate(activity,
                          R.layout.twitter_share_layout,
                          null);
    PaintDrawable bg = new PaintDrawable(Color.parseColor("#2082a8"));
    bg.setCornerRadius(15);
    v.setBackgroundDrawable(bg);

    ((EditText) v.findViewById(R.id.tweet_text_input))
        .addTextChangedListener(new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s,
                                    int start,
                                    int before,
                                    int count) {}

          @Override
          public void beforeTextChanged(CharSequence s,
                                        int start,
                                        int count,
                                        int after) {}

          @Override
          public void afterTextChanged(Editable s) {
            // Trims any edit beyond 140 characters, for example 150 pasted characters keep only
            // the first 140. This also covers the initial setText below, because the watcher is
            // attached first.
            if (s.length() > 140) s.delete(140, s.length());
          }
        });
    ((EditText) v.findViewById(R.id.tweet_text_input)).setText(text);

    PaintDrawable c = new PaintDrawable(Color.BLACK);
    c.setCornerRadius(10);

    v.findViewById(R.id.tweet_send_btn).setBackgroundDrawable(c);

    PaintDrawable d = new PaintDrawable(Color.WHITE);
    d.setCornerRadius(10);

    v.findViewById(R.id.tweet_text_input)
        .setBackgroundDrawable(d);

    ((Button) v.findViewById(R.id.tweet_send_btn)).setTextColor(Color.WHITE);

    v.findViewById(R.id.tweet_send_btn)
        .setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // Reads the field's text at click time. With a stored access token it posts directly,
            // and otherwise it starts authorize with that text.
            String tweet =
                ((EditText) dialog.findViewById(R.id.tweet_text_input))
                    .getText()
                    .toString();
            final ProgressDialog progress =
                ProgressDialog.show(activity, "", "Loading. Please wait...", true);
            if (mTwitter.hasAccessToken()) {
              postToTwitter(tweet);
            } else {
              mTwitter.authorize(tweet);
            }
            progress.dismiss();
          }
        });

    // The dialog content is centered, its width is the screen width from setContext minus 40 px,
    // and its height wraps the content.
    dialog.addContentView(v,
                          new FrameLayout.LayoutParams(Utils.screenWidth - 40,
                                                       ViewGroup.LayoutParams.WRAP_CONTENT,
                                                       Gravity.CENTER));

    // Cancelling the dialog, for example with back, shows the failure toast.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        Toast.makeText(getContext(),
                       R.string.twitter_confirmation_dialog_error_msg,
                       Toast.LENGTH_LONG)
            .show();
      }
    });
    if (!dialog.isShowing()) dialog.show();
  }

  /**
   * Draws src into a new ARGB_8888 bitmap of the same size through a SRC_ATOP color filter, so
   * each pixel takes colorf while keeping its own alpha. With an opaque colorf, an icon's
   * silhouette becomes a flat shape of that color. src itself is left unchanged.
   */
  public static Bitmap changeColor(Bitmap src, int colorf) {
    Bitmap mb =
        Bitmap.createBitmap(src.getWidth(),
                            src.getHeight(),
                            Bitmap.Config.ARGB_8888);

    Canvas c = new Canvas(mb);
    Paint p = new Paint();
    p.setColorFilter(new PorterDuffColorFilter(
        colorf, PorterDuff.Mode.SRC_ATOP));
    c.drawBitmap(src, 0, 0, p);
    return mb;
  }

  public static void moveToCentroid(final GoogleMap map, List<LatLng> list) {
    // A null map, a null list or an empty list does nothing.
    if (map == null || list == null || list.size() == 0) return;

    // A single point centers the camera on it at zoom 14.
    if (list.size() == 1) {
      map.animateCamera(
          CameraUpdateFactory.newLatLngZoom(list.get(0), 14));
    } else {
      // Several points are fitted in their bounding box with 25 px padding, posted 50 ms later on
      // the main handler. newLatLngBounds throws IllegalStateException while the map has no size
      // yet, so the call is tried once more and a second failure is only printed.
      final LatLngBounds.Builder creator = LatLngBounds.builder();
      for (LatLng item : list) {
        creator.include(item);
      }

      final LatLngBounds lats = creator.build();

      Utils.getHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          try {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(lats, 25));
          } catch (IllegalStateException e) {
            try {
              map.animateCamera(CameraUpdateFactory.newLatLngBounds(lats, 25));
            } catch (IllegalStateException e1) {
              e1.printStackTrace();
            }
          }
        }
      }, 50);
    }
  }

  /**
   * Rounds using the bitmap's own size. Any Throwable, including an out-of-memory error from
   * createBitmap, is printed and the original bitmap is returned.
   */
  public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int percent) {
    try {
      bitmap = getRoundedCornerBitmap(bitmap,
                              bitmap.getWidth(),
                              bitmap.getHeight(),
                              percent);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  public static Bitmap getRoundedCornerBitmap(
      Bitmap bitmap, int width, int height, int percent) {
    Bitmap output = Bitmap.createBitmap(width,
                                        height,
                                        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    final int color = 0xff424242;
    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, width, height);
    final RectF rectF = new RectF(rect);
    // The radius is percent of the longer side, so a 200x100 bitmap at 10 gives 0.1 * 200 = 20 px.
    final float roundPx =
        ((float) percent / 100) * (float) Math.max(width, height);

    paint.setAntiAlias(true);
    // The canvas is first cleared to transparent, then an opaque rounded rectangle is painted as a
    // mask. With SRC_IN the bitmap lands only where the mask is, so the corners stay transparent
    // and only the mask color's full alpha matters.
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(color);
    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, rect, rect, paint);

    return output;
  }

  /**
   * Sums quantity times price over the cart. Commas become dots and apostrophes are dropped, so
   * "1'250,50" parses as 1250.50, and a quantity of 2 adds 2501.0. A null price or one that still
   * fails to parse throws, is caught, and adds nothing.
   */
  public static double getTotalCart() {
    double sum = 0;
    for (Product p : Utils.getCart()) {
      try {
        sum +=
            p.getQuantity() *
                Double.parseDouble(p.getPrice().replace(',', '.').replace("'", ""));
      } catch (Exception e) {
      }
    }
    return sum;
  }

  /**
   * Applies the same parsing and skipping rules as getTotalCart, but to each product's IVA value.
   */
  public static double getTotalIvaCart() {
    double sum = 0;
    for (Product p : Utils.getCart()) {
      try {
        sum +=
            p.getQuantity() *
                Double.parseDouble(p.getIva().replace(',', '.').replace("'", ""));
      } catch (Exception e) {
      }
    }
    return sum;
  }

  /**
   * Styles tv as a count badge showing the cart size. A red rounded layer inset 3 px inside a
   * white one leaves a white border.
   */
  public static TextView updateMenuBadge(TextView tv) {

    LayerDrawable bg = null;

    bg = new LayerDrawable(new Drawable[] {new PaintDrawable(Color.WHITE),
                                           new PaintDrawable(Color.RED)});
    ((PaintDrawable) bg.getDrawable(0)).setCornerRadius(25);
    ((PaintDrawable) bg.getDrawable(1)).setCornerRadius(25);
    bg.setLayerInset(1, 3, 3, 3, 3);

    tv.setText(getCart().size() + "");
    tv.setBackgroundDrawable(bg);
    tv.setTextColor(Color.WHITE);
    tv.setTypeface(Typeface.DEFAULT_BOLD);
    tv.setPadding(10, 0, 10, 0);
    return tv;
  }

  public static TextView updateBadge(FragTabActivity a) {
    TextView tv = null;
    LayerDrawable bg = null;

    // Acts only when the activity reports a cart tab, and otherwise returns null. The badge is
    // shown when the cart has items and set to GONE when it is empty.
    if (a.getCartTabIndex() > -1) {
      tv = a.getBadge(a.getCartTabIndex() < 0 ? 0 : a.getCartTabIndex());

      bg = new LayerDrawable(new Drawable[] {
          new PaintDrawable(Color.WHITE), new PaintDrawable(Color.RED)});
      ((PaintDrawable) bg.getDrawable(0)).setCornerRadius(25);
      ((PaintDrawable) bg.getDrawable(1)).setCornerRadius(25);
      bg.setLayerInset(1, 3, 3, 3, 3);

      tv.setText(getCart().size() + "");
      tv.setBackgroundDrawable(bg);
      tv.setTextColor(Color.WHITE);
      tv.setTypeface(Typeface.DEFAULT_BOLD);
      tv.setPadding(10, 0, 10, 0);
      if (getCart().size() > 0) tv.setVisibility(View.VISIBLE);
      else tv.setVisibility(View.GONE);
    }
    return tv;
  }

  public static void servicePaypal(Activity a, PaymentInfo pInfo) {
    // Starts PayPalService with the "live" environment extra, plus the client id and receiver
    // account taken from the payment's cart info.
    Intent intent = new Intent(a, PayPalService.class);
    intent.putExtra("com.paypal.android.sdk.environment",
                    "live");
    intent.putExtra("com.paypal.android.sdk.clientId",
                    pInfo.getCartInfo().getPayment_paypal_id());
    intent.putExtra("com.paypal.android.sdk.receiverEmail",
                    pInfo.getCartInfo().getPayment_paypal_account());

    a.startService(intent);
  }

  public synchronized static void initPaypalLibrary(String paypalAppID) {
    // Initializes the library at most once and only after setContext. An instance PayPal already
    // holds is reused before initWithAppID is called with the server value from setContext.
    if (context != null && ppInstance == null) {
      ppInstance = PayPal.getInstance();
      if (ppInstance == null) {
        ppInstance = PayPal.initWithAppID(context, paypalAppID, server);
        ppInstance.setLanguage("en_US");
        ppInstance.getCheckoutButton(context, 1, 0)
            .updateButton();
        ppInstance.setFeesPayer(0);
        ppInstance.setShippingEnabled(false);
        ppInstance.setDynamicAmountCalculationEnabled(false);
      }
    }
  }

  public static PayPalPayment createPayment(PaymentInfo pInfo) {
    // Records the payment for later reads through getPaymentInfo. The emails are replaced only
    // when a cart user exists, and otherwise the previous values remain.
    paymentInfo = pInfo;
    if (pInfo.getCartUser() != null) {
      userEmail = pInfo.getCartUser().getMail();
      shopEmail = pInfo.getCartInfo().getEmailShop();
    }

    initPaypalLibrary(pInfo.getCartInfo().getPayment_paypal_id());

    PayPalPayment payment = new PayPalPayment();

    // The currency comes from the application object, and the recipient is the PayPal account from
    // the cart info.
    payment.setCurrencyType(BaseFragment.getApplication().getCurrency());
    payment.setRecipient(pInfo.getCartInfo().getPayment_paypal_account());
    // The subtotal goes through the string form of the total, so whatever getTotalPrice returns
    // must print as a number that BigDecimal accepts.
    payment.setSubtotal(new BigDecimal(pInfo.getTotalPrice() + ""));

    payment.setPaymentType(0);

    payment.setMerchantName(context.getString(R.string.app_name));

    return payment;
  }

  public static void authorizePayment(Activity a, final PaymentInfo cart) {
    // AuthorizePaymentActivity reads the payment back through getPaymentInfo; its answer comes
    // to the shell's onActivityResult under the payment type.
    paymentInfo = cart;
    a.startActivityForResult(new Intent(a, AuthorizePaymentActivity.class), TYPE_PAYMENT_AUTHORIZE);
  }

  /**
   * setContext also calls this, so every re-initialization empties the cart and triggers the
   * fragment refresh.
   */
  public static void clearCart() {
    cart.clear();
    CartFragment.refreshCart();
  }

  public static String getUserEmail() {
    return userEmail;
  }

  public static String getShopEmail() {
    return shopEmail;
  }

  public static String getPickupStore() {
    return pickupStore;
  }

  /**
   * The delegates are only stored here, and code that handles payment results reads them back
   * through these getters.
   */
  public static Delegate getSuccessPaymentDelegate() {
    return onSuccessPaymentDelegate;
  }

  public static Delegate getPaymentFailedDelegate() {
    return onPaymentFailedDelegate;
  }

  public static void setSuccessPaymentDelegate(Delegate delegate) {
    onSuccessPaymentDelegate = delegate;
  }

  public static void setPaymentFailedDelegate(Delegate delegate) {
    onPaymentFailedDelegate = delegate;
  }

  public static int getScreenWidth() {
    return screenWidth;
  }

  private static void setScreenWidth(int screenWidth) {
    Utils.screenWidth = screenWidth;
  }

  public static int getScreenHeight() {
    return screenHeight;
  }

  private static void setScreenHeight(int screenHeight) {
    Utils.screenHeight = screenHeight;
  }

  public static String urlShorten(String url) throws Exception {
    // The shortener client is built on first use with credentials from string resources. Any
    // exception from getShortUrl propagates to the caller.
    if (bitly == null) {
      bitly = new BitlyAndroid(getContext().getString(R.string.bitly_username),
                               getContext().getString(R.string.bitly_api_key));
    }

    return bitly.getShortUrl(url);
  }

  /**
   * Uses the given context rather than the stored one, so it works before setContext. No active
   * network gives false.
   */
  public static boolean isOnline(Context mContext) {
    ConnectivityManager cm =
        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
      return true;
    }
    return false;
  }

  /**
   * Holds whichever of createPayment, authorizePayment or setPaymentInfo ran last.
   */
  public static PaymentInfo getPaymentInfo() {
    return paymentInfo;
  }

  public static void setPaymentInfo(PaymentInfo paymentInfo) {
    Utils.paymentInfo = paymentInfo;
  }

  public static void setMenuType(String sMenuType) {
    menuType = sMenuType;
  }

  public static String getMenuType() {
    return menuType;
  }
}
