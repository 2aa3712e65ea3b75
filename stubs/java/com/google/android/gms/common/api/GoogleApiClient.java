// Stand-in for Google Play services' GoogleApiClient, connected to the in-memory games server. The
// player is the account given to the builder, or the one that signed in on this device before; with
// neither, connecting fails with SIGN_IN_REQUIRED and the sign-in screen as its resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.Player;

public class GoogleApiClient
{
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder
    {
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;
        private String mAccountName;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public Builder setAccountName(String accountName)
        {
            mAccountName = accountName;
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private Player mPlayer;

    private GoogleApiClient(Builder builder)
    {
        mBuilder = builder;
    }

    public void connect()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                String account = (mBuilder.mAccountName != null) ? mBuilder.mAccountName : GamesServer.get().getSignedInAccount();
                if(account == null)
                {
                    mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(ACTION_SIGN_IN)));
                    return;
                }
                mPlayer = GamesServer.get().signIn(account);
                mBuilder.mCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect()
    {
        mPlayer = null;
    }

    public boolean isConnected()
    {
        return mPlayer != null;
    }

    // The signed-in player, for the Games APIs
    public Player getPlayer()
    {
        return mPlayer;
    }
}
