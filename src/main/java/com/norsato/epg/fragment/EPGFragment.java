/*
 * Shows a horizontal strip of 15 days around today (GMT+7) above an EPG grid, and turns taps on
 * channels and programmes into playback, reminders or a purchase flow. onCreateView builds the day
 * list, loads the channels once into the arChannel cache, then hands each day's start and end
 * bounds to MockDataService to fill the grid; a day tap in onClick reloads the grid for that day.
 * Channel and programme taps go through playChannel, which plays a channel without a DRM id at
 * once, and otherwise checks sign-in and compares the channel's product refs with the account's
 * list, falling back to a product list, free purchase, top-up or payment gateway. Results from the
 * sign-in, promotion and gateway screens come back through onActivityResult; the gateway path
 * checks payment status once after two seconds, then rechecks the account. The fields service and
 * arProductRefs are written by playChannel and read later by the purchase callbacks, so those
 * callbacks assume a channel was tapped first.
 */
package com.norsato.epg.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.epg.ChannelPlayerActivity;
import com.norsato.epg.EPGApplication;
import com.norsato.epg.MainActivityNavigationView;
import com.norsato.epg.PromotionActivity;
import com.norsato.epg.R;
import com.norsato.epg.SignInActivity;
import com.norsato.epg.adapter.CalendarRecylerViewAdapter;
import com.norsato.epg.adapter.PaymentMethodAdapter;
import com.norsato.epg.customview.epgcustom.EPG;
import com.norsato.epg.customview.epgcustom.EPGClickListener;
import com.norsato.epg.customview.epgcustom.EPGData;
import com.norsato.epg.customview.epgcustom.domain.EPGChannel;
import com.norsato.epg.customview.epgcustom.domain.EPGEvent;
import com.norsato.epg.customview.epgcustom.misc.MockDataService;
import com.norsato.epg.listener.AccountListener;
import com.norsato.epg.listener.ChannelListener;
import com.norsato.epg.listener.ProductListener;
import com.norsato.epg.listener.TransactionListener;
import com.norsato.epg.model.Channel;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.Product;
import com.norsato.epg.model.Service;
import com.norsato.epg.rest.AccountApi;
import com.norsato.epg.rest.ChannelApi;
import com.norsato.epg.rest.ProductApi;
import com.norsato.epg.rest.TransactionApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the progress-dialog helpers and myProgressDialog inherited from BaseFragment, and serves as
 * the day strip's click listener through View.OnClickListener.
 */
public class EPGFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The grid view; null until onCreateView runs, hence the null check in onDestroy.
     */
    private EPG epg;
    private RecyclerView calendarView;
    /**
     * The 15 dates in the strip, today-7 through today+7 at GMT+7 midnight; a tapped strip
     * position indexes straight into this list.
     */
    private ArrayList<Date> mListDays;
    /**
     * Day-level dd/MM/yyyy formatter in GMT+7; formatting a date and parsing it back through this
     * formatter drops the time of day.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Channel cache: null until the first non-empty channel response, after which loadEPGData
     * skips the channel request.
     */
    private List<Service> arChannel;
    private LinearLayoutManager mLayoutManager;
    /**
     * Captured before getListDate, which uses it to choose the scroll offset.
     */
    private int orientation;
    /**
     * Position of today in mListDays (7 after getListDate); compared with the tapped position to
     * decide what setNow receives.
     */
    private int indexToday;
    private CalendarRecylerViewAdapter calendarAdapter;
    /**
     * Last channel passed to playChannel; the purchase and play callbacks read its short name and
     * technical channel, so they assume playChannel ran first.
     */
    private Service service;
    /**
     * Product refs of the last DRM channel tapped; matched against EPGApplication.arAccountInfo to
     * decide whether the account may play it, and quoted into the product query when it may not.
     */
    private ArrayList<String> arProductRefs;

    /**
     * Builds the day strip and grid, selects today and starts the first load. The order matters:
     * the orientation and the date formatter must be set before getListDate, which computes the
     * scroll offset and parses today through dateFormat.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_epg, container, false);

        calendarView = (RecyclerView) rootView.findViewById(R.id.calendar_recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        calendarView.setLayoutManager(mLayoutManager);
        calendarView.setHasFixedSize(true);

        setupOrientation();

        epg = (EPG) rootView.findViewById(R.id.epg);

        String formatDate = "dd/MM/yyyy";
        dateFormat = new SimpleDateFormat(formatDate);
        // Day boundaries derived through this formatter are taken in GMT+7, whatever the device
        // time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+7"));

        getListDate();

        // Formatting and parsing back gives midnight GMT+7 of the current day, so the grid and the
        // first request both cover today; a parse failure only logs, and the grid gets no data.
        try {
            // get today's date in GMT+7
            Date today = dateFormat.parse(dateFormat.format(new Date()));
            // set time for epg
            epg.setInputDate(today);
            // get time start and end for api get epg
            ArrayList<Long> arNow = getStartEndTime(today);

            // call api to get epg and channel
            loadEPGData(arNow.get(0), arNow.get(1));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Routes grid taps: a channel header plays that channel live, an event opens a detail
        // dialog, and reset redraws the grid.
        epg.setEPGClickListener(new EPGClickListener() {
            @Override
            public void onChannelClicked(int channelPosition, final EPGChannel epgChannel) {
                // Live playback: no date, an empty URL and start time 0.
                playChannel(epgChannel.getService(), null, "", 0);
            }

            // Builds a dialog for a programme with promo image, channel logo, title, GMT+7 time
            // range and a play icon whose visibility and action depend on when the event runs
            // compared with now.
            @Override
            public void onEventClicked(int channelPosition, int programPosition, final EPGEvent epgEvent, final Date inputDate) {
                // now is captured once when the dialog opens, so the play icon's action uses the
                // same moment as the visibility check, even if the dialog stays open past the
                // event's start or end.
                final long now = System.currentTimeMillis();
                final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_bottom, null);

                ImageView ivPromoImage = (ImageView) layout.findViewById(R.id.ivPromoImage);
                // An empty promo image hides the view; equals is called on the value, so
                // getPromoImage is expected to be non-null.
                if (!epgEvent.getPromoImage().equals("")) {
                    Utils.loadImageURL(getActivity(), epgEvent.getPromoImage(), ivPromoImage);
                } else {
                    ivPromoImage.setVisibility(View.GONE);
                }

                ImageView ivLogo = (ImageView) layout.findViewById(R.id.ivLogo);
                // Takes the first promo image of the channel, when it has one.
                if (!epgEvent.getService().getTechnical().getPromoImages().isEmpty()) {
                    Utils.loadImageURL(getActivity(), epgEvent.getService().getTechnical().getPromoImages().get(0), ivLogo);
                }

                TextView tvProgramName = (TextView) layout.findViewById(R.id.tvProgramName);
                // Selecting the TextView is what lets a marquee ellipsize, if the layout sets one,
                // scroll a long title.
                tvProgramName.setSelected(true);
                tvProgramName.setText(epgEvent.getTitle());

                TextView tvTime = (TextView) layout.findViewById(R.id.tvTime);
                // Event start and end are epoch milliseconds, as the comparison with
                // System.currentTimeMillis below shows, and are displayed as HH:mm in GMT+7.
                Date startTime = new Date(epgEvent.getStart());
                Date endTime = new Date(epgEvent.getEnd());
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+7"));
                tvTime.setText(timeFormat.format(startTime) + " - " + timeFormat.format(endTime));

                final ImageView ivPlay = (ImageView) layout.findViewById(R.id.ivPlay);
                // The play icon is hidden for events that have not started, and for ended events
                // without catch-up; it stays for events airing now and for ended catch-up events.
                if (epgEvent.getStart() > now) {
                    ivPlay.setVisibility(View.GONE);
                }
                if (!epgEvent.getIsCatchup()) {
                    if (epgEvent.getEnd() < now) {
                        ivPlay.setVisibility(View.GONE);
                    }
                }

                dialog.setView(layout);
                final AlertDialog alertDialog = dialog.create();
                // No title and a transparent window background, so only the custom layout's own
                // shape shows.
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                // The click handler repeats the now and event-time checks to choose between an
                // alarm, catch-up playback, the piracy alert or live playback.
                ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        if (epgEvent.getStart() > now) {
                            // The alarm is stored through the MYALARM preferences editor and is
                            // keyed on the channel and the start time in seconds (milliseconds /
                            // 1000).
                            Utils.setAlarm(getActivity(), getActivity().getSharedPreferences(Const.MYALARM, Context.MODE_PRIVATE).edit(),
                                    epgEvent.getService().getTechnical(), epgEvent.getStart() / 1000);
                            Utils.showAlert(getActivity(), getString(R.string.alert_alarm));
                        } else if (epgEvent.getEnd() < now) {
                            if (epgEvent.getIsCatchup()) {
                                String urlLive = epgEvent.getService().getTechnical().getNetworkLocation();
                                ArrayList<Integer> result = Utils.getCharPosition(urlLive, '/');
                                // startTime and stopTime are whole seconds; integer division drops
                                // the milliseconds, so for example 90500 ms becomes 90.
                                String url = urlLive.substring(0, result.get(2)) + "/hls/dvr/" + epgEvent.getService().getTechnical().getId()
                                        + "/index-timeshifting.m3u8?startTime=" + String.valueOf(epgEvent.getStart() / 1000)
                                        + "&stopTime=" + String.valueOf(epgEvent.getEnd() / 1000);
                                // Catch-up passes the grid's date, the built DVR URL and the start
                                // in seconds to the player.
                                playChannel(epgEvent.getService(), inputDate, url, epgEvent.getStart() / 1000);
                            } else {
                                Utils.showAlert(getActivity(), getString(R.string.epg_piracy));
                            }
                        } else {
                            playChannel(epgEvent.getService(), null, "", 0);
                        }
                    }
                });
            }

            @Override
            public void onResetButtonClicked() {
                // true is passed here, whereas the data load path passes false.
                epg.recalculateAndRedraw(true);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears the grid's image cache on destroy; epg stays null if the view was never created.
        if (epg != null) {
            epg.clearEPGImageCache();
        }
        super.onDestroy();
    }

    private static class AsyncLoadEPGData extends AsyncTask<Void, Void, EPGData> {

        EPG epg;

        public AsyncLoadEPGData(EPG epg) {
            this.epg = epg;
        }

        @Override
        protected EPGData doInBackground(final Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(final EPGData result) {
            epg.setEPGData(result);
            epg.recalculateAndRedraw(false);
        }
    }

    /**
     * Fills the grid for the range startTime to endTime. With channels cached, only the EPG
     * request runs; otherwise the channel list is fetched and cached first, and the EPG request
     * then runs with it. On the paths that reach the EPG request, this method shows the progress
     * dialog and does not hide it itself.
     */
    private void loadEPGData(final long startTime, final long endTime) {
        if (arChannel != null) {
            showProgressDialog();
            MockDataService.getMockData(epg, EPGFragment.this, startTime, endTime, arChannel);
        } else {
            ChannelApi.getListChannels("", new ChannelListener() {
                @Override
                public void onChannelStart() {
                    showProgressDialog();
                }

                @Override
                public void onChannelSuccess(List<Service> channelArr) {
                    // A null or empty channel list only hides the progress dialog and arChannel
                    // stays null, so the next load fetches channels again.
                    if (channelArr != null && channelArr.size() > 0) {
                        // With Const.getChannelActive set, only channels whose technical record is
                        // active are kept; for example, 10 channels with 3 inactive cache 7. If
                        // every channel is inactive, the cache becomes an empty list, which is
                        // non-null, so later loads reuse it without fetching again.
                        if (Const.getChannelActive) {
                            List<Service> channelArrCheck = new ArrayList<>();
                            for (int i = 0; i < channelArr.size(); i++) {
                                if (channelArr.get(i).getTechnical().getActive()) {
                                    channelArrCheck.add(channelArr.get(i));
                                }
                            }
                            arChannel = channelArrCheck;
                        } else {
                            arChannel = channelArr;
                        }
                        MockDataService.getMockData(epg, EPGFragment.this, startTime, endTime, arChannel);
                    } else {
                        hideProgressDialog();
                    }
                }

                @Override
                public void onChannelFailure(String errorCode) {
                    // On failure arChannel stays null, so the next day tap retries the channel
                    // request.
                    hideProgressDialog();
                }
            }, null);
        }
    }

    /**
     * Builds the 15-day strip and scrolls it so today sits at the centre (portrait) or a fifth of
     * the way across (landscape). Trace: startDate = today-8 and endDate = today+7. Each loop pass
     * checks date, then advances it one day and appends it, so the list runs from today-7 to
     * today+7. date equals today on the ninth pass, when i is 7; today was appended at index 7 on
     * the eighth pass.
     */
    private void getListDate() {
        mListDays = new ArrayList<>();
        indexToday = 0;
        try {
            // get current date in GMT+7 without the time part
            Date today = dateFormat.parse(dateFormat.format(new Date()));

            GregorianCalendar calendar = new GregorianCalendar();
            /**
             * set start date
             * before current date 8 days
             */
            calendar.setTime(today); // set current date to calendar
            calendar.add(Calendar.DAY_OF_MONTH, -8); // set before 8 days
            Date startDate = calendar.getTime(); // get start date

            /**
             * set end date
             * after current date 7 days
             */
            calendar.add(Calendar.DAY_OF_MONTH, 15); // set after 7 days
            Date endDate = calendar.getTime(); // get end date

            // i trails the list so that, at the check, it is the index under which the current
            // date was appended, or -1 for startDate, which never enters the list.
            int i = -1;
            Date date = startDate;
            // add day to list with condition date > start date and <= end date
            while (!date.equals(endDate)) {
                // save index of current date to call calendarView to current date
                if (date.equals(today)) {
                    indexToday = i;
                }
                calendar.setTime(date);
                calendar.add(Calendar.DATE, 1);
                date = calendar.getTime();
                mListDays.add(date);
                i++;
            }

            // The adapter gets today's index and this fragment as its click listener, so day taps
            // arrive in onClick.
            calendarAdapter = new CalendarRecylerViewAdapter(getActivity(), mListDays, indexToday, this);
            calendarView.setAdapter(calendarAdapter);

            // calendar_width is read in pixels and divided by density to get dp, then half of it
            // is converted back to pixels; subtracting that from the anchor x centres the item on
            // the anchor. If convertDpToPixel multiplies by density, a 1080 px portrait screen
            // gives anchor 540, and an item 180 px wide gives offset 540 - 90 = 450.
            int calendarWidth = (int) (getResources().getDimension(R.dimen.calendar_width) / getResources().getDisplayMetrics().density);
            int scrollOffset;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                scrollOffset = (Utils.getScreenDimensions(getActivity()).x / 2) - (int) Utils.convertDpToPixel(calendarWidth / 2, getActivity());
            } else {
                scrollOffset = (Utils.getScreenDimensions(getActivity()).x / 5) - (int) Utils.convertDpToPixel(calendarWidth / 2, getActivity());
            }
            // Places today's item scrollOffset pixels from the strip's leading edge.
            mLayoutManager.scrollToPositionWithOffset(indexToday, scrollOffset);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the current configuration orientation for getListDate's choice of offset.
     */
    private int setupOrientation() {
        orientation = getResources().getConfiguration().orientation;
        return orientation;
    }

    /**
     * Handles a day tap from the strip: marks the day selected, turns it into the start and end of
     * its GMT+7 day, points the grid at that date and reloads. Expects the tapped view's tag to
     * hold its ViewHolder, which the adapter must set.
     */
    @Override
    public void onClick(View v) {
        // get index of item clicked
        RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag();
        // The layout position is used directly as an index into mListDays, which backs the
        // adapter.
        int position = viewHolder.getLayoutPosition();
        calendarAdapter.setSelectedIndex(position);
        calendarAdapter.notifyDataSetChanged();
        try {
            // get date from item clicked
            Date today = dateFormat.parse(dateFormat.format(mListDays.get(position)));
            // get start date to call api
            Date startDate = Utils.getStartOfDay(today);
            long unixStartTime = Utils.convertDateToUnixTime(startDate) * 1000;
            // get end date to call api
            Date endDate = Utils.getEndOfDay(today);
            long unixEndTime = Utils.convertDateToUnixTime(endDate) * 1000;
            // set date to epg
            epg.setInputDate(mListDays.get(position));
            // Only today's position turns setNow on; any other day, past or future, turns it off.
            if (position == indexToday) {
                epg.setNow(true);
            } else {
                epg.setNow(false);
            }
            // load epg with date click
            loadEPGData(unixStartTime, unixEndTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a two-element list, start then end of the given date's day, each being the helper's
     * value times 1000, in the same units as onClick's bounds. On a parse failure the list comes
     * back empty.
     */
    private ArrayList<Long> getStartEndTime(Date date) {
        ArrayList<Long> arStartEndTime = new ArrayList<>();
        try {
            // This sets the zone on the shared Const.dateFormat, so every later user of that
            // formatter sees GMT+7.
            Const.dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+7"));
            // normalize the date through Const.dateFormat
            Date today = Const.dateFormat.parse(Const.dateFormat.format(date));
            // calculate start unix time with start time of day
            Date startDate = Utils.getStartOfDay(today);
            long epgStart = Utils.convertDateToUnixTime(startDate) * 1000;
            // calculate end unix time with end time of day
            Date endDate = Utils.getEndOfDay(today);
            long epgEnd = Utils.convertDateToUnixTime(endDate) * 1000;
            // add start and end unix time to array
            arStartEndTime.add(epgStart);
            arStartEndTime.add(epgEnd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return arStartEndTime;
    }

    /**
     * Lists purchasable products for the quoted product refs in id. A product priced 0 is bought
     * at once through apiPurchaseAVOD and the loop stops, so no choice dialog appears. Otherwise
     * every product goes into a dialog, and a pick leads to PromotionActivity (price equal to
     * OVER_PRICE) or to the payment gateway; both results come back in onActivityResult.
     */
    private void apiGetProducts(String id) {
        showProgressDialog();
        ProductApi.getListProducts(id, "btv", new ProductListener() {
            @Override
            public void onProductSuccess(List<Product> productArr) {
                hideProgressDialog();
                try {
                    boolean isLiveFree = false;
                    final ArrayList<HashMap<String, String>> arProducts = new ArrayList<HashMap<String, String>>();
                    if (productArr != null && productArr.size() > 0) {
                        for (int i = 0; i < productArr.size(); i++) {
                            Product product = productArr.get(i);
                            String id = product.getId();
                            String TitleForProduct = product.getTitleForProduct();
                            String purchaseName;
                            // Prices are parsed as integers; a non-numeric value throws
                            // NumberFormatException, which the catch below logs, and no dialog is
                            // shown. OVER_PRICE products get a fixed label instead of their title
                            // and price.
                            if (Integer.parseInt(product.getPrice().getValue()) != Const.OVER_PRICE) {
                                String price = product.getPrice().getValue() + " " + product.getPrice().getCurrency();
                                purchaseName = "Thuê " + TitleForProduct + " với giá " + price;
                            } else {
                                purchaseName = "Dành cho khách hàng Acme";
                            }
                            // The zero-price check runs only after earlier products were added to
                            // arProducts; they are dropped because the dialog is skipped. For
                            // prices 50000, 0, 20000: the first is listed, the second triggers the
                            // free purchase and the third is never read.
                            if (Integer.parseInt(product.getPrice().getValue()) == 0) {
                                isLiveFree = true;
                                apiPurchaseAVOD(id);
                                break;
                            } else {
                                HashMap<String, String> m = new HashMap<String, String>();
                                m.put("id", id);
                                m.put("name", purchaseName);
                                m.put("price", product.getPrice().getValue());
                                arProducts.add(m);
                            }
                        }
                        if (!isLiveFree) {
                            final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                            ListView listPaymentMethod = new ListView(getActivity());
                            View headerPaymentMethod = getActivity().getLayoutInflater().inflate(R.layout.header_purchase_listview, null);
                            TextView tvHeaderListDialog = (TextView) headerPaymentMethod.findViewById(R.id.tvHeaderListDialog);
                            tvHeaderListDialog.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                            tvHeaderListDialog.setText("Chọn gói dịch vụ");
                            // The header is added as a non-selectable item at position 0, so list
                            // positions run one ahead of adapter indices.
                            listPaymentMethod.addHeaderView(headerPaymentMethod, null, false);

                            final PaymentMethodAdapter adapter = new PaymentMethodAdapter(getActivity(), arProducts);
                            listPaymentMethod.setAdapter(adapter);
                            builderSingle.setView(listPaymentMethod);

                            final Dialog dialog = builderSingle.create();
                            dialog.show();

                            listPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // position - 1 undoes the header offset: tapping the first
                                    // product gives position 1 and adapter item 0.
                                    HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position - 1);
                                    final String productId = item.get("id");
                                    String price = item.get("price");
                                    dialog.dismiss();
                                    // OVER_PRICE leads to the promotion screen instead of the
                                    // gateway; both screens are started for a result that
                                    // onActivityResult handles.
                                    if (Integer.parseInt(price) == Const.OVER_PRICE) {
                                        Intent intentPromo = new Intent(getActivity(), PromotionActivity.class);
                                        startActivityForResult(intentPromo, Const.REQUESTCODE_PROMOTION);
                                    } else {
                                        startActivityForResult(TransactionApi.goToPayGate(EPGApplication.accountNumber, productId, "", getActivity()), Const.REQUESTCODE_PAYGATE);
                                    }
                                    // Tracks the purchase under the short name of the channel
                                    // stored by playChannel.
                                    EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT,
                                            Const.ACTION_PURCHASE,
                                            service.getEditorial().getShortName());
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing or building the dialog is only logged; the
                    // progress dialog was already hidden above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onProductFailure(String errorCode) {
                hideProgressDialog();
            }
        }, getActivity());
    }

    /**
     * Adds a free product to the account. On success the account info is reloaded so the channel
     * can play; error code 2 leads to the top-up prompt, and any other code is shown as an alert.
     */
    private void apiPurchaseAVOD(String productId) {
        // Uses myProgressDialog directly rather than showProgressDialog; each callback dismisses
        // it only while it is showing.
        myProgressDialog.show();
        TransactionListener listener = new TransactionListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                try {
                    // A response without msg throws JSONException, which skips
                    // apiCheckAccountUIDToPlay, so playback does not start.
                    String msg = jsonObject.getString("msg");
                    EPGLog.v("msg success", msg);
                    apiCheckAccountUIDToPlay();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, int code) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                // code 2: not enough money in the account
                if (code == 2) {
                    apiGetPaymentMethods(EPGApplication.accountNumber);
                } else {
                    Utils.showAlert(getActivity(), errorCode);
                }
            }
        };
        TransactionApi.apiAddProductToAccount(EPGApplication.accountNumber, productId, "", EPGApplication.tokenAPI, listener, getActivity());
    }

    /**
     * Refreshes account info and plays service's channel if any of arProductRefs is now in
     * EPGApplication.arAccountInfo; with no match nothing visible happens. Needs arProductRefs and
     * service set by an earlier playChannel call.
     */
    private void apiCheckAccountUIDToPlay() {
        AccountListener listener = new AccountListener() {
            @Override
            public void onSuccess(String token, String tokenAPI, String accountUID, String accountNumber, String userUID, String mpId, String deviceUID) {
                hideProgressDialog();
                for (int i = 0; i < arProductRefs.size(); i++) {
                    // Only the first matching ref matters; break keeps the player from being
                    // launched twice.
                    if (EPGApplication.arAccountInfo.contains(arProductRefs.get(i))) {
                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT,
                                Const.ACTION_PLAY,
                                service.getEditorial().getShortName());
                        Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("channel", service.getTechnical());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    }
                }
            }

            @Override
            public void onError(String errorCode) {
                hideProgressDialog();
                EPGLog.e(Const.TAG_LOG_ACCOUNTUID, errorCode);
            }
        };
        AccountApi.apiGetByAccountUID(EPGApplication.accountUID, EPGApplication.accountNumber, EPGApplication.userUID, EPGApplication.deviceUID,
                EPGApplication.token, EPGApplication.tokenAPI, getActivity(), listener, false);
    }

    /**
     * Asks whether to top up; on yes it fetches the payment methods and lists them. A card pick
     * opens apiAddMoney, vnpay only shows an alert and leaves the list open, and any other type
     * does nothing.
     */
    private void apiGetPaymentMethods(String accountNumber) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setMessage("Tài khoản bạn không đủ tiền. Vui lòng nạp tiền");
        builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                myProgressDialog.show();
                TransactionListener listener = new TransactionListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (myProgressDialog.isShowing()) {
                            myProgressDialog.dismiss();
                        }
                        String id, name, type;
                        final ArrayList<HashMap<String, String>> arPaymentMethod = new ArrayList<>();
                        try {
                            // Each entry needs id, name and type; a missing key throws
                            // JSONException and the whole list is dropped without a dialog. An
                            // empty array likewise shows nothing.
                            JSONArray method = jsonObject.getJSONArray("method");
                            if (method != null && method.length() > 0) {
                                for (int i = 0; i < method.length(); i++) {
                                    JSONObject methodItem = method.getJSONObject(i);
                                    id = methodItem.getString("id");
                                    name = methodItem.getString("name");
                                    type = methodItem.getString("type");
                                    HashMap<String, String> m = new HashMap<>();
                                    m.put("id", id);
                                    m.put("name", name);
                                    m.put("type", type);
                                    arPaymentMethod.add(m);
                                }

                                final android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(getActivity());
                                ListView listPaymentMethod = new ListView(getActivity());
                                View headerPaymentMethod = getActivity().getLayoutInflater().inflate(R.layout.header_purchase_listview, null);
                                TextView tvHeaderListDialog = (TextView) headerPaymentMethod.findViewById(R.id.tvHeaderListDialog);
                                tvHeaderListDialog.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                tvHeaderListDialog.setText("Chọn phương thức thanh toán");
                                listPaymentMethod.addHeaderView(headerPaymentMethod, null, false);

                                final PaymentMethodAdapter adapter = new PaymentMethodAdapter(getActivity(), arPaymentMethod);
                                listPaymentMethod.setAdapter(adapter);
                                builderSingle.setView(listPaymentMethod);

                                final Dialog dialog = builderSingle.create();
                                dialog.show();

                                listPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Same header offset as the product dialog: position 1 is
                                        // entry 0.
                                        HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position - 1);
                                        final String typeId = item.get("id");
                                        String type = item.get("type");

                                        if (type.equals("card")) {
                                            dialog.dismiss();
                                            // The method's id is what apiAddMoney receives as its
                                            // type argument.
                                            apiAddMoney(typeId);
                                        } else if (type.equals("vnpay")) {
                                            Utils.showAlert(getActivity(), getString(R.string.function_alert));
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorCode, int code) {
                        if (myProgressDialog.isShowing()) {
                            myProgressDialog.dismiss();
                        }
                        Utils.showAlert(getActivity(), errorCode);
                    }
                };

                // The method request runs only after the user confirms the prompt.
                TransactionApi.apiGetPaymentMethods(EPGApplication.accountNumber, getActivity(), listener, EPGApplication.token);
            }
        })
                .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a form for a prepaid card code. Empty input shows an inline message and sends no
     * request; otherwise the code is sent with the chosen method id. On success the product list
     * is fetched again so the user can now buy; on error the server's message appears inline and
     * the form stays open for another try.
     */
    private void apiAddMoney(final String type) {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_addmoney, null);

        final EditText edtMaTheCao = (EditText) layout.findViewById(R.id.edtMaTheCao);
        final TextView tvCheckMaTheCao = (TextView) layout.findViewById(R.id.tvCheckMaTheCao);
        TextView tvOk = (TextView) layout.findViewById(R.id.tvOk);
        TextView tvCancel = (TextView) layout.findViewById(R.id.tvCancel);

        dialog.setView(layout);
        final android.app.AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for the empty string, so a code made of spaces is still
                // sent.
                if (edtMaTheCao.getText().toString().matches("")) {
                    tvCheckMaTheCao.setVisibility(View.VISIBLE);
                    tvCheckMaTheCao.setText("Bạn chưa nhập mã thẻ cào");
                } else {
                    myProgressDialog.show();
                    TransactionListener listener = new TransactionListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            if (myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }
                            alertDialog.dismiss();
                            Toast.makeText(getActivity(), "Nạp tiền thành công", Toast.LENGTH_SHORT).show();
                            // Reuses arProductRefs from the last playChannel call to rebuild the
                            // product query.
                            apiGetProducts(Utils.insertQuoteArray(arProductRefs).toString());
                            // Hides the soft keyboard left open by the code field, when some view
                            // still has focus.
                            View view = getActivity().getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }

                        @Override
                        public void onError(String errorCode, int code) {
                            if (myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }
                            tvCheckMaTheCao.setVisibility(View.VISIBLE);
                            tvCheckMaTheCao.setText(errorCode);
                        }
                    };
                    TransactionApi.apiAddMoney("", EPGApplication.accountNumber, edtMaTheCao.getText().toString(), type, getActivity(), listener, EPGApplication.token);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Handles the three flows started for a result in this class; any other request code or a
     * non-OK result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Const.REQUESTCODE_SIGNIN) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful sign-in updates the navigation drawer through static views on
                // MainActivityNavigationView and stores the returned session values in the
                // EPGApplication statics that the API calls above read.
                MainActivityNavigationView.llFacebookInfo.setVisibility(View.VISIBLE);
                MainActivityNavigationView.llLogin.setVisibility(View.GONE);
                Bundle bundle = data.getExtras();
                String userName = bundle.getString(Const.ACCOUNTNAME);
                MainActivityNavigationView.tvUserName.setText(userName);
                EPGApplication.token = bundle.getString(Const.TOKEN);
                EPGApplication.tokenAPI = bundle.getString(Const.TOKENAPI);
                EPGApplication.accountUID = bundle.getString(Const.ACCOUNTUID);
                EPGApplication.accountNumber = bundle.getString(Const.ACCOUNTNUMBER);
                EPGApplication.userUID = bundle.getString(Const.USERUID);
                EPGApplication.deviceUID = bundle.getString(Const.DEVICEUID);
                // The avatar is replaced only when the result carries one.
                if (bundle.getString(Const.AVATAR) != null) {
                    EPGApplication.avatarFacebook = bundle.getString(Const.AVATAR);
                    Utils.loadImageURL(getActivity(), EPGApplication.avatarFacebook, MainActivityNavigationView.ivAvatar);
                }
                MainActivityNavigationView.navAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == Const.REQUESTCODE_PROMOTION) {
            if (resultCode == Activity.RESULT_OK) {
                // After a promotion, account info is refreshed and the channel plays if one of its
                // refs now matches.
                apiCheckAccountUIDToPlay();
            }
        } else if (requestCode == Const.REQUESTCODE_PAYGATE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The callback URL is decoded, then split on '|', and field 2 is taken as the
                    // transfer id; for a|b|c that is c, so at least three fields are needed.
                    String urlCallback = URLDecoder.decode(data.getStringExtra("urlCallback"), "UTF-8");
                    String strArr[] = urlCallback.split("\\|");
                    String transferId = strArr[2];
                    checkPaymentStatus(transferId);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Waits 2000 ms, then queries the transfer's status once on the UI thread, with the progress
     * dialog up during the wait. Success shows the server's message and rechecks the account to
     * play; an error shows its code.
     */
    private void checkPaymentStatus(final String transferId) {
        myProgressDialog.show();
        final Timer swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends the timer's thread after this single run.
                swipeTimer.cancel();
                Activity activity = getActivity();
                // If the fragment was detached during the wait, getActivity is null and the check
                // is dropped, leaving the progress dialog as it was.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TransactionListener transactionListener = new TransactionListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                if (myProgressDialog.isShowing()) {
                                    myProgressDialog.dismiss();
                                }
                                // optString gives an empty string when msg is absent, so success
                                // goes on to the account check either way.
                                String msg = jsonObject.optString("msg");
                                Utils.showAlert(getActivity(), msg);

                                apiCheckAccountUIDToPlay();
                            }

                            @Override
                            public void onError(String errorCode, int code) {
                                if (myProgressDialog.isShowing()) {
                                    myProgressDialog.dismiss();
                                }
                                Utils.showAlert(getActivity(), errorCode);
                            }
                        };
                        TransactionApi.apiGetPaymentStatus(transferId, transactionListener, getActivity());
                    }
                });
            }
        }, 2000L);
    }

    /**
     * Decides how to start playback of service. A channel without a DRM id plays at once. With a
     * DRM id the user must be signed in (token set); playback then needs one of the channel's
     * product refs in the account's list, which is loaded here if not cached, and otherwise the
     * product list is offered. inputDate, url and startTime go to the player unchanged: null,
     * empty and 0 for live; date, DVR URL and seconds for catch-up.
     */
    private void playChannel(Service service, Date inputDate, String url, long startTime) {
        // Stored for later callbacks that track events and start the player after a purchase.
        this.service = service;
        final Channel channel = service.getTechnical();
        if (channel.getDrmId() == null) {
            EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT,
                    Const.ACTION_PLAY,
                    service.getEditorial().getShortName());
            Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("channel", service.getTechnical());
            intent.putExtras(bundle);
            intent.putExtra("date", inputDate);
            intent.putExtra("url", url);
            intent.putExtra("startTime", startTime);
            startActivity(intent);
        } else {
            if (EPGApplication.token != null) {
                // Overwritten on each DRM tap, so the purchase callbacks work with the latest
                // channel's refs.
                arProductRefs = (ArrayList<String>) channel.getProductRefs();
                EPGLog.v("arProductRefs", String.valueOf(Utils.insertQuoteArray(arProductRefs)));
                if (arProductRefs != null && arProductRefs.size() > 0) {
                    // Cached account entitlements decide at once, and the product list is
                    // requested only when the last ref also fails to match. For example, refs [A,
                    // B] with account [B] play at i = 1, while account [C] calls apiGetProducts at
                    // i = 1.
                    if (EPGApplication.arAccountInfo != null && EPGApplication.arAccountInfo.size() > 0) {
                        for (int i = 0; i < arProductRefs.size(); i++) {
                            if (EPGApplication.arAccountInfo.contains(arProductRefs.get(i))) {
                                EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT,
                                        Const.ACTION_PLAY,
                                        service.getEditorial().getShortName());
                                Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("channel", channel);
                                intent.putExtras(bundle);
                                intent.putExtra("date", inputDate);
                                intent.putExtra("url", url);
                                intent.putExtra("startTime", startTime);
                                startActivity(intent);
                                return;
                            } else if (i == arProductRefs.size() - 1) {
                                apiGetProducts(Utils.insertQuoteArray(arProductRefs).toString());
                            }
                        }
                    } else {
                        // Without cached entitlements, account info is fetched first, and the same
                        // match loop runs in its callback, reading EPGApplication.arAccountInfo at
                        // that point.
                        AccountListener listener = new AccountListener() {
                            @Override
                            public void onSuccess(String token, String tokenAPI, String accountUID, String accountNumber, String userUID, String mpId, String deviceUID) {
                                for (int i = 0; i < arProductRefs.size(); i++) {
                                    if (EPGApplication.arAccountInfo.contains(arProductRefs.get(i))) {
                                        EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT,
                                                Const.ACTION_PLAY,
                                                service.getEditorial().getShortName());
                                        Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("channel", service.getTechnical());
                                        intent.putExtras(bundle);
                                        intent.putExtra("date", inputDate);
                                        intent.putExtra("url", url);
                                        intent.putExtra("startTime", startTime);
                                        startActivity(intent);
                                        break;
                                    } else if (i == arProductRefs.size() - 1) {
                                        apiGetProducts(Utils.insertQuoteArray(arProductRefs).toString());
                                    }
                                }
                            }

                            @Override
                            public void onError(String errorCode) {
                                // Errors are only logged; the user gets no prompt.
                                EPGLog.e("error get account info", errorCode);
                            }
                        };
                        AccountApi.apiGetByAccountUID(EPGApplication.accountUID, EPGApplication.accountNumber, EPGApplication.userUID, EPGApplication.deviceUID,
                                EPGApplication.token, EPGApplication.tokenAPI, getActivity(), listener, true);
                    }
                } else {
                    // A DRM channel with no product refs plays without an entitlement check.
                    EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT,
                            Const.ACTION_PLAY,
                            service.getEditorial().getShortName());
                    Intent intent = new Intent(getActivity(), ChannelPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("channel", service.getTechnical());
                    intent.putExtras(bundle);
                    intent.putExtra("date", inputDate);
                    intent.putExtra("url", url);
                    intent.putExtra("startTime", startTime);
                    startActivity(intent);
                }
            } else {
                // Not signed in: offers sign-in, whose result onActivityResult stores. Nothing
                // replays the tapped channel afterwards, so the user must tap it again.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Thông báo")
                        .setMessage(getActivity().getString(R.string.alert_signon))
                        .setPositiveButton("Đăng nhập", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(), SignInActivity.class);
                                startActivityForResult(intent, Const.REQUESTCODE_SIGNIN);
                            }
                        })
                        .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .create();
                alertDialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view each time the fragment resumes, not only on first display.
        EPGApplication.getInstance().trackScreenView("EPG Fragment");
    }

}
