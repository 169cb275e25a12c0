/*
 * Plays sound effects through one Android SoundPool, keyed by file path. The first play of a path
 * loads it from an absolute file or from app assets and caches its sound ID. Every play records
 * its stream ID under the path, so a stream can later be stopped or have its volume changed.
 * Before each play, once more than 25 paths hold stream lists, every stream is stopped and every
 * sound unloaded. One volume value applies to both channels, and end() releases the pool.
 */
package com.prirotor.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Cocos2dxSound {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = "Hunter";

    /**
     * Passed to the SoundPool constructor: at most 5 streams play at once, with SOUND_QUALITY as
     * its quality argument.
     */
    private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;
    private static final float SOUND_RATE = 1.0f;
    private static final int SOUND_PRIORITY = 1;
    private static final int SOUND_QUALITY = 5;
    /**
     * -1 is returned when a sound cannot be loaded or played.
     */
    private static final int INVALID_SOUND_ID = -1;
    private static final int INVALID_STREAM_ID = -1;
    /**
     * unloadEffectAll acts only when the stream map holds more than this many paths, so the 26th
     * distinct played path triggers it.
     */
    private static final int MAX_EFFECT_COUNT = 25;

    // ===========================================================
    // Fields
    // ===========================================================

    private final HashMap<String, ArrayList<Integer>> mPathStreamIDsMap = new HashMap<String, ArrayList<Integer>>();
    /**
     * Path to loaded sound ID, filled by preloadEffect; a failed load is cached as -1 too.
     */
    private final HashMap<String, Integer> mPathSoundIDMap = new HashMap<String, Integer>();

    private SoundPool mSoundPool;

    /**
     * Both channels always hold the same value, from 0 to 1, set by setEffectsVolume.
     */
    private float mLeftVolume;
    private float mRightVolume;

    private final Context mContext;

    // ===========================================================
    // Constructors
    // ===========================================================

    public Cocos2dxSound(Context context){
        this.mContext = context;
        this.initData();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private void initData(){
        // Streams use the music audio stream; both volumes start at 0.5.
        this.mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
        this.mLeftVolume = 0.5f;
        this.mRightVolume = 0.5f;
    }

    /**
     * Returns the cached sound ID, loading and caching it on first request.
     */
    public int preloadEffect(final String pPath) {
        Integer soundID = this.mPathSoundIDMap.get(pPath);
        if(soundID == null) {
            soundID = this.createSoundIDFromAsset(pPath);
            this.mPathSoundIDMap.put(pPath, soundID);
        }
        return soundID;
    }

    /**
     * Stops the path's streams before unloading its sound, if it is still loaded.
     */
    public void unloadEffect(final String pPath) {
        final ArrayList<Integer> streamIDs = this.mPathStreamIDsMap.get(pPath);
        if(streamIDs != null) {
            for (final Integer streamID : streamIDs) {
                this.mSoundPool.stop(streamID);
            }
        }
        // Both map entries are removed even when the path was never played or loaded.
        mPathStreamIDsMap.remove(pPath);

        final Integer soundID = this.mPathSoundIDMap.get(pPath);
        if(soundID != null) {
            this.mSoundPool.unload(soundID);
        }
        this.mPathSoundIDMap.remove(pPath);
    }

    private void unloadEffectAll(){
        // once too many effects are tracked, all sounds are stopped and unloaded
        if(this.mPathStreamIDsMap.size() > MAX_EFFECT_COUNT){
            // Stops every stream on every tracked path before clearing the stream map.
            for(String pPath:this.mPathStreamIDsMap.keySet()){
                final ArrayList<Integer> streamIDs = this.mPathStreamIDsMap.get(pPath);
                if(streamIDs != null) {
                    for (final Integer streamID : streamIDs) {
                        this.mSoundPool.stop(streamID);
                    }
                }
            }
            this.mPathStreamIDsMap.clear();

            // Unloads each cached sound, so later plays must load it again.
            for(String pPath:this.mPathSoundIDMap.keySet()){
                final Integer soundID = this.mPathSoundIDMap.get(pPath);
                this.mSoundPool.unload(soundID);
            }
            this.mPathSoundIDMap.clear();
            System.out.println("unloadEffectAll,StreamSize=" + this.mPathStreamIDsMap.size() + ",SoundSize=" + this.mPathSoundIDMap.size());
        }
    }

    public int playEffect(final String pPath, final boolean pLoop) {
        int streamID = INVALID_STREAM_ID;
        // Pruning runs before the lookup, so after a reset this call sees an empty cache and takes
        // the load path.
        unloadEffectAll();
        final Integer soundID = this.mPathSoundIDMap.get(pPath);

        // play exist sound
        if(soundID != null) {
            // A loop value of -1 repeats without end, and 0 plays once.
            streamID = this.mSoundPool.play(soundID, this.mLeftVolume, this.mRightVolume, SOUND_PRIORITY, pLoop ? -1 : 0, SOUND_RATE);

            ArrayList<Integer> streamIDs = this.mPathStreamIDsMap.get(pPath);
            if(streamIDs == null) {
                streamIDs = new ArrayList<Integer>();
                this.mPathStreamIDsMap.put(pPath, streamIDs);
            }

            // The stream ID is kept until stopEffect, stopAllEffects, unloadEffect or a reset
            // removes it.
            streamIDs.add(streamID);
        // sound not preload, preload it first
        } else {
                // preload invalid
            if(this.preloadEffect(pPath) == INVALID_SOUND_ID) {
                // Loading failed, so nothing is played.
                return INVALID_STREAM_ID;
            }
            // The recursive call now finds the cached ID and plays it, so the log line below
            // prints once there and once here.
            streamID = this.playEffect(pPath, pLoop);
        }

        System.out.println("playEffect,StreamSize=" + this.mPathStreamIDsMap.size() + ",SoundSize=" + this.mPathSoundIDMap.size());
        return streamID;
    }

    public void stopEffect(final int pStreamID) {
        this.mSoundPool.stop(pStreamID);

        for(String pPath:this.mPathStreamIDsMap.keySet()){
            if(this.mPathStreamIDsMap.get(pPath).contains(pStreamID)){
                // Removal is by the found position; passing the int stream ID straight to remove
                // would treat it as an index. Only the first list holding the ID is changed.
                this.mPathStreamIDsMap.get(pPath).remove(this.mPathStreamIDsMap.get(pPath).indexOf(pStreamID));
                break;
            }
        }
    }

    public void pauseEffect(final int pStreamID) {
        this.mSoundPool.pause(pStreamID);
    }

    public void resumeEffect(final int pStreamID) {
        this.mSoundPool.resume(pStreamID);
    }

    public void pauseAllEffects() {
        // autoPause and autoResume act on every pool stream, tracked or not; the maps are not
        // changed.
        this.mSoundPool.autoPause();
    }

    public void resumeAllEffects() {
        this.mSoundPool.autoResume();
    }

    public void stopAllEffects() {
        if(!this.mPathStreamIDsMap.isEmpty()) {
            for(final Map.Entry<String, ArrayList<Integer>> e : this.mPathStreamIDsMap.entrySet()) {
                for(final int streamID : e.getValue()) {
                    this.mSoundPool.stop(streamID);
                }
            }
        }
        // Only stream IDs are dropped; loaded sounds stay cached for fast replay.
        this.mPathStreamIDsMap.clear();
    }

    public float getEffectsVolume() {
        return (mLeftVolume + mRightVolume) / 2;
    }

    public void setEffectsVolume(float pVolume) {
        // Clamps to 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0, then applies it to every tracked
        // stream; later plays use the stored value.
        if(pVolume < 0){
            pVolume = 0;
        }
        if(pVolume > 1){
            pVolume = 1;
        }
        this.mRightVolume = pVolume;
        this.mLeftVolume = pVolume;

        if(!this.mPathStreamIDsMap.isEmpty()) {
            for(final Map.Entry<String, ArrayList<Integer>> e : this.mPathStreamIDsMap.entrySet()) {
                for(final int streamID : e.getValue()) {
                    this.mSoundPool.setVolume(streamID, this.mLeftVolume, this.mRightVolume);
                }
            }
        }
    }

    public void end() {
        // Releases the pool, then clears both maps and resets the volumes to 0.5.
        this.mSoundPool.release();
        this.mPathStreamIDsMap.clear();
        this.mPathSoundIDMap.clear();
        this.mLeftVolume = 0.5f;
        this.mRightVolume = 0.5f;
    }

    public int createSoundIDFromAsset(final String pPath) {
        int soundID = INVALID_SOUND_ID;

        try {
            // A path starting with "/" is loaded from the file system, and any other path from the
            // app's assets through a file descriptor closed after loading.
            if(pPath.startsWith("/")) {
                soundID = this.mSoundPool.load(pPath, 0);
            } else {
                final AssetFileDescriptor afd = this.mContext.getAssets().openFd(pPath);
                soundID = this.mSoundPool.load(afd, 0);
                afd.close();
            }
        } catch (Exception e) {
            // Any failure is logged and -1 is returned.
            Log.e(TAG, "error: " + e.getMessage(), e);
        }

        return soundID;
    }
}
