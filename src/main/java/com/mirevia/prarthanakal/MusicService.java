/*
 * Plays MP3 files from external storage in a background service that is controlled only through
 * start intents. Each intent's string extras are stored in fields, and the first of "play",
 * "pause" or "release" equal to "1" is acted on, in that order. All three actions share one
 * MediaPlayer and the isPlaying flag. Releasing, whether on command or on completion, swaps in a
 * fresh player.
 */
package com.mirevia.prarthanakal;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import static android.content.ContentValues.TAG;

public class MusicService extends Service
{
    /**
     * Reassigned after each release, since a released MediaPlayer cannot be used again.
     */
    MediaPlayer player;
    boolean isPlaying = false;
    public MusicService() {
    }

    @Override
    public void onCreate()
    {
        player = new MediaPlayer();
    }

    String filename = "";
    String play = "";
    String pause = "";
    String release = "";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent arrives when the system restarts this sticky service, so nothing is
        // changed.
        if(intent == null) return START_STICKY;
        filename = intent.getStringExtra("filename");
        play = intent.getStringExtra("play");
        pause = intent.getStringExtra("pause");
        release = intent.getStringExtra("release");

        if(play.equals("1"))
        {
            // Resets to the idle state so that setDataSource is accepted even if a file was loaded
            // before.
            player.reset();
            // For filename "x" this resolves to <external storage>/Mirevia/prayers/audio/x.mp3.
            String path = Environment.getExternalStorageDirectory()+"/Mirevia/prayers/audio/"+filename+".mp3";
            Log.i(TAG,"Play Path is -------" + path);


            try
            {
                player.setDataSource(path);
                player.prepare();
                int nDur = player.getDuration();
                // Milliseconds become minutes and seconds, with seconds not zero-padded: 125000
                // gives "2:5".
                String strconv = nDur/1000/60+":"+nDur/1000%60;
                Log.i(TAG,"Result Durations -------" +strconv);
            }

            catch (IllegalArgumentException e)
            {
                e.printStackTrace();

            }
            catch (Exception e)
            {
                System.out.println("Exception of type : " + e.toString());
                e.printStackTrace();
            }

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mplay)
                {
                    Log.i(TAG,"onPrepared -------");
                    mplay.start();
                    isPlaying = true;
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mplay)
                {
                    player.release();
                    player = new MediaPlayer();
                    isPlaying = false;
                }
            });


        }
        else if(pause.equals("1"))
        {
            // Checked only when play is not "1".
            player.pause();
            isPlaying = false;
        }
        else if(release.equals("1"))
        {
            player.release();
            player = new MediaPlayer();
            isPlaying = false;
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        player.release();
    }

    /**
     * Binding always throws, so clients must use startService intents.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
