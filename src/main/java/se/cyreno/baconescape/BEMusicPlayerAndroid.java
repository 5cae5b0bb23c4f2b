/*
 * Plays one looping background track at a time from the app's bundled assets through a single
 * Android MediaPlayer kept in a field. playSong replaces any loaded track and starts it muted, so
 * callers must raise the volume with setGain. stopSong pauses, and saveCue and resumeAtCue store
 * and restore a position in milliseconds. Every method first checks the player for null, so calls
 * made with no track loaded do nothing.
 */
package se.cyreno.baconescape;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

import se.cyreno.common.MainActivity;

public class BEMusicPlayerAndroid
{
    MediaPlayer mediaPlayer;
    MainActivity mainActivity;
    /**
     * -1 means no cue is saved; any value from zero up is a position set by saveCue.
     */
    int currPosition = -1;
    


    public BEMusicPlayerAndroid(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
        mediaPlayer = null;
    }


    public void playSong(String songName)
    {
        // The old track is released before the new asset is opened, so a failed load leaves no
        // track loaded.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        
        AssetManager assetManager = mainActivity.getAssets();
        AssetFileDescriptor afd;
        try
        {
            // For songName "intro" this opens music/intro.aac from the assets.
            afd = assetManager.openFd("music/" + songName + ".aac");
            
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer != null)
            {
                mediaPlayer.setDataSource(
                        afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The player keeps its own copy of the descriptor.
                afd.close();
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
                // Start silent; the volume is raised later through setGain.
                mediaPlayer.setVolume(0.0f, 0.0f);
            }
        }
        catch (IOException e)
        {
            // A player that could not be prepared is dropped, so hasSong stays false.
            unloadSong();
        }
    }
    

    public void setGain(float gain)
    {
        if (mediaPlayer != null)
            mediaPlayer.setVolume(gain, gain);
    }
    
    
    /**
     * With clearCue false the saved position is kept for a later resumeAtCue; true forgets it.
     */
    public void stopSong(boolean clearCue)
    {
        if (mediaPlayer != null)
            mediaPlayer.pause();
        if (clearCue)
            currPosition = -1;
    }
    
    
    /**
     * Continues from where the player paused and ignores any saved cue.
     */
    public void resumeSong()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }
    }
    
    
    /**
     * currPosition is not reset here, but hasCue and resumeAtCue ignore it until a song is loaded
     * again.
     */
    public void unloadSong()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    
    public boolean hasSong()
    {
        return (mediaPlayer != null);
    }
    
    
    public void saveCue()
    {
        if (mediaPlayer != null)
            currPosition = mediaPlayer.getCurrentPosition();
    }
    
    
    public void resumeAtCue()
    {
        if (mediaPlayer != null  &&  currPosition >= 0)
        {
            mediaPlayer.seekTo(currPosition);
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }
    }
    
    
    public boolean hasCue()
    {
        return (mediaPlayer != null  &&  currPosition >= 0);
    }
} // end BEMusicPlayerAndroid
