package com.landalio.voice_assistant;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
