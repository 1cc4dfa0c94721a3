package com.selrimex.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.selrimex.R;

/**
 * The bake-finished ringtone. Creating a player loads R.raw.warn and plays it as soon as it is
 * loaded (three times); release() stops it and frees the pool.
 */
public class SoundPoolPlayer {

    private static final int PLAY_REPEAT = 2;

    private SoundPool mSoundPool;
    private int mStreamId;
    private boolean mReleased;

    @SuppressWarnings("deprecation")
    public SoundPoolPlayer(Context context) {
        mSoundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                synchronized (SoundPoolPlayer.this) {
                    if (!mReleased && status == 0) {
                        mStreamId = soundPool.play(sampleId, 1.0f, 1.0f, 1, PLAY_REPEAT, 1.0f);
                    }
                }
            }
        });
        mSoundPool.load(context, R.raw.warn, 1);
    }

    public synchronized void release() {
        if (mReleased) {
            return;
        }
        mReleased = true;
        if (mStreamId != 0) {
            mSoundPool.stop(mStreamId);
        }
        mSoundPool.release();
    }
}
