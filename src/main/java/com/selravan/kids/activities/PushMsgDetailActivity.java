/*
 * Shows one chat notice in full, built only from intent extras. onCreate fills the title bar and
 * the texts and asks the map fragment for its map. onMapReady later marks the watch's position and
 * centres on it.
 */
package com.selravan.kids.activities;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.UserTerminalDefault;

/**
 * A fence, SOS or detach notice of the chat in full: its title (extra "type": 61 arrived, 62 left,
 * 7 SOS, 9 detach), text ("desc"), time ("time") and the watch's position on the map ("origilat",
 * "origilng" in millionths of a degree), under the watch's title bar ("terminalid",
 * "userterminalid").
 */
public class PushMsgDetailActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * The camera zoom level used for the marker.
     */
    private static final float ZOOM = 16f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg_detail);
        String userterminalid = getIntent().getStringExtra("userterminalid");
        // A missing "type" extra reads as 0, which getTitleRes maps to the detach title.
        setupTitleIcon(new UserTerminalDefault(userterminalid).getInfo(), getIntent().getStringExtra("terminalid"),
                userterminalid, getString(getTitleRes(getIntent().getIntExtra("type", 0))));
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.push_msg_desc_tv)).setText(getIntent().getStringExtra("desc"));
        ((TextView) findViewById(R.id.push_msg_time_tv)).setText(getIntent().getStringExtra("time"));
        FragmentManager fragmentManager = getFragmentManager();
        ((MapFragment) fragmentManager.findFragmentById(R.id.push_msg_map)).getMapAsync(this);
    }

    /**
     * Only 61, 62 and 7 have their own titles. Any other value, including 9 and 0, gets the detach
     * notice.
     */
    private static int getTitleRes(int type) {
        switch (type) {
            case 61:
                return R.string.arrived_notice;
            case 62:
                return R.string.leave_notice;
            case 7:
                return R.string.sos_notice;
            default:
                return R.string.detach_notice;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Coordinates come as integers in millionths of a degree: 22543096 becomes 22.543096. A
        // missing extra puts the marker at 0,0.
        LatLng position = new LatLng(getIntent().getIntExtra("origilat", 0) / 1e6,
                getIntent().getIntExtra("origilng", 0) / 1e6);
        googleMap.addMarker(new MarkerOptions().position(position));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM));
    }
}
