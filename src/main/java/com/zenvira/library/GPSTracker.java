/*
 * Listens for location fixes and keeps a running total, in meters, of the straight-line distance
 * between consecutive fixes. start picks one enabled provider and registers this object for its
 * updates, and stop unregisters it. onLocationChanged adds each step to the total, and reset
 * zeroes the total and forgets the last fix. canGetLocation and showSettingsAlert let the caller
 * check the providers first and send the user to the system location settings.
 */
package com.zenvira.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

//==========================================================================================================
// Adds up the distance travelled between the locations reported by the GPS provider, or the network
// provider when GPS is off.
public class GPSTracker implements LocationListener
{
    private static final String TAG = GPSTracker.class.getSimpleName();
    /**
     * Updates are requested at most once a second with no minimum movement, so fixes that have not
     * moved are still delivered.
     */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;

    private final Context mContext;
    private final LocationManager mLocationManager;
    /**
     * Start point of the next step. It is null until the first fix after construction or reset.
     */
    private Location mLastLocation = null;
    private float mDistance = 0.0f;

    //------------------------------------------------------------------------------------------------------
    public GPSTracker(Context context)
    {
        mContext = context;
        // The manager comes from the given context, and the same context later hosts the settings
        // dialog and starts the settings screen.
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    //------------------------------------------------------------------------------------------------------
    public boolean canGetLocation()
    {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    //------------------------------------------------------------------------------------------------------
    public void start()
    {
        // A new request for this listener replaces its earlier one, so starting twice does not double
        // the updates
        String provider = null;
        // GPS is preferred, and the network provider is used only when GPS is off. With both off
        // nothing is registered and the log shows provider=null.
        if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            provider = LocationManager.GPS_PROVIDER;
        }
        else if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        Log.d(TAG, "Java::start provider=" + provider);
        if(provider!=null)
        {
            // With this overload, fixes arrive on the looper of the thread that calls start, so
            // that thread must have one.
            mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
    }

    //------------------------------------------------------------------------------------------------------
    public void stop()
    {
        // Stopping keeps the total and the last fix. After a later start, the first new fix
        // therefore adds its distance from the last fix seen before stopping.
        mLocationManager.removeUpdates(this);
    }

    //------------------------------------------------------------------------------------------------------
    public float getDistance()
    {
        return mDistance;
    }

    //------------------------------------------------------------------------------------------------------
    public void reset()
    {
        mDistance = 0.0f;
        // Clearing the last fix makes the next fix only a new start point instead of a step from
        // an old position.
        mLastLocation = null;
    }

    //------------------------------------------------------------------------------------------------------
    public void showSettingsAlert()
    {
        // The dialog is built on the stored context, so that context must be able to show windows,
        // as an activity can.
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle("Location is off");
        alert.setMessage("Location is not enabled. Do you want to go to the settings menu?");
        alert.setPositiveButton("Settings", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Opens the system location source settings. Nothing here learns what the user
                // chose there, but canGetLocation reads the providers afresh on each call.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        alert.show();
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void onLocationChanged(Location location)
    {
        if(mLastLocation!=null)
        {
            // distanceTo gives meters, so fixes 5 m and then 7 m apart add up to 12. The first fix
            // only sets the start point.
            mDistance += mLastLocation.distanceTo(location);
        }
        mLastLocation = location;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void onProviderEnabled(String provider)
    {
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void onProviderDisabled(String provider)
    {
    }
}
