/*
 * Lists a device's geofences in a pull-to-refresh list and lets the user add, open or delete them.
 * onCreate reads the stored user id, key and terminal, builds the views, then calls initData,
 * which requests the quiet-time periods and the fence list side by side. processData parses each
 * fence's geometry, moves code-1 (school) and code-2 (home) fences to the top or inserts
 * placeholder rows for them, updates the free-slot counter, and starts one reverse-geocode lookup
 * per row that refreshes the adapter when it answers. Opening a row starts the edit screen with
 * request code 10086, and a 10087 result reloads the list.
 */
package com.selravan.kids.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.map.GMapGeocodeModel;
import com.selravan.kids.mvp.map.MapUtil;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.DeleteFencingParams;
import com.selravan.kids.network.socket.request.DeleteSilenceParams;
import com.selravan.kids.network.socket.request.FencingListParams;
import com.selravan.kids.network.socket.request.QuerySilenceParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.network.socket.response.QuerySilenceResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.PullRefreshListView;
import com.google.android.gms.maps.model.LatLng;

import common.utils.DensityUtil;
import common.utils.PromptUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class FencingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    View add_fengcing_btn;

    SafeListViewAdapter safeListViewAdapter;
    PullRefreshListView safety_listview;
    TextView fencing_count_tv;

    private CompositeSubscription compositeSubscription;
    private NetworkModel networkModel;

    private GMapGeocodeModel gMapGeocodeModel;

    /**
     * Rows the adapter draws, replaced on each successful list load and then reordered and
     * extended in place by processData; null before the first load, which getCount treats as an
     * empty list.
     */
    List<FencingListResult.Data> safeZooms;
    private TerminallistResult.Terminal terminal;

    private String userid, userkey;
    boolean isUserRefresh;
    private AppDefault appDefault;

    /**
     * Quiet-time label shown on code-1 rows; reset to an empty string on every successful silence
     * query, so a query with no periods clears the old text.
     */
    String silenceStr;

    /**
     * Same list object as the last silence response, so the swap in getSilenceTime also reorders
     * it; the first two entries feed the silenceTimes array sent to the edit screen.
     */
    List<QuerySilenceResult.Data> silence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fencing);
        this.terminal = getTerminal();
        appDefault = new AppDefault();
        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();

        // Old-man and pet modes replace the explanatory text, matching processData, which adds no
        // school row in those modes.
        if (appDefault.isOldManMode() || appDefault.isPetMode()) {
            ((TextView) findViewById(R.id.fencing_jjww_tv)).setText(getString(R.string.fence_old_describe));
        }

        networkModel = new NetworkModel();
        gMapGeocodeModel = new GMapGeocodeModel();

        compositeSubscription = new CompositeSubscription();
        initView();
        initData();
    }

    private void getSilenceTime() {
        // Runs alongside the fence-list request in initData, and neither waits for the other; each
        // callback refreshes the adapter, so rows pick up silenceStr whichever reply comes last.
        networkModel.loadDataFromServer(new SocketRequest(new QuerySilenceParams(userkey, terminal.terminalid), new NetworkListener<QuerySilenceResult>() {
            @Override
            public void onSuccess(QuerySilenceResult result) {
                silence = result.result;
                silenceStr = "";
                // A non-zero code or an empty list leaves silenceStr empty, but silence still
                // holds the returned list.
                if (result.code == 0 && result.result.size() > 0) {
                    if (result.result.size() > 1) {
                        QuerySilenceResult.Data data1 = result.result.get(0);
                        QuerySilenceResult.Data data2 = result.result.get(1);

                        // Removing the colon turns a time into a comparable number, for example
                        // "13:00" becomes 1300 and "08:00" becomes 800, so 1300 > 800 triggers the
                        // swap.
                        int p1 = Integer.parseInt(data1.begintime.replace(":", ""));
                        int p2 = Integer.parseInt(data2.begintime.replace(":", ""));
                        // keep the earlier period first
                        if (p1 > p2) {
                            // Both entries are removed from the front and reinserted at index 0,
                            // data1 first and then data2, which leaves data2 (the earlier start)
                            // at index 0 and data1 at index 1.
                            silence.remove(0);
                            silence.remove(0);

                            silence.add(0, data1);
                            silence.add(0, data2);
                        }
                    }

                    StringBuilder sb = new StringBuilder(getString(R.string.fence_sblw_time) + " ");
                    // Reads the list after the swap, since result.result and silence are the same
                    // object, so the label lists periods earliest first.
                    for (int i = 0; i < result.result.size(); i++) {
                        QuerySilenceResult.Data data = result.result.get(i);

                        sb.append(" ").append(data.begintime).append("~").append(data.endtime);
                        // Stops after the second period, so at most two ranges appear, e.g. "label
                        // 08:00~12:00 13:00~17:00".
                        if (i == 1) {
                            break;
                        }
                    }
                    silenceStr = sb.toString();
                }

                // Called even when nothing was parsed, so rows that showed an older label redraw
                // with the cleared text.
                safeListViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError e) {
            }
        }));
    }

    private void initView() {
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        add_fengcing_btn = findViewById(R.id.add_fengcing_btn);
        add_fengcing_btn.setOnClickListener(this);

        setupTitleIcon(new UserTerminalDefault(terminal.userterminalid).getInfo(), terminal.terminalid,
                terminal.userterminalid, getString(R.string.security_area));

        safety_listview = (PullRefreshListView) findViewById(R.id.safety_listview);
        safety_listview.setCanRefresh(true);
        // Pulling the list reloads both the silence periods and the fences through initData;
        // loading more is not supported and does nothing.
        safety_listview.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onRefresh() {
                // Marks this load as user-started, so the success or error callback ends the pull
                // animation.
                isUserRefresh = true;
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        fencing_count_tv = (TextView) findViewById(R.id.fencing_count_tv);

        // The adapter reads safeZooms, silence and silenceStr straight from the activity fields,
        // so any change to them only shows after notifyDataSetChanged.
        safeListViewAdapter = new SafeListViewAdapter(this);
        safety_listview.setAdapter(safeListViewAdapter);

        safety_listview.setOnItemClickListener(this);
        safety_listview.setOnItemLongClickListener(this);
    }

    private void initData() {
        // The progress indicator shown here is hidden by either fence-list callback; the silence
        // request does not touch it.
        showProgress();
        getSilenceTime();
        networkModel.loadDataFromServer(new SocketRequest(new FencingListParams(userkey, terminal.terminalid),
                new NetworkListener<FencingListResult>() {

                    @Override
                    public void onError(VolleyError e) {
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                        if (isUserRefresh) {
                            isUserRefresh = false;
                            // The time label uses month-day and 24-hour time, e.g. "03-07
                            // 14:05:09", appended to the refresh_time string.
                            SimpleDateFormat dateformat = new SimpleDateFormat("MM-dd HH:mm:ss");
                            safety_listview.onRefreshComplete(getString(R.string.refresh_time) + dateformat.format(new Date()));
                        }
                    }

                    @Override
                    public void onSuccess(FencingListResult result) {
                        hideProgress();
                        SimpleDateFormat dateformat = new SimpleDateFormat("MM-dd HH:mm:ss");
                        String time = getString(R.string.refresh_time) + dateformat.format(new Date());

                        if (isUserRefresh) {
                            isUserRefresh = false;
                            safety_listview.onRefreshComplete(time);
                        } else {
                            // Loads not started by a pull only update the stored refresh time, so
                            // an open pull animation is never ended from here.
                            safety_listview.setRefreshTime(time);
                        }

                        // On a non-zero code the previous rows and counter stay as they were.
                        if (result.code == 0) {
                            safeZooms = result.result;

                            processData();
                        }
                    }
                }));
    }

    /**
     * Must run only after safeZooms has been set; it mutates that list, so calling it twice on the
     * same list would add duplicate placeholders.
     */
    private void processData() {
        List<FencingListResult.Data> schoolList = new ArrayList<FencingListResult.Data>();
        List<FencingListResult.Data> homeList = new ArrayList<FencingListResult.Data>();
        for (int i = 0; i < safeZooms.size(); i++) {
            FencingListResult.Data safeZoom = safeZooms.get(i);
            if (safeZoom.fencingtype == 1) {
                // Type 1 is a circle described as "lat,lng,radius" with the coordinates scaled by
                // 1E6, e.g. "22543096,114057865,500" gives 22.543096, 114.057865 and a radius of
                // 500.
                String[] split = safeZoom.fencingdesc.split(",");
                safeZoom.centerLat = Double.valueOf(split[0]) / 1E6;
                safeZoom.centerLng = Double.valueOf(split[1]) / 1E6;
                safeZoom.radius = Double.valueOf(split[2]).intValue();
            } else {
                // Any other type is a list of points separated by semicolons; at least three
                // points are required, because indexes 0, 1 and 2 are read below.
                String[] points = safeZoom.fencingdesc.split(";");
                List<LatLng> list = new ArrayList<LatLng>();
                for (int j = 0; j < points.length; j++) {
                    String point = points[j];
                    list.add(MapUtil.LatLng(point));
                }

                // The center takes its longitude from the midpoint of points 1 and 2 and its
                // latitude from the midpoint of points 0 and 1, so point 1 is treated as the
                // shared corner of the rectangle.
                safeZoom.centerLng = (list.get(1).longitude - list.get(2).longitude) / 2 + list.get(2).longitude;
                safeZoom.centerLat = (list.get(0).latitude - list.get(1).latitude) / 2 + list.get(1).latitude;

                LatLng latLng = list.get(1);
                LatLng latLng2 = list.get(2);
                // The side from point 1 to point 2 is rounded to the nearest multiple of ten, e.g.
                // 1234 gives 123.4 + 0.5 = 123.9, truncated to 123, times 10 = 1230.
                safeZoom.width = (int)(MapUtil.calculateLineDistance(latLng.latitude, latLng.longitude, latLng2.latitude, latLng2.longitude) / 10f + 0.5)
                        * 10;

                LatLng latLngA = list.get(0);
                // The side from point 1 to point 0 is rounded the same way and stored as height.
                safeZoom.height = (int)(MapUtil.calculateLineDistance(latLng.latitude, latLng.longitude, latLngA.latitude, latLngA.longitude) / 10f + 0.5)
                        * 10;

                // Both sides are capped at 2000, so a 2350 side is shown as 2000.
                safeZoom.width = safeZoom.width > 2000 ? 2000 : safeZoom.width;
                safeZoom.height = safeZoom.height > 2000 ? 2000 : safeZoom.height;
            }

            // Only codes 1 and 2 are grouped; entries with other codes keep their original order
            // after the grouped ones.
            if (safeZoom.fencingcode == 1) {
                schoolList.add(safeZoom);
            } else if (safeZoom.fencingcode == 2) {
                homeList.add(safeZoom);
            }
        }

        // Without a code-2 fence a placeholder circle of radius 500 is inserted at the top;
        // semiFinished marks it as not yet saved, which blocks deletion and changes its row text.
        if (homeList.size() == 0) {
            FencingListResult.Data data1 = new FencingListResult.Data();
            data1.fencingname = getString(R.string.fence_home);
            data1.semiFinished = true;
            data1.fencingtype = 1;
            data1.radius = 500;
            data1.fencingcode = 2;
            safeZooms.add(0, data1);
        } else {
            // Removing and re-adding moves the existing code-2 fences to the top while keeping
            // their relative order.
            safeZooms.removeAll(homeList);
            safeZooms.addAll(0, homeList);
        }

        // 老人模式或者宠物模式，不显示学校
        if (!appDefault.isOldManMode() && !appDefault.isPetMode()) {
            // Runs after the home step and also inserts at index 0, so code-1 rows end up above
            // code-2 rows; example order: school rows, home rows, then the rest.
            if (schoolList.size() == 0) {
                FencingListResult.Data data2 = new FencingListResult.Data();
                data2.fencingname = getString(R.string.fence_school);
                data2.semiFinished = true;
                data2.fencingtype = 1;
                data2.radius = 500;
                data2.fencingcode = 1;
                safeZooms.add(0, data2);
            } else {
                safeZooms.removeAll(schoolList);
                safeZooms.addAll(0, schoolList);
            }
        }

        int addLeft;
        // The condition compares fixed strings: the first comparison matches, so the else branch
        // runs and the limit is ten rows.
        if (!"ACME-TRACKER".equals("ACME-TRACKER")
                && !"ACME2-Finder".equals("ACME-TRACKER")
                && !"Contoso-Linked".equals("ACME-TRACKER")
                && !"Fabrikam Band".equals("ACME-TRACKER")
                && !"ACME2-Wrist".equals("ACME-TRACKER")) {
            // Placeholder rows count toward safeZooms.size(), so they use up free slots too; e.g.
            // one placeholder plus two saved fences leaves 10 - 3 = 7.
            addLeft = 5 - safeZooms.size();
        } else {
            addLeft = 10 - safeZooms.size();
        }

        // When no slots remain the add button becomes INVISIBLE, keeping its layout space, and the
        // counter shows 0 instead of a negative number.
        if (addLeft > 0) {
            add_fengcing_btn.setVisibility(View.VISIBLE);
            fencing_count_tv.setText("" + addLeft);
        } else {
            add_fengcing_btn.setVisibility(View.INVISIBLE);
            fencing_count_tv.setText("" + 0);
        }

        safeListViewAdapter.notifyDataSetChanged();

        // One geocode lookup per row, placeholders included; each answer fills that row's address
        // and redraws the list, so rows may update one at a time in any order.
        for (final FencingListResult.Data safeZoom : safeZooms) {
            getAddressResult(safeZoom);
        }
    }

    private void getAddressResult(final FencingListResult.Data safeZoom) {
        // The Subscription is collected so onDestroy can cancel lookups still in flight, and their
        // callbacks will not touch the adapter after the activity is gone.
        Subscription subscribe = gMapGeocodeModel.getAddress(safeZoom.centerLat, safeZoom.centerLng).subscribe(new Action1<String>() {

            @Override
            public void call(String t) {
                safeZoom.address = t;
                safeListViewAdapter.notifyDataSetChanged();
            }
        });

        compositeSubscription.add(subscribe);
    }

    @Override
    protected void onDestroy() {
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.add_fengcing_btn:

                // A new fence starts as a circle of radius 500 with no code, so after saving it is
                // drawn with the generic icon.
                FencingListResult.Data fencing_new = new FencingListResult.Data();
                fencing_new.fencingname = getString(R.string.fence_area);
                fencing_new.fencingtype = 1;
                fencing_new.radius = 500;

                Intent intent2 = new Intent(this, FencingEditActivity_.class);
                intent2.putExtra("terminalid", terminal.terminalid);
                intent2.putExtra("userterminalid", terminal.userterminalid);
                intent2.putExtra("fencing", fencing_new);
                // The same request code is used for every edit launch; onActivityResult reloads
                // the list when the edit screen returns 10087.
                startActivityForResult(intent2, 10086);
                break;

            case R.id.title_bar_left_iv:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions from the list view are shifted by one before indexing safeZooms, so position 1
        // opens the first row; the edit button inside a row uses the adapter position directly.
        FencingListResult.Data fencing = safeZooms.get(position - 1);

        Intent intent = new Intent(this, FencingEditActivity_.class);
        intent.putExtra("terminalid", terminal.terminalid);
        intent.putExtra("userterminalid", terminal.userterminalid);

        // Only code-1 fences carry quiet-time data, and the array is built once per row object, so
        // later clicks reuse it until a reload replaces the rows.
        if (fencing.fencingcode == 1 && fencing.silenceTimes == null) {
            if (silence != null && silence.size() != 0) {
                // Layout of the six slots: [0] and [1] are the first period's start and end, [2]
                // and [3] the second period's, and [4] and [5] their silence ids; slots with no
                // period stay null.
                fencing.silenceTimes = new String[6];

                if (silence.size() > 0) {
                    QuerySilenceResult.Data data = silence.get(0);
                    fencing.silenceTimes[0] = data.begintime;
                    fencing.silenceTimes[1] = data.endtime;
                    fencing.silenceTimes[4] = data.silenceid;
                }

                if (silence.size() > 1) {
                    QuerySilenceResult.Data data = silence.get(1);
                    fencing.silenceTimes[2] = data.begintime;
                    fencing.silenceTimes[3] = data.endtime;
                    fencing.silenceTimes[5] = data.silenceid;
                }
            } else {
                // The comparison is between two different fixed strings and is false, so with no
                // stored periods the defaults 08:00~12:00 and 13:00~17:00 are sent with null ids.
                if ("Northwind-Guardian".equals("ACME-TRACKER")) {
                    fencing.silenceTimes = new String[]{"00:00", "00:00", "00:00", "00:00", null, null};
                } else {
                    fencing.silenceTimes = new String[]{"08:00", "12:00", "13:00", "17:00", null, null};
                }
            }
        }

        intent.putExtra("fencing", fencing);

        startActivityForResult(intent, 10086);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same one-row shift as onItemClick; returning true consumes the long press, so
        // no click follows it.
        final FencingListResult.Data fencing = safeZooms.get(position - 1);

        // Placeholder rows have never been saved, so a long press on them does nothing.
        if (!fencing.semiFinished) {
            boolean deleteSilence = fencing.fencingcode == 1;
            new DeleteFencingDialog(this, fencing.relationId, deleteSilence).show();
        }

        return true;
    }

    /**
     * Sends one delete request per stored quiet-time period with no listener, so failures are not
     * reported and the fence deletion does not wait for them.
     */
    private void deleteSilence() {
        if (silence != null) {
            for (int i = 0; i < silence.size(); i++) {
                QuerySilenceResult.Data data = silence.get(i);
                networkModel.loadDataFromServer(new SocketRequest(new DeleteSilenceParams(userkey, userid, terminal.terminalid, data.silenceid), null));
            }
        }
    }

    /**
     * Confirmation dialog for deleting one fence by its relation id; when deleteSilence is set,
     * confirming also clears every quiet-time period of the terminal.
     */
    private class DeleteFencingDialog extends Dialog {
        String relationId;
        boolean deleteSilence;

        public DeleteFencingDialog(Context context, String relationId, boolean deleteSilence) {
            super(context);
            this.relationId = relationId;
            this.deleteSilence = deleteSilence;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_cancelterminal);
            setDialogAttributes();
            initDialogView();
        }

        public void setDialogAttributes() {
            Window dialogWindow = getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            DisplayMetrics d = new DisplayMetrics();
            WindowManager m = dialogWindow.getWindowManager();
            Display display = m.getDefaultDisplay();
            display.getMetrics(d);

            // The dialog spans the screen width minus 30dp, leaving a gap at the edges; the
            // transparent background lets the layout draw its own frame.
            lp.width = d.widthPixels - DensityUtil.dip2px(getContext(), 30);
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        public void initDialogView() {
            ((TextView) findViewById(R.id.myTerminal)).setText(getString(R.string.delete));

            ((TextView) findViewById(R.id.dialog_msg_tv)).setText(getString(R.string.confirm_delete));

            // Acting on ACTION_UP and returning false lets the button's normal touch handling
            // continue after the dialog is dismissed.
            findViewById(R.id.sureBtn).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        dismiss();
                        // The progress shown here is hidden on error or on a non-zero code; on
                        // success initData shows it again and hides it once the list reply
                        // arrives.
                        showProgress();
                        if (deleteSilence) {
                            deleteSilence();
                        }

                        networkModel.loadDataFromServer(new SocketRequest(new DeleteFencingParams(userkey, relationId),
                                new NetworkListener<BasicResult>() {

                                    @Override
                                    public void onError(VolleyError e) {
                                        hideProgress();
                                        PromptUtil.toast(getContext(), R.string.app_no_connection);
                                    }

                                    @Override
                                    public void onSuccess(BasicResult result) {
                                        if (result.code == 0) {
                                            PromptUtil.toast(getContext(), R.string.delete_success);
                                            // Reloading rebuilds the whole list, so the deleted
                                            // row, a new placeholder if needed and the free-slot
                                            // counter all update together.
                                            initData();
                                        } else {
                                            hideProgress();
                                        }
                                    }
                                }));

                    }
                    return false;
                }
            });

            findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        dismiss();
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Draws one row per entry of safeZooms and reads the activity's silence fields when handling
     * the row's edit button.
     */
    public class SafeListViewAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        /**
         * Top margins in pixels for the info text, computed once from the density; code-1 rows use
         * the smaller one.
         */
        private final int dp30;
        private final int dp40;

        public SafeListViewAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);

            dp30 = DensityUtil.dip2px(context, 30);
            dp40 = DensityUtil.dip2px(context, 40);
        }

        @Override
        public int getCount() {
            return safeZooms == null ? 0 : safeZooms.size();
        }

        @Override
        public Object getItem(int position) {
            return safeZooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the activity's click handlers look rows up by position, not
            // by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled through the ViewHolder tag, so every branch below must set each
            // view's text and visibility, or values from an older row would remain.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.safetylist_item, null);

                holder.safetylist_item_title = (TextView) convertView.findViewById(R.id.safetylist_item_title);
                holder.safetylist_item_info = (TextView) convertView.findViewById(R.id.safetylist_item_info);
                holder.safetylist_item_rect = (TextView) convertView.findViewById(R.id.safetylist_item_rect);
                holder.safetylist_item_imageview = (View) convertView.findViewById(R.id.safetylist_item_imageview);
                holder.silent_time_tv = (TextView) convertView.findViewById(R.id.silent_time_tv);
                holder.edit_button = (Button) convertView.findViewById(R.id.right_image);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final FencingListResult.Data safeZoom = safeZooms.get(position);

            holder.safetylist_item_title.setText(safeZoom.fencingname);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.safetylist_item_info.getLayoutParams();

            if (safeZoom.fencingcode == 1) {
                holder.safetylist_item_imageview.setBackgroundResource(R.drawable.fencing_default_school);
                layoutParams.topMargin = dp30;

                // The label is set only when non-null, but silenceStr is initialized to an empty
                // string once a silence reply arrives, so before that a recycled row can keep old
                // text.
                if (silenceStr != null) {
                    holder.silent_time_tv.setText(silenceStr);
                }
                holder.silent_time_tv.setVisibility(View.VISIBLE);
            } else if (safeZoom.fencingcode == 2) {
                holder.safetylist_item_imageview.setBackgroundResource(R.drawable.fencing_default_home);
                layoutParams.topMargin = dp40;

                holder.silent_time_tv.setVisibility(View.INVISIBLE);
            } else {
                holder.safetylist_item_imageview.setBackgroundResource(R.drawable.safezoom_icon);
                layoutParams.topMargin = dp40;

                holder.silent_time_tv.setVisibility(View.INVISIBLE);
            }

            holder.safetylist_item_info.setLayoutParams(layoutParams);

            // Placeholder rows show an instruction built from their name and an empty size field
            // instead of an address.
            if (safeZoom.semiFinished) {
                holder.safetylist_item_info.setText(getString(R.string.set_pre_content) + " " + safeZoom.fencingname + " " + getString(R.string.set_last_content));
                holder.safetylist_item_rect.setText("");
            } else {
                holder.safetylist_item_info.setText(safeZoom.address);

                if (safeZoom.fencingtype == 1) {
                    // Circles are shown by diameter, so a radius of 500 reads as 1000m.
                    holder.safetylist_item_rect.setText(getString(R.string.diameter) + safeZoom.radius * 2 + "m");
                } else if(safeZoom.fencingtype == 2) {
                    holder.safetylist_item_rect.setText(getString(R.string.length) + safeZoom.width + "m," + getString(R.string.width) + safeZoom.height + "m");
                } else {
                    holder.safetylist_item_rect.setText(getString(R.string.polygon));
                }
            }

            // A new listener is attached on every bind, so it always uses the position of the row
            // currently shown; it builds silenceTimes the same way as onItemClick, but indexes
            // safeZooms without the one-row shift.
            holder.edit_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    FencingListResult.Data fencing = safeZooms.get(position);

                    Intent intent = new Intent(FencingActivity.this, FencingEditActivity_.class);
                    intent.putExtra("terminalid", terminal.terminalid);
                    intent.putExtra("userterminalid", terminal.userterminalid);

                    if (fencing.fencingcode == 1 && fencing.silenceTimes == null) {
                        if (silence != null && silence.size() != 0) {
                            fencing.silenceTimes = new String[6];

                            if (silence.size() > 0) {
                                QuerySilenceResult.Data data = silence.get(0);
                                fencing.silenceTimes[0] = data.begintime;
                                fencing.silenceTimes[1] = data.endtime;
                                fencing.silenceTimes[4] = data.silenceid;
                            }

                            if (silence.size() > 1) {
                                QuerySilenceResult.Data data = silence.get(1);
                                fencing.silenceTimes[2] = data.begintime;
                                fencing.silenceTimes[3] = data.endtime;
                                fencing.silenceTimes[5] = data.silenceid;
                            }
                        } else {
                            if ("Northwind-Guardian".equals("ACME-TRACKER")) {
                                fencing.silenceTimes = new String[]{"00:00", "00:00", "00:00", "00:00", null, null};
                            } else {
                                fencing.silenceTimes = new String[]{"08:00", "12:00", "13:00", "17:00", null, null};
                            }
                        }
                    }

                    intent.putExtra("fencing", fencing);
                    startActivityForResult(intent, 10086);
                }
            });

            return convertView;
        }

        /**
         * Holds the row's child views so a recycled row does not need to look them up again.
         */
        public class ViewHolder {
            public TextView safetylist_item_title;
            public TextView safetylist_item_info;
            public TextView safetylist_item_rect;
            public View safetylist_item_imageview;

            public Button edit_button;
            public TextView silent_time_tv;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes the stop on to the network model; fence and silence requests started earlier may
        // still be handled by that model.
        networkModel.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen's result code 10087 triggers a reload, so cancelling an edit leaves
        // the list as it was.
        if (requestCode == 10086 && resultCode == 10087) {
            initData();
        }
    }
}
