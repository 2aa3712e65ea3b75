/*
 * Keeps one prepared MediaPlayer per sound name, created on first setup or play and reused after
 * that. load opens the asset or file and prepares it synchronously, then rewinds the player
 * whenever it finishes. Stop, position, duration and status calls all work on the same map, and
 * positions cross the API in seconds while the player uses milliseconds.
 */
package com.zenvira.library;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

//==========================================================================================================
// One MediaPlayer per sound. A name is a file in the app's assets, or a file-system file when it starts
// with "/". A sound that could not be loaded stays in the map without a player (status -1).
public class SoundMixer
{
    private static final String TAG = SoundMixer.class.getSimpleName();

    private final Context mContext;
    /**
     * LinkedHashMap keeps first-setup order, so getSounds and stopSounds walk sounds in that
     * order; a null value marks a failed load.
     */
    private final Map<String, MediaPlayer> mPlayers = new LinkedHashMap<String, MediaPlayer>();

    //------------------------------------------------------------------------------------------------------
    public SoundMixer(Context context)
    {
        mContext = context;
    }

    //------------------------------------------------------------------------------------------------------
    private MediaPlayer load(String name) throws IOException
    {
        MediaPlayer player = new MediaPlayer();
        if(name.startsWith("/"))
        {
            // The stream is closed in finally; the descriptor may be closed once setDataSource
            // returns, as the player keeps its own reference.
            FileInputStream stream = new FileInputStream(name);
            try
            {
                player.setDataSource(stream.getFD());
            }
            finally
            {
                stream.close();
            }
        }
        else
        {
            AssetFileDescriptor afd = mContext.getAssets().openFd(name);
            try
            {
                // The offset and length are needed because an asset is a region inside the app's
                // package file, not a file of its own.
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            finally
            {
                afd.close();
            }
        }
        // prepare blocks until the sound is ready, so calling setupSound ahead of time keeps that
        // delay out of the first playSound.
        player.prepare();

        // At its end the sound is ready again from the start
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Rewinding at the end keeps getSoundPos at 0 for a sound that has finished.
                mp.seekTo(0);
            }
        });
        return player;
    }

    //------------------------------------------------------------------------------------------------------
    public void setupSound(String name)
    {
        // Only a loaded player ends the call early; a name whose earlier load failed is loaded
        // again on each call, and a new failure is logged again.
        if(mPlayers.get(name)!=null)
        {
            return;
        }
        MediaPlayer player = null;
        try
        {
            player = load(name);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Java::setupSound failed for " + name + " - " + e.getMessage());
        }
        // Stored even when null so getSoundStatus reports -1 for a failed load instead of 0.
        mPlayers.put(name, player);
    }

    //------------------------------------------------------------------------------------------------------
    public void playSound(String name)
    {
        // The first play of a name loads it here, blocking during prepare.
        setupSound(name);
        MediaPlayer player = mPlayers.get(name);
        if(player!=null)
        {
            player.start();
        }
    }

    //------------------------------------------------------------------------------------------------------
    public void stopSound(String name)
    {
        MediaPlayer player = mPlayers.get(name);
        if(player!=null)
        {
            if(player.isPlaying())
            {
                player.pause();
            }
            // Pause plus seek to 0 acts as a stop that keeps the player prepared, so the next
            // playSound starts from the beginning without reloading.
            player.seekTo(0);
        }
    }

    //------------------------------------------------------------------------------------------------------
    public void stopSounds()
    {
        for(String name : mPlayers.keySet())
        {
            stopSound(name);
        }
    }

    //------------------------------------------------------------------------------------------------------
    public int getSoundStatus(String name)
    {
        // Codes: 0 never set up, -1 load failed, 1 loaded but not playing, 2 playing.
        if(!mPlayers.containsKey(name))
        {
            return 0;
        }
        MediaPlayer player = mPlayers.get(name);
        if(player==null)
        {
            return -1;
        }
        return player.isPlaying() ? 2 : 1;
    }

    //------------------------------------------------------------------------------------------------------
    public float getSoundDuration(String name)
    {
        MediaPlayer player = mPlayers.get(name);
        // Milliseconds to seconds, for example 2500 gives 2.5; an unknown or failed sound gives 0.
        return (player==null) ? 0.0f : player.getDuration() / 1000.0f;
    }

    //------------------------------------------------------------------------------------------------------
    public float getSoundPos(String name)
    {
        MediaPlayer player = mPlayers.get(name);
        return (player==null) ? 0.0f : player.getCurrentPosition() / 1000.0f;
    }

    //------------------------------------------------------------------------------------------------------
    public void setSoundPos(String name, float pos)
    {
        MediaPlayer player = mPlayers.get(name);
        if(player!=null)
        {
            // Seconds to milliseconds, truncated: 1.2345 gives 1234.
            player.seekTo((int)(pos * 1000));
        }
    }

    //------------------------------------------------------------------------------------------------------
    public String getSounds()
    {
        StringBuilder list = new StringBuilder();
        for(String name : mPlayers.keySet())
        {
            if(list.length()>0)
            {
                list.append('\n');
            }
            // One "status name" line per sound, for example "2 music.ogg\n-1 /sdcard/x.ogg"; an
            // empty map gives "".
            list.append(getSoundStatus(name)).append(' ').append(name);
        }
        return list.toString();
    }
}
