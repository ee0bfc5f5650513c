/*
 * Looks up the device's last known position through Google Play services and asks the server for
 * the matching country. The constructor builds a GoogleApiClient with this object as both listener
 * and connects it. Whichever of onConnected, onConnectionSuspended or onConnectionFailed fires
 * then disconnects the client and passes coordinates, or two empty strings, to location, which
 * sends a "getcountry" request. The reply reaches doneSuccess or doneFailed, which report a
 * boolean to the caller's LocationCallBack and store the country code on success.
 */
package com.green.booster.netlib.http.location;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.green.booster.netlib.AccelInit;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.model.ModelParams;
import com.green.booster.netlib.util.SPUtil;
import com.yanzhenjie.permission.AndPermission;

import org.json.JSONObject;

public class ILocation extends AbsModule implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Both coarse and fine location must be granted; if not, onConnected skips the position lookup
     * and sends empty coordinates.
     */
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private LocationCallBack callBack;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;

    /**
     * callBack is stored before connect, so building an instance is enough to start the whole
     * lookup and the result has somewhere to go.
     */
    public ILocation(LocationCallBack callBack) {
        this.callBack = callBack;
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(AccelInit.getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    @Override
    public void doneSuccess(String data) {
        try {
            // A parse error or a reply without a "country" field lands in the catch and reports
            // false, leaving the stored code unchanged.
            JSONObject json = new JSONObject(data);
            SPUtil.putString("key.countrycode", json.getString("country"));
            callBack.locationResult(true);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.locationResult(false);
        }
    }

    @Override
    public void doneFailed(String data) {
        callBack.locationResult(false);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (AndPermission.hasPermission(AccelInit.getContext(), PERMISSIONS)) {
            // getLastLocation can return null when no fix is cached; that case and the
            // missing-permission case both send empty strings, so the request carries both keys in
            // every branch.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                mGoogleApiClient.disconnect();
                // Coordinates are sent as decimal text, e.g. longitude 12.5 becomes "12.5", in
                // longitude-then-latitude order matching location's parameters.
                location(mLastLocation.getLongitude() + "", mLastLocation.getLatitude() + "");
            } else {
                mGoogleApiClient.disconnect();
                location("", "");
            }
        } else {
            mGoogleApiClient.disconnect();
            location("", "");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.disconnect();
        location("", "");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mGoogleApiClient.disconnect();
        location("", "");
    }

    private void location(String longitude, String latitude) {
        ModelParams longitudeParams = new ModelParams();
        longitudeParams.setKey("longitude");
        longitudeParams.setValue(longitude);
        ModelParams latitudeParams = new ModelParams();
        latitudeParams.setKey("latitude");
        latitudeParams.setValue(latitude);
        super.init("getcountry", new ModelParams[]{longitudeParams, latitudeParams});
        ScheduleFactory.createSchedule(this);
    }

    public interface LocationCallBack {
        public void locationResult(boolean result);
    }
}
