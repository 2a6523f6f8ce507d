/*
 * Inflates the panel into itself and exposes its taps as two RxJava streams, one for the name row
 * and one for the silence periods. Each event hands out the TextView, so the subscriber can read
 * or rewrite it. bindData fills the views from one fence, and setAddress updates the address
 * alone. getFencingName and getSilenceTime read back what the views show, so text written into the
 * TextViews is what they return. The silence TextViews hold "begin-end", the form getSilenceTime
 * splits.
 */
package com.selravan.kids.view.fencing;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.FencingListResult;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The panel under the fence editor's map: the fence's name (tap to rename), the address of the
 * map's centre and, for the school (fencingcode 1), its two silence periods (tap to change).
 * Taps are handed out as the tapped TextView; a silence TextView carries its period as tag.
 */
public class FencingPanelView extends LinearLayout {
    private final TextView nameTv;
    private final TextView addressTv;
    private final View silenceLayout;
    private final TextView silenceTime1Tv;
    private final TextView silenceTime2Tv;
    /**
     * A PublishSubject delivers a tap only to subscribers already present, so taps made before
     * anyone subscribes are lost.
     */
    private final PublishSubject<TextView> nameSubject = PublishSubject.create();
    private final PublishSubject<TextView> silenceSubject = PublishSubject.create();

    public FencingPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_fencing_panel, this, true);
        nameTv = (TextView) findViewById(R.id.fencing_name_tv);
        addressTv = (TextView) findViewById(R.id.fencing_address_tv);
        silenceLayout = findViewById(R.id.fencing_silence_ll);
        silenceTime1Tv = (TextView) findViewById(R.id.silence_time_1_tv);
        silenceTime2Tv = (TextView) findViewById(R.id.silence_time_2_tv);

        // The whole name row is clickable, but the event carries nameTv, the view whose text
        // getFencingName reads.
        findViewById(R.id.fencing_name_rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nameSubject.onNext(nameTv);
            }
        });
        OnClickListener silenceClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both periods, and the emitted view tells the subscriber
                // which one was tapped.
                silenceSubject.onNext((TextView) v);
            }
        };
        silenceTime1Tv.setOnClickListener(silenceClick);
        silenceTime2Tv.setOnClickListener(silenceClick);
    }

    /**
     * silenceTimes: begin1, end1, begin2, end2, id1, id2 (FencingActivity fills it for the school).
     */
    public void bindData(FencingListResult.Data fencing) {
        nameTv.setText(fencing.fencingname);
        // An empty or null address leaves the text already shown, such as one set earlier by
        // setAddress.
        if (!TextUtils.isEmpty(fencing.address)) {
            addressTv.setText(fencing.address);
        }
        // Only the school with at least four entries shows the silence block. Any other fence
        // hides it, which makes getSilenceTime return null.
        if (fencing.fencingcode == 1 && fencing.silenceTimes != null && fencing.silenceTimes.length >= 4) {
            silenceLayout.setVisibility(VISIBLE);
            setPeriod(silenceTime1Tv, fencing.silenceTimes[0], fencing.silenceTimes[1]);
            setPeriod(silenceTime2Tv, fencing.silenceTimes[2], fencing.silenceTimes[3]);
        } else {
            silenceLayout.setVisibility(GONE);
        }
    }

    private void setPeriod(TextView tv, String begin, String end) {
        String period = begin + "-" + end;
        tv.setText(period);
        // The tag keeps the period as it was bound, for example "08:00-12:00", even if the text is
        // changed later.
        tv.setTag(period);
    }

    public Observable<TextView> fencingNameEvents() {
        return nameSubject.asObservable();
    }

    public Observable<TextView> silenceTimeEvents() {
        return silenceSubject.asObservable();
    }

    public void setAddress(String address) {
        addressTv.setText(address);
    }

    public String getFencingName() {
        return nameTv.getText().toString();
    }

    /**
     * The silence periods as shown: begin1, end1, begin2, end2; null when none are shown.
     */
    public String[] getSilenceTime() {
        if (silenceLayout.getVisibility() != VISIBLE) {
            return null;
        }
        String[] times = new String[4];
        // Splitting "08:00-12:00" gives "08:00" and "12:00". Text without exactly one "-" leaves
        // that pair null in the result.
        String[] first = silenceTime1Tv.getText().toString().split("-");
        String[] second = silenceTime2Tv.getText().toString().split("-");
        if (first.length == 2) {
            times[0] = first[0];
            times[1] = first[1];
        }
        if (second.length == 2) {
            times[2] = second[0];
            times[3] = second[1];
        }
        return times;
    }
}
