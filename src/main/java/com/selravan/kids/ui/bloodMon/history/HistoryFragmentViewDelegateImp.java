/*
 * Shows one terminal's heart rate, blood pressure or blood oxygen history for a single day, chosen
 * by the integer type (1, 2 or 3). After the views are bound, afterViews sets up the date state
 * and the calendar, picks the list header and chart settings for the type, and requests that day's
 * records from the bound HistoryFragmentModel. A successful reply goes to refishData, which
 * rebuilds the lists behind the RecyclerView and then passes the raw records to updateLineChart.
 * updateLineChart groups the records by time of day into chart series, and loadLineChart applies
 * them. The shared calendar field holds the selected day: the previous/next buttons and the
 * calendar widget move it, and dateChange refreshes the labels, the selection and the data from
 * it.
 */
package com.selravan.kids.ui.bloodMon.history;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brinobex.product.ui.itemDecoration.RecyclerViewItemDecoration;
import cn.brinobex.product.util.ProductUiUtil;
import cn.brinobex.product.util.ProductUtil;

import com.selravan.kids.R;
import com.selravan.kids.baseNew.BaseActivity;
import com.selravan.kids.baseNew.SimpleViewDelegate;
import com.selravan.kids.bean.BloodPressure;
import com.selravan.kids.bean.HeartRate;
import com.selravan.kids.bean.LineChartValue;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.networknew.http.response.GetBloodHistoryResult;
import com.selravan.kids.util.AppUtil;
import com.selravan.kids.util.ThreadTransformer;
import com.selravan.kids.video.Logger;
import com.selravan.kids.view.MyCalendarView;
import com.selravan.kids.view.MyLineChart;
import com.selravan.kids.view.adapter.BloodAdapter;
import com.selravan.kids.view.adapter.HeartAdapter;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

/**
 * Views are injected by AndroidAnnotations. setType, setTerminal and bindModel supply the state
 * that afterViews and getHistory later read.
 */
@EBean
public class HistoryFragmentViewDelegateImp extends SimpleViewDelegate implements HistoryFragmentViewDelegate{



    /**
     * The hosting activity, used for strings, colors and dimensions, for showing and hiding
     * progress, and for registering the Disposable of each subscription.
     */
    @RootContext BaseActivity context;


    /**
     * Overlay whose visibility only showLayout changes. Clicking it hides it again.
     */
    @ViewById(R.id.heart_blood_history_frag_date_layout)public View dateLayout;
    @ViewById(R.id.heart_blood_history_frag_chart_left_text)public TextView chartLeftText;
    @ViewById(R.id.heart_blood_history_frag_list_layout) public View listLayout;

    @ViewById(R.id.heart_blood_history_frag_heart_title)public LinearLayout heartTitle;
    @ViewById(R.id.heart_blood_history_frag_pressure_title)public LinearLayout pressureTitle;
    @ViewById(R.id.heart_blood_history_frag_pressure_line)public View pressureLine;
    @ViewById(R.id.heart_blood_history_frag_oxygen_title)public LinearLayout oxygenTitle;

    @ViewById(R.id.locus_pre_btn)public TextView locus_pre_btn;
    @ViewById(R.id.locus_next_btn)public TextView locus_next_btn;
    @ViewById(R.id.today_tv)public TextView today_tv;

    @ViewById(R.id.heart_blood_history_frag_calendar_view)public MyCalendarView mCalendarView;
    @ViewById(R.id.heart_blood_history_frag_chart)public MyLineChart mChart;
    @ViewById(R.id.heart_blood_history_frag_recycler_layout) public LinearLayout recyclerLayout;
    @ViewById(R.id.heart_blood_history_frag_recycler_view)public RecyclerView mRecyclerView;
    @ViewById(R.id.heart_blood_history_frag_null_data)public TextView nullData;
    /**
     * The switches treat 1 as heart rate, 2 as blood pressure and 3 as blood oxygen. Any other
     * value adds no rows, and updateLineChart emits no series for it.
     */
    private int type = 0;
    /**
     * The day being shown. Every navigation path changes this one instance and then reads it back,
     * in setupDateTv and in getHistory.
     */
    private Calendar calendar = null;
    private SimpleDateFormat dateFormat = null;
    /**
     * Captured once in initData and not updated afterwards, so the "today" label and the
     * calendar's maximum day are measured against the moment the views were bound.
     */
    private Date today = null;//今天

    private RecyclerViewItemDecoration mRecyclerViewItemDecoration = null;
    private AppDefault mAppDefault = null ;

    private List<HeartRate> mHeartList = new ArrayList<>();
    private List<BloodPressure> mBloodList = new ArrayList<>();
    private HeartAdapter mHeartAdapter = null;
    private BloodAdapter mBloodAdapter = null;

    private TerminallistResult.Terminal mTerminal = null ;

    private HistoryFragmentModel model = null ;

    /**
     * Localized labels for result.type values 0 to 3, loaded in afterViews and attached to each
     * list row by refishData.
     */
    private String autoType = "";//自动检测
    private String manualType = "";//手动
    private String monitorType = "";//实时
    private String sosType = "";//sos

    /**
     * Built in afterViews and used only by updateLineChart to round heart and oxygen x values.
     */
    private DecimalFormat xLine = null;

    /**
     * Moves calendar back one day. setupDateTv, reached through dateChange, disables this button
     * once the calendar's minimum date is reached.
     */
    @Click(R.id.locus_pre_btn)
    public void previousDay(){
        showLayout(listLayout);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        dateChange(calendar.getTime());
    }

    @Click(R.id.locus_next_btn)
    public void nextDay(){
        showLayout(listLayout);
        // Moves forward one day. The next button is disabled while the shown day is within 24
        // hours of today.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        dateChange(calendar.getTime());
    }

    @Click(R.id.today_tv)
    public void clickToday(){
        // Toggles the date overlay: opens it when it is hidden and closes it when it is visible.
        showLayout(dateLayout.getVisibility() == View.VISIBLE
                ? listLayout : dateLayout);
    }

    @Click(R.id.heart_blood_history_frag_date_layout)
    public void clickDateLayout(){
        showLayout(listLayout);
    }

    @Override
    public void setType(int type) {
        this.type = type ;
    }

    @Override
    public void setTerminal(TerminallistResult.Terminal terminal) {
        this.mTerminal = terminal ;
    }

    @Override
    public void bindModel(HistoryFragmentModel model) {
        this.model = model ;
    }

    /**
     * Order matters here: the labels and xLine must exist before any reply reaches refishData or
     * updateLineChart.
     */
    @AfterViews void afterViews(){
        // The pattern "###" formats a value with no decimals, which turns chart x positions into
        // whole hours, in ASCII digits in every locale so that Float.valueOf can read them back.
        xLine = new DecimalFormat("###", DecimalFormatSymbols.getInstance(Locale.US));
        autoType = context.getString(R.string.auto_type);
        manualType = context.getString(R.string.manual_type);
        monitorType = context.getString(R.string.monitor_type);
        sosType = context.getString(R.string.sos_type);
        mAppDefault = new AppDefault();
        // initData must run before initView, because initView calls setupDateTv, which reads
        // today, calendar and dateFormat. initView reads type, so setType must already have been
        // called for the titles and chart setup to match.
        initData();
        initView();
        // The first load shows the progress dialog, unlike refishHistory. model and mTerminal are
        // dereferenced there, so bindModel and setTerminal must have been called by now.
        getHistory(true);
    }

    private void initData(){
        calendar = Calendar.getInstance();
        today = calendar.getTime();
        // The pattern comes from string resources and is formatted in the device's default locale.
        // Only the date label uses it.
        dateFormat = new SimpleDateFormat(
                context.getString(R.string.yyyy_m_d), Locale.getDefault());

        Calendar min = Calendar.getInstance();
        min.setTime(today);
        // The lower bound is three calendar months before today, and the upper bound is today, so
        // days outside that range cannot be selected in the widget.
        min.add(Calendar.MONTH, -3);
        CalendarDay minDay = CalendarDay.from(min.get(Calendar.YEAR),
                min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH));
        CalendarDay maxDay = CalendarDay.from(today);
        // 1 is Calendar.SUNDAY, so weeks start on Sunday.
        mCalendarView.state().edit().setFirstDayOfWeek(1)
                .setMinimumDate(minDay)
                .setMaximumDate(maxDay)
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();

        mCalendarView.setToday(maxDay);//今天设置为当前天
        mCalendarView.setCurrentDate(maxDay);//日历当前月显示为当前月
        mCalendarView.setSelectedDate(maxDay);//当前天选中
        mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget,
                                       @NonNull CalendarDay date, boolean selected) {
                // The field is updated before dateChange, because setupDateTv and getHistory read
                // calendar rather than the date argument.
                calendar.setTime(date.getDate());
                showLayout(listLayout);
                dateChange(date.getDate());
            }
        });
    }

    private void initView(){

        // The extra divider line appears only for the pressure screen.
        if(type == 2)
            ProductUiUtil.visible(pressureLine);
        else
            ProductUiUtil.gone(pressureLine);

        setupDateTv();
        showLayout(listLayout);
        switch (type){
            case 1://心率
                chartLeftText.setText(R.string.heart_pressure_chart_str);
                // Heart rate and pressure use the same chart arguments, and oxygen uses its own in
                // case 3.
                mChart.initView(40, 200, 5);
                showListTitle(heartTitle);
                // Makes every TextView directly inside the header bold. Children of nested layouts
                // are not reached.
                for(int i = 0 ; i < heartTitle.getChildCount() ; i ++){
                    View child = heartTitle.getChildAt(i);
                    if(child instanceof TextView){
                        ((TextView) child).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                }
                break;
            case 2://血压
                chartLeftText.setText(R.string.heart_pressure_chart_str);
                mChart.initView(40, 200, 5);
                showListTitle(pressureTitle);
                for(int i = 0 ; i < pressureTitle.getChildCount() ; i ++){
                    View child = pressureTitle.getChildAt(i);
                    if(child instanceof TextView){
                        ((TextView) child).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                }
                break;
            case 3://血氧
                chartLeftText.setText(R.string.oxygen_chart_str);
                mChart.initView(70, 100, 7);
                showListTitle(oxygenTitle);
                for(int i = 0 ; i < oxygenTitle.getChildCount() ; i ++){
                    View child = oxygenTitle.getChildAt(i);
                    if(child instanceof TextView){
                        ((TextView) child).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                }
                break;
            default:
                // Passing null hides all three header rows.
                showListTitle(null);
                break;
        }
    }

    @Override
    public void dateChange(Date date) {
        // Relabels first, then moves the widget selection to the date, then reloads with a
        // progress dialog. previousDay, nextDay and the calendar listener all come through here.
        setupDateTv();
        mCalendarView.setSelectedDate(date);
        getHistory(true);
    }

    private void getHistory(final boolean isLoading){
        // When AppUtil gives no flag for this type, nothing is requested, and the list and chart
        // keep what they showed before.
        String bloodFlag = AppUtil.getBloodFlag(type);
        if(ProductUtil.isNull(bloodFlag)){
            return;
        }
        Logger.i("isLoading="+isLoading);
        model.getHistory(
                mAppDefault.getUserkey(),
                mTerminal.terminalid,
                AppUtil.getBloodHisTime(calendar.getTimeInMillis()),
                bloodFlag
        ).subscribe(new Observer<GetBloodHistoryResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Progress is shown only for user-driven loads. hideProgress is still called on
                // both completion and error, whether or not it was shown.
                if(isLoading)
                    context.showProgress();
                // Registering the Disposable with the activity ties the request to the activity's
                // disposal.
                context.addDisposable(d);
            }

            @Override
            public void onNext(GetBloodHistoryResult result) {
                // A reply with a nonzero code is routed to this observer's own onError, so it ends
                // the progress and shows the network error just as a transport failure does.
                if(result.code != 0){
                    onError(new RuntimeException());
                    return;
                }
                refishData(result.result);
            }

            @Override
            public void onError(Throwable e) {
                context.hideProgress();
                AppUtil.netError(context);

            }

            @Override
            public void onComplete() {
                context.hideProgress();
            }
        });
    }

    /**
     * 设置日期
     */
    private void setupDateTv(){
        // Example: today and calendar start at the same instant, so the difference is 0, the label
        // reads "today" and next is disabled. After one previousDay the difference is exactly
        // 86,400,000 ms, which is not less, so the formatted date is shown instead.
        if(today.getTime() - calendar.getTime().getTime() < 24 *60 * 60 * 1000){
            today_tv.setText(R.string.today);
            locus_next_btn.setEnabled(false);
            locus_pre_btn.setEnabled(true);
        }else if(!CalendarDay.from(calendar).isAfter(mCalendarView.getMinimumDate())){
            locus_pre_btn.setEnabled(false);
            locus_next_btn.setEnabled(true);
            today_tv.setText(dateFormat.format(calendar.getTime()));
        }else{
            today_tv.setText(dateFormat.format(calendar.getTime()));
            locus_next_btn.setEnabled(true);
            locus_pre_btn.setEnabled(true);
        }
    }

    /**
     * 显示日期布局
     */
    private void showLayout(View v){
        // Only the date overlay is managed. Any argument other than dateLayout, including
        // listLayout, just hides it.
        if(v == dateLayout){
            ProductUiUtil.visible(dateLayout);
        }else{
            ProductUiUtil.gone(dateLayout);
        }

    }

    /**
     * 显示当前状态的布局
     */
    private void showListLayout(View v){
        // At most one of the list and the empty-data text ends up visible. Any other argument
        // hides both.
        if(v == mRecyclerView)
            ProductUiUtil.visible(mRecyclerView);
        else
            ProductUiUtil.gone(mRecyclerView);

        if(v == nullData)
            ProductUiUtil.visible(nullData);
        else
            ProductUiUtil.gone(nullData);
    }

    /**
     * 刷新心率或血压列表
     */
    private void updateRecyclerView(){

        // When both lists are empty, the empty-data text is shown whatever the type.
        if(ProductUtil.isNull(mHeartList) && ProductUtil.isNull(mBloodList)){
            showListLayout(nullData);
            return;
        }

        // Created lazily once. It is added only where an adapter is first created, so later
        // refreshes do not stack duplicate decorations.
        if(mRecyclerViewItemDecoration == null)
            mRecyclerViewItemDecoration = new RecyclerViewItemDecoration(
                    context.getResources().getDimensionPixelOffset(R.dimen.line_height), Color.WHITE);


        switch (type){
            case 1:
            case 3:
                // Oxygen readings are stored as HeartRate objects in mHeartList, so types 1 and 3
                // share this branch and its adapter.
                if(ProductUtil.isNull(mHeartList)){//血氧默认也用心率的集合
                    showListLayout(nullData);
                    return;
                }
                showListLayout(mRecyclerView);
                // The first refresh builds the adapter around mHeartList. Later refreshes only
                // notify, which relies on refishData refilling that same list object rather than
                // replacing it.
                if(mHeartAdapter == null){
                    mHeartAdapter = new HeartAdapter(context, mHeartList);
                    mRecyclerView.setAdapter(mHeartAdapter);
                    mRecyclerView.addItemDecoration(mRecyclerViewItemDecoration);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                }else
                    mHeartAdapter.notifyDataSetChanged();
                break;
            case 2:
                if(ProductUtil.isNull(mBloodList)){
                    showListLayout(nullData);
                    return;
                }
                showListLayout(mRecyclerView);
                // Same pattern as the heart branch, using mBloodList and BloodAdapter.
                if(mBloodAdapter == null){
                    mBloodAdapter = new BloodAdapter(context, mBloodList);
                    mRecyclerView.setAdapter(mBloodAdapter);
                    mRecyclerView.addItemDecoration(mRecyclerViewItemDecoration);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                }else
                    mBloodAdapter.notifyDataSetChanged();
                break;
            default:
                showListLayout(nullData);
                break;
        }
    }

    private void updateHeartChart(List<LineChartValue> values){
        mChart.setDataFirstArray(ContextCompat.getColor(
                context, R.color.heart_chart_color), values);
    }

    /**
     * Systolic values go into the first series and diastolic values into the second, each with its
     * own color.
     */
    private void updateBloodPressure(List<LineChartValue> shrinks, List<LineChartValue> diastoles){
        mChart.setDataFirstArray(ContextCompat.getColor(context, R.color.blood_chart_color_1), shrinks);
        mChart.setDataSecondArray(ContextCompat.getColor(context, R.color.blood_chart_color_2), diastoles);
    }

    private void updateBloodOxygen(List<LineChartValue> values){
        mChart.setDataFirstArray(ContextCompat.getColor(
                context, R.color.blood_oxygen_color), values);
    }

    /**
     * 清除心率折线图
     */
    private void cleanHeartChart(){
        mChart.cleanDataFirstArray();
    }

    /**
     * 清除血压折线图
     */
    private void cleanBloodPressure(){
        // Pressure uses both chart series, so both are cleared, while heart and oxygen clear only
        // the first.
        mChart.cleanDataFirstArray();
        mChart.cleanDataSecondArray();
    }

    /**
     * 清除血氧折线图
     */
    private void cleanBloodOxygen(){
        mChart.cleanDataFirstArray();
    }

    private void showListTitle(View v){
        if (v == heartTitle) {
            ProductUiUtil.visible(heartTitle);
        } else ProductUiUtil.gone(heartTitle);
        if (v == pressureTitle) {
            ProductUiUtil.visible(pressureTitle);
        } else ProductUiUtil.gone(pressureTitle);
        if (v == oxygenTitle) {
            ProductUiUtil.visible(oxygenTitle);
        } else ProductUiUtil.gone(oxygenTitle);
    }

    @Override
    public void refishData(final List<GetBloodHistoryResult.Result> results) {
        // Restores the lists if they were set to null, so the clear and add calls below have a
        // target.
        if(mHeartList == null){
            mHeartList = new ArrayList<>();
        }
        if(mBloodList == null){
            mBloodList = new ArrayList<>();
        }
        // Both branches clear the lists in place, so an empty or null reply leaves the list empty
        // and updateRecyclerView shows the empty-data text.
        if(ProductUtil.isNull(results)){
            mHeartList.clear();
            mBloodList.clear();
        }else {
            mHeartList.clear();
            mBloodList.clear();
            for(GetBloodHistoryResult.Result result : results){
                // Records with no content produce no row.
                if(result == null || ProductUtil.isNull(result.content))
                    continue;
                try {
                    String time = result.time;
                    String type = "";
                    // A non-numeric result.type throws and is swallowed by the catch below. A
                    // number outside 0 to 3 reaches the default branch, whose continue skips to
                    // the next record.
                    switch (Integer.valueOf(result.type)){
                        case 0://自动检测
                            type = autoType;
                            break;
                        case 1://手动
                            type = manualType;
                            break;
                        case 2://实时
                            type = monitorType;
                            break;
                        case 3://sos
                            type = sosType;
                            break;
                        default:
                            continue;//除了上述四种类型，以其他类型的数据不显示
                    }
                    // Uses this.type because the local variable type above shadows the field and
                    // holds the label string.
                    switch (this.type){
                        case 1:
                            mHeartList.add(new HeartRate(
                                    Integer.valueOf(result.content)
                                    , time
                                    , type));
                            break;
                        case 2:
                            // Content is expected as "systolic_diastolic"; for example, "120_80"
                            // gives 120 and 80. A value without the underscore or with a
                            // non-numeric part throws, and that record is dropped.
                            String[] values = result.content.split("_");
                            mBloodList.add(new BloodPressure(
                                    Integer.valueOf(values[0])
                                    , Integer.valueOf(values[1])
                                    , time
                                    , type));
                            break;
                        case 3:
                            mHeartList.add(new HeartRate(
                                    Integer.valueOf(result.content)
                                    , time
                                    , type));
                            break;
                    }
                }catch (Exception e){

                }
            }

        }
        // The list is refreshed before the chart. The chart receives every record, including those
        // dropped above for an unknown result.type.
        updateRecyclerView();
        // A null reply becomes an empty list, so the loops in updateLineChart have something to
        // iterate.
        updateLineChart(results != null ? results : new ArrayList<GetBloodHistoryResult.Result>());
    }

    /**
     * 其中X轴的日期小于24
     * @param time
     * @return
     */
    public float getTimeDateDouble(String time){
        float result = 0 ;
        int hour, minute, second = 0;
        try {
            String[] times = time.split(":");
            hour = times.length > 0 ? Integer.valueOf(times[0]) : 0;
            minute = times.length > 1 ? Integer.valueOf(times[1]) : 0;
            second = times.length > 2 ? Integer.valueOf(times[2]) : 0;
        }catch (Exception e){
            return result;
        }

        // Since per times 0.01 is about 1/60, minutes become fractions of an hour. For example,
        // 08:30:00 gives about 8 + 30 × 0.016666666 = 8.5, and 30 seconds would add about 30 ×
        // 0.00016666666 = 0.005.
        float per = 1.6666666F;
        result = (float) (hour + minute * per * 0.01
                + second * per * 0.0001);//0-24h

        return result;
    }


    /**
     * 更新曲线
     */
    private void updateLineChart(final List<GetBloodHistoryResult.Result> results){

        Observable.create(new ObservableOnSubscribe<List<List<LineChartValue>>>() {

            @Override
            public void subscribe(ObservableEmitter<List<List<LineChartValue>>> e) throws Exception {
                // The outer list holds one series for heart rate and oxygen, and two for pressure
                // (systolic, then diastolic).
                List<List<LineChartValue>> lineList = new ArrayList<>();
                switch (type){
                    case 1:
                        //心率
                    case 3:
                        //血氧
                        List<LineChartValue> heartValues = new ArrayList<>();
                        Map<Float, Integer> heartInts = new HashMap<>();
                        for(GetBloodHistoryResult.Result result : results){
                            if(result == null || ProductUtil.isNull(result.content))
                                continue;
                            // The x value is rounded to a whole hour by xLine, so every reading in
                            // the same hour shares one key. The later one in results order
                            // replaces the earlier, for example 8.4 and 8.2 both become 8. Records
                            // are not filtered by result.type here, unlike the list. A content that is
                            // not a number is skipped, as in the list.
                            try {
                                heartInts.put(
                                        Float.valueOf(xLine.format(getTimeDateDouble(result.time))),
                                        Integer.valueOf(result.content));
                            }catch (Exception e1){ }
                        }
                        // HashMap key order is not defined, so the points pass through
                        // AppUtil.sort before they reach the chart.
                        for(float key : heartInts.keySet()){
                            heartValues.add(new LineChartValue(key, heartInts.get(key)));
                        }
                        AppUtil.sort(heartValues);
                        lineList.clear();
                        lineList.add(heartValues);
                        // Emits only while the subscriber is still attached.
                        if(!e.isDisposed())
                            e.onNext(lineList);
                        break;
                    case 2:
                        //血压
                        List<LineChartValue> shrinkList = new ArrayList<>();//收缩压
                        List<LineChartValue> diastoleList = new ArrayList<>();//舒张压
                        Map<Float, Integer> shrinkInts = new HashMap<>();
                        Map<Float, Integer> diastoleInts = new HashMap<>();
                        for(GetBloodHistoryResult.Result result : results){
                            if(result == null || ProductUtil.isNull(result.content))
                                continue;
                            try {
                                String[] values = result.content.split("_");
                                // Pressure keys are the unrounded time values, so only readings
                                // with the same parsed time replace one another. The systolic and
                                // diastolic maps use the same key for a record.
                                shrinkInts.put(getTimeDateDouble(result.time), Integer.valueOf(values[0]));
                                diastoleInts.put(getTimeDateDouble(result.time), Integer.valueOf(values[1]));
                            }catch (Exception e1){ }
                        }
                        for(float key : shrinkInts.keySet()){
                            shrinkList.add(new LineChartValue(key, shrinkInts.get(key)));
                        }
                        for(float key : diastoleInts.keySet()){
                            diastoleList.add(new LineChartValue(key, diastoleInts.get(key)));
                        }
                        AppUtil.sort(shrinkList);
                        AppUtil.sort(diastoleList);
                        lineList.clear();
                        lineList.add(shrinkList);
                        lineList.add(diastoleList);
                        // Skips emitting when the subscription has already been disposed.
                        if(!e.isDisposed()) {
                            e.onNext(lineList);
                            e.onComplete();
                        }
                        break;
                    default:
                        // For any other type, nothing is emitted, so loadLineChart is not called
                        // and the chart keeps its current contents.
                        if(!e.isDisposed())
                            e.onComplete();
                        break;
                }
            }
        })
                .compose(new ThreadTransformer<List<List<LineChartValue>>>())
                .subscribe(new Observer<List<List<LineChartValue>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registered with the activity like the history request.
                context.addDisposable(d);
            }

            @Override
            public void onNext(List<List<LineChartValue>> values) {
                // Each emitted batch replaces the chart's series through loadLineChart.
                loadLineChart(values);
            }
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 真正的刷新曲线的实现
     * @param lists
     */
    private void loadLineChart(List<List<LineChartValue>> lists){
        // An empty or null batch changes nothing on the chart.
        if(ProductUtil.isNull(lists))
            return;
        switch (type){
            case 1:
            case 3:
                // An empty series clears the matching chart line instead of drawing an empty one.
                if(ProductUtil.isNull(lists.get(0))){
                    if(type == 1)
                        cleanHeartChart();
                    else if(type == 3)
                        cleanBloodOxygen();

                    return;
                }
                if(type == 1)
                    updateHeartChart(lists.get(0));
                else if(type == 3)
                    updateBloodOxygen(lists.get(0));
                break;
            case 2:
                // Pressure needs both series. If either is missing or empty, both lines are
                // cleared.
                if(lists.size() < 2){
                    cleanBloodPressure();
                    return;
                }
                if(ProductUtil.isNull(lists.get(0))
                        || ProductUtil.isNull(lists.get(1))){
                    cleanBloodPressure();
                    return;
                }
                updateBloodPressure(lists.get(0), lists.get(1));
                break;
        }
    }

    /**
     * 当界面处有新数据重新刷回
     */
    @Override
    public void refishHistory(){
        // Reloads the currently shown day without a progress dialog, leaving the date label and
        // the selection as they are.
        getHistory(false);
    }

    @Override
    public int getLayoutId() {
        // Layout resource inflated for this view. The injected ids above refer to views inside it.
        return R.layout.fragment_heart_blood_history;
    }
}
