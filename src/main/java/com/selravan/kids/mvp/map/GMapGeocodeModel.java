/*
 * Reverse-geocodes a coordinate into a display address as an Rx Observable. It tries the platform
 * Geocoder first and falls back to ReverseUtils.loadGoogleLocation when the local lookup fails,
 * returns nothing, or formats to an empty string. The work runs on the io scheduler, and results
 * are delivered on the Android main thread. A subscriber receives at most one address followed by
 * onCompleted; if both lookups come back empty, only onCompleted is emitted.
 */
package com.selravan.kids.mvp.map;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.selravan.kids.component.MyApplication;

import common.utils.ReverseUtils;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GMapGeocodeModel {
    private final Geocoder geocoder;
    public GMapGeocodeModel() {
        geocoder = new Geocoder(MyApplication.getInstance());
    }

    /**
     * Nothing runs until something subscribes, and each subscription repeats both lookups.
     */
    public Observable<String> getAddress(final double lat, final double lng) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // first geocode by local geocoder
                List<Address> addresses = null;
                try {
                    // Asks for one result. An IOException leaves addresses null, which leads
                    // straight to the fallback.
                    addresses = geocoder.getFromLocation(lat, lng, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    String address2 = getFormatAddress(address);
                    // If the address has only a country line, the formatted text is empty, so it
                    // still falls through to the fallback.
                    if (!TextUtils.isEmpty(address2)) {
                        subscriber.onNext(address2);
                        subscriber.onCompleted();
                        return;
                    }
                }

                // second geocode by google api
                String address = ReverseUtils.loadGoogleLocation(lat, lng);
                if (!TextUtils.isEmpty(address)) {
                    subscriber.onNext(address);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Joins up to two address lines, skipping any line equal to the country name. With lines A, B
     * and Country, the result is A, newline, B. With lines A and Country, the result is A followed
     * by a trailing newline, because the newline is appended before the next line is known.
     */
    private String getFormatAddress(Address address) {
        String countryName = address.getCountryName();
        int lineCount = 0;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String addressLine = address.getAddressLine(i);

            // skip country name
            if (addressLine.equals(countryName)) {
                continue;
            }

            sb.append(addressLine);
            lineCount++;
            if (lineCount == 2) { // we only need two rows of address
                break;
            }
            sb.append("\n");
        }

        return sb.toString();
    }
}
