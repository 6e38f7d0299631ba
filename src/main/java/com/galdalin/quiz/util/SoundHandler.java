/*
 * Holds one shared SoundPool that plays short effects for clicks, right and wrong answers,
 * applause and coins. getInstance creates the single handler lazily. initSounds must run before
 * playSound, because it builds the pool and loads the five raw resources. playSound plays only
 * when the SOUND preference is on, which it is by default.
 */
package com.galdalin.quiz.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.galdalin.quiz.carlogo.R;

import java.util.HashMap;

public class SoundHandler{
		
	private SoundPool soundPool ;
    private HashMap<SoundType, Integer> soundMap;
    
    /**
     * Created lazily by getInstance, without locking.
     */
    private static SoundHandler instance = null;
     
    public enum SoundType{
    	CLICK(1), SUCCESS(2), WRONG(3), APPLAUSE(4), COIN(5);
    	
    	private int id;
    	
    	private SoundType(int id){
    		this.id = id;
    	}
    	
    	public int getId(){
    		return id;
    	}
    }
    
    public static SoundHandler getInstance(){
    	if (instance == null){
    		instance = new SoundHandler();
    	}
    	
    	return instance;
    }
    
    public void initSounds(Context context){
    	// At most three streams play at once, on the music stream.
    	soundPool = new SoundPool(3,AudioManager.STREAM_MUSIC,0);
        soundMap = new HashMap<SoundType,Integer>();  

        soundMap.put(SoundType.CLICK, soundPool.load(context,R.raw.new_click, 1));
        soundMap.put(SoundType.SUCCESS, soundPool.load(context,R.raw.new_ok, 1));
        soundMap.put(SoundType.WRONG, soundPool.load(context,R.raw.new_wrong, 1));
        soundMap.put(SoundType.APPLAUSE, soundPool.load(context,R.raw.applause, 1));        
        soundMap.put(SoundType.COIN, soundPool.load(context,R.raw.coin, 1));
    }
    
      
   public void playSound(Context context, SoundType soundType) {
       if (PreferencesHelper.getBooleanPreferences(context, "SOUND", true)){
	       // Getting the user sound settings
	       AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	       float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	       float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	       // Scales playback by the current music volume: a stream at 5 of 15 plays at about 0.33
	       // on both channels.
	       float volume = actualVolume / maxVolume;
	       // Passes the enum's own id (1 to 5) as the sound id, with priority 1, no loop and
	       // normal rate.
	       soundPool.play(soundType.getId(), volume, volume, 1, 0, 1f);
       }
   }  
}
