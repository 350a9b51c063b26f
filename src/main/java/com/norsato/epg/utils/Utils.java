/*
 * Gathers the stateless helpers the screens call. Alert dialogs forward button presses to a
 * DialogListener. Layout math turns the screen size into cover and logo sizes using the Const
 * column counts. Image downloads run on a small background pool and post back to the main thread.
 * Every date conversion goes through one GMT+7 formatter helper, so times of day and day
 * boundaries match regardless of the device's zone. The remaining helpers cover text and price
 * formatting, JSON list editing, network type detection and reminder alarms that hand off to
 * NotificationReceiver.
 */
package com.norsato.epg.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.norsato.epg.listener.DialogListener;
import com.norsato.epg.model.Channel;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.receiver.NotificationReceiver;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: dialogs, sizes, images, dates and prices. Dates are shown and
 * cut into days in Vietnam time (GMT+7), as the screens do.
 */
public class Utils {

    /**
     * A fixed offset with no daylight saving, used by every date helper below.
     */
    private static final TimeZone VN_TIME = TimeZone.getTimeZone("GMT+7");
    /**
     * Runs at most three downloads at once and queues the rest. The threads are daemons, so
     * pending loads never keep the process alive.
     */
    private static final ExecutorService imageLoader = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "loadImageURL");
            t.setDaemon(true);
            return t;
        }
    });

    // ---- dialogs

    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
     */
    public static void showAlertAndFinish(final Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    /**
     * Both buttons forward the dialog and the button constant to the listener. Dismissing the
     * dialog without a button calls neither method.
     */
    public static void showAlertWithChoose(Activity activity, String message, final DialogListener listener) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive(dialog, which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegative(dialog, which);
                    }
                }).show();
    }

    /**
     * One button: onPositive when it is pressed, onNegative when the dialog is cancelled.
     */
    public static void showAlertWithSingleChoose(Activity activity, String message, final DialogListener listener) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive(dialog, which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A cancel has no button of its own, so BUTTON_NEGATIVE is passed to keep
                        // onNegative's argument consistent with the two-button dialog.
                        listener.onNegative(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }).show();
    }

    /**
     * Two codes have their own message. Any other code falls through to the generic text with the
     * number appended, so 500 gives "Lỗi 500".
     */
    public static String alertErrorCode(int code) {
        switch (code) {
            case 23008:
                return "Tài khoản đã được đăng ký";
            case 23019:
                return "Thiết bị chưa được khởi tạo";
            default:
                return "Lỗi " + code;
        }
    }

    public static void hiddenKeyboard(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so the call
        // does nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shares the link with the apps that take text (Facebook among them).
     */
    public static void publishFeed(Activity activity, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        // A null title lets the system use its default chooser title.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    // ---- screen and sizes

    public static Point getScreenDimensions(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // For example, at density 2.0, 10 dp becomes 20 px. The result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isTablet(Context context) {
        // The size bits are masked out of screenLayout before the comparison, so large and
        // extra-large screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, and then the height is
        // reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * [width, height] of a cover in a row: posters (326x490) by the grid's column count, wide
     * covers (catch-up, layout 2) 2 a row upright and 3 across, as the category grid lays them out.
     */
    public static ArrayList<Integer> getDimenCover(int screenWidth, int screenHeight, int layout, boolean isCatchup, boolean isTablet) {
        // Equal width and height count as portrait.
        boolean landscape = screenWidth > screenHeight;
        int width;
        int height;
        // Layout 1 always gets posters, even for catch-up items. Any other layout uses the wide
        // cover for catch-up items or for layout 2.
        if (layout != 1 && (isCatchup || layout == 2)) {
            width = screenWidth / (landscape ? 3 : 2);
            // Wide covers keep a 762:490 ratio. For example, at 1080 px upright the width is 540
            // and the height is 540 × 490 / 762 = 347, after integer division.
            height = width * 490 / 762;
        } else {
            int columns = isTablet ? (landscape ? Const.COLUMN_TABLET_LANDSCAPE : Const.COLUMN_TABLET_PORTRAIT)
                    : (landscape ? Const.COLUMN_PHONE_LANDSCAPE : Const.COLUMN_PHONE_PORTRAIT);
            width = screenWidth / columns;
            // For example, a phone held upright at 1080 px gives 3 columns: width 360 and height
            // 360 × 490 / 326 = 541, after truncation.
            height = width * 490 / 326;
        }
        ArrayList<Integer> dimen = new ArrayList<>();
        dimen.add(width);
        dimen.add(height);
        return dimen;
    }

    /**
     * [width, height] of a channel logo in the home row: 4 a row upright, 6 across, 4:3.
     */
    public static ArrayList<Integer> getDimenChannel(int screenWidth, int screenHeight) {
        // For example, 1080 px upright gives a width of 1080 / 4 = 270, and the height is 270 × 3
        // / 4 = 202.
        int width = screenWidth / (screenWidth > screenHeight ? 6 : 4);
        ArrayList<Integer> dimen = new ArrayList<>();
        dimen.add(width);
        dimen.add(width * 3 / 4);
        return dimen;
    }

    // ---- images

    /**
     * Loads the image in the background and shows it, unless the view was given another url in
     * the meantime (recycled rows). The view's own tag holds the url.
     */
    public static void loadImageURL(Context context, final String url, final ImageView imageView) {
        // The tag is set even for an empty url, so an older download still in flight for this view
        // no longer matches and is dropped.
        imageView.setTag(url);
        if (url == null || url.isEmpty()) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        imageLoader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stream and the connection are each closed in finally blocks, so they are
                    // released even when decoding throws.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    final Bitmap bitmap;
                    try {
                        InputStream in = connection.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // Views can only be changed on the main thread, so the result is posted back
                    // to the main looper.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap means the data could not be decoded. A different tag
                            // means the row was reused for another url in the meantime.
                            if (bitmap != null && url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures are only logged, and the view keeps whatever image it had before.
                    EPGLog.e("loadImageURL", url + " " + e);
                }
            }
        });
    }

    /**
     * Only these three prefixes are rebuilt from the current urlBaseImage. Call this after the
     * config assigns a new base.
     */
    public static void refreshURLStatic() {
        Const.urlCover = Const.urlBaseImage + "cover/";
        Const.urlCoverSpotlight = Const.urlBaseImage + "spotlight/";
        Const.urlStudioLogo = Const.urlBaseImage + "studio/";
    }

    // ---- text

    /**
     * Every index of c in s, in order.
     */
    public static ArrayList<Integer> getCharPosition(String s, char c) {
        ArrayList<Integer> positions = new ArrayList<>();
        // Returns an empty list when c does not occur in s.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                positions.add(i);
            }
        }
        return positions;
    }

    /**
     * Wraps each item in double quotes, so that the list's toString is a JSON array of strings.
     */
    public static ArrayList<String> insertQuoteArray(ArrayList<String> items) {
        ArrayList<String> quoted = new ArrayList<>();
        for (String item : items) {
            // Items are wrapped as they are, without escaping, so any quote inside an item stays
            // as it is.
            quoted.add("\"" + item + "\"");
        }
        return quoted;
    }

    /**
     * Money with "." between thousands: 1500000 gives "1.500.000".
     */
    public static String formatNumber(int number) {
        // Grouping uses the US symbols with "." as the separator. The pattern has no fraction
        // part, so only whole numbers appear.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        return new DecimalFormat("#,###", symbols).format(number);
    }

    public static String convertEnglishToVietnameseTimeUnit(String unit) {
        if (unit == null) {
            return "";
        }
        // The unit is trimmed, lowercased and loses one trailing "s", so "Days " becomes "day" and
        // maps to "ngày".
        String u = unit.trim().toLowerCase(Locale.US);
        if (u.endsWith("s")) {
            u = u.substring(0, u.length() - 1);
        }
        switch (u) {
            case "hour":
                return "giờ";
            case "day":
                return "ngày";
            case "week":
                return "tuần";
            case "month":
                return "tháng";
            case "year":
                return "năm";
            default:
                // An unknown unit is returned as passed in, not in its trimmed form.
                return unit;
        }
    }

    public static boolean isValidEmail(String email) {
        // Null is rejected before the platform's email pattern is applied.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A Vietnamese mobile number: 0, 84 or +84, then 9 digits.
     */
    public static boolean isValidCellPhone(String phone) {
        // matches() must cover the whole string. For example, "+84912345678" passes: "+84", then
        // 9, then 8 more digits. The first of the nine digits cannot be 0.
        return phone != null && phone.matches("(0|\\+?84)[1-9][0-9]{8}");
    }

    /**
     * The stored password is kept encoded, not in plain text; decrypt gives it back.
     */
    public static String encrypt(String text) {
        // NO_WRAP keeps the output on one line, and decrypt must use the same flag to read it
        // back.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    // ---- dates

    public static Date getStartOfDay(Date date) {
        // The calendar works in GMT+7. An instant at 18:30 UTC is 01:30 on the next local day, so
        // its start of day is 17:00 UTC on the first UTC day.
        Calendar calendar = Calendar.getInstance(VN_TIME);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getEndOfDay(Date date) {
        // Ends on the last millisecond of the GMT+7 day, so a range check against the start and
        // end of the day includes its edges.
        Calendar calendar = Calendar.getInstance(VN_TIME);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * Unix time in seconds.
     */
    public static long convertDateToUnixTime(Date date) {
        // Integer division drops the milliseconds. For example, 1999 ms gives 1 s.
        return date.getTime() / 1000L;
    }

    /**
     * Unix time in seconds as "HH:mm", the start time of a programme in the day's schedule.
     */
    public static String convertUnixTimeToDateTime(long unixTime) {
        // Multiplying by 1000L keeps the arithmetic in long. For example, 3600 gives "08:00" in
        // GMT+7.
        return format("HH:mm", new Date(unixTime * 1000L));
    }

    /**
     * Unix time in seconds as "dd/MM/yyyy".
     */
    public static String convertUnixTimeToDate(long unixTime) {
        return format("dd/MM/yyyy", new Date(unixTime * 1000L));
    }

    /**
     * Air time of a catch-up item, "HH:mm - HH:mm dd/MM/yyyy", from ISO 8601 times with their
     * offset ("2026-12-16T19:00:00+07:00"); "" when one does not read as such.
     */
    public static String convertDateToString(String start, String end) {
        // The XXX pattern accepts both "+07:00" and "Z". The times are parsed with their own
        // offset and then shown in GMT+7.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        try {
            Date startDate = iso.parse(start);
            Date endDate = iso.parse(end);
            // Only the end time carries the date, on the assumption that both fall on the same
            // day.
            return format("HH:mm", startDate) + " - " + format("HH:mm dd/MM/yyyy", endDate);
        } catch (ParseException e) {
            return "";
        }
    }

    private static String format(String pattern, Date date) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setTimeZone(VN_TIME);
        return sdf.format(date);
    }

    // ---- JSON

    public static JSONArray removeJSONArray(JSONArray array, int index) {
        // Returns a copy with one item left out. An index outside the array returns a copy of the
        // whole array.
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                result.put(array.opt(i));
            }
        }
        return result;
    }

    /**
     * Recently watched entries {cId, cT, ts}, newest ("ts" largest) first.
     */
    public static JSONArray sortJsonArray(JSONArray array) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Items that are not JSON objects are dropped from the result.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(item);
            }
        }
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // Comparing b before a gives descending order. A missing "ts" counts as 0, so
                // those entries sort last.
                return Long.compare(b.optLong("ts"), a.optLong("ts"));
            }
        });
        return new JSONArray(items);
    }

    // ---- network

    /**
     * "cellularOFF" on a mobile network when the setting "pref_key_cellular" (play over mobile
     * data, off by default) is off, "cellularON" on a mobile network when it is on, else "wifi".
     */
    public static String checkCellular(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no active network, the result falls through to "wifi".
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            return pref.getBoolean("pref_key_cellular", false) ? "cellularON" : "cellularOFF";
        }
        return "wifi";
    }

    // ---- reminders

    /**
     * Saves the reminder's key (channel id and start, epoch seconds) with the given Const.MYALARM
     * editor and has NotificationReceiver called at the start; the same key replaces its alarm.
     */
    public static void setAlarm(Context context, SharedPreferences.Editor editor, Channel channel, long startTime) {
        // The key combines the channel id with the start time in seconds. It is both the
        // preference key and the intent action.
        String key = channel.getId() + "-" + startTime;
        editor.putString(key, channel.getTitle()).apply();
        // PendingIntent matching looks at the action but not the extras. Because the action is the
        // key, reminders with different keys get separate alarms, while the same key reuses one,
        // and FLAG_UPDATE_CURRENT refreshes its extras.
        Intent intent = new Intent(context, NotificationReceiver.class).setAction(key).putExtra(Const.TAG_KEY_ALARM, key)
                .putExtra(Const.TAG_NAME, channel.getTitle()).putExtra(Const.TAG_TEXTID, channel.getId())
                .putExtra(Const.TAG_STREAM, channel.getNetworkLocation());
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, startTime * 1000,
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
