/*
 * Callback that a paging view uses to report which page is now shown.
 */
package com.landalio.voice_assistant.guide;

public interface OnViewChangeListener {
    public void OnViewChange(int position);
}
