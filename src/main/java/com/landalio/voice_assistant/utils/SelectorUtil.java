/*
 * Builds a state-dependent background from the three image ids held in a SelectorUnit, which gives
 * one image each for normal, focused and pressed. It is used only through its static method, and
 * the private constructor blocks creating an instance.
 */
package com.landalio.voice_assistant.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class SelectorUtil extends View {
    
    private SelectorUtil(Context context) {
        super(context);
    }
    
    public static StateListDrawable getSelectorDrawable(Context context,SelectorUnit selectorUnit){
        StateListDrawable bgDrawable = new StateListDrawable();//按状态切换的背景drawable
        Drawable normal = context.getResources().getDrawable(selectorUnit.getNormalImageId());
        Drawable selected = context.getResources().getDrawable(selectorUnit.getSelectedImageId());
        Drawable pressed = context.getResources().getDrawable(selectorUnit.getPressedImageId());
        // A StateListDrawable uses the first entry whose state set matches, so the order matters.
        // Example: an enabled view that is both pressed and focused matches the pressed entry
        // first. EMPTY_STATE_SET comes last because it matches any state.
        bgDrawable.addState(View.PRESSED_ENABLED_STATE_SET, pressed);//按下时背景图片
        bgDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, selected);//获得焦点时背景图片
        bgDrawable.addState(View.ENABLED_STATE_SET, normal);//普通状态是背景图片
        bgDrawable.addState(View.FOCUSED_STATE_SET, selected);//设置焦点状态图片
        bgDrawable.addState(View.EMPTY_STATE_SET, normal);//其他状态图片
        return bgDrawable; 
    }
}
