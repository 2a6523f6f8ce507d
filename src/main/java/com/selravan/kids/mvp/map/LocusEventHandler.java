/*
 * Receives the answer of ILocusModel.locus: the track points, or an error.
 */
package com.selravan.kids.mvp.map;

import com.selravan.kids.network.socket.response.LocusResult;

import java.util.List;

public interface LocusEventHandler {
    void onLocusSuccess(List<LocusResult.Data> list);

    void onLocusError();
}
