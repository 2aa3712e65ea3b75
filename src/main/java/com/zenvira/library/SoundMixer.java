package com.zenvira.library;

import android.content.Context;

public class SoundMixer
{
    public SoundMixer(Context context) {}
    public void setupSound(String name) {}
    public void playSound(String name) {}
    public void stopSound(String name) {}
    public void stopSounds() {}
    public int getSoundStatus(String name) { return 0; }
    public float getSoundDuration(String name) { return 0; }
    public float getSoundPos(String name) { return 0; }
    public void setSoundPos(String name, float pos) {}
    public String getSounds() { return ""; }
}
