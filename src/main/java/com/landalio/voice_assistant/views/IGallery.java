/*
 * Lets the selected page of a Gallery, when it is a GalleryImageView, be pinch-zoomed, panned and
 * double-tap zoomed while the gallery still pages. Because the view is its own touch listener,
 * onTouch sees each event first and handles pinch zoom, then onTouchEvent feeds the gesture
 * detector for double taps and snaps an enlarged image vertically on release. onScroll pans an
 * image larger than the screen until an edge reaches the screen edge, and from then on passes the
 * drag to Gallery so paging resumes. Only the constructor taking screen sizes sets up the adapter,
 * the activity reference and the gesture detector that the other methods rely on.
 */
package com.landalio.voice_assistant.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.landalio.voice_assistant.adapter.GalleryAdapter;
import com.landalio.voice_assistant.daily_application.UserAlbumActivity;
import com.landalio.voice_assistant.data.FlowTag;

import java.util.List;

/**
 * 自定义Gallery，用来处理touch事件
 *
 */
public class IGallery extends Gallery implements View.OnTouchListener {

    /**
     * Finger distance captured at the first two-finger move of a gesture; 0 means not yet
     * captured, and each ACTION_DOWN resets it.
     */
    private float baseValue;

    /**
     * Scale at ACTION_DOWN. Pinch zoom multiplies this saved value rather than the current scale,
     * so successive moves do not compound.
     */
    private float originalScale;

    private Context mContext;
    private GalleryAdapter galleryAdapter;

    public GalleryAdapter getGalleryAdapter() {
        return galleryAdapter;
    }

    private GestureDetector gestureScanner;

    private boolean flag = false;

    /**
     * Screen bounds used to decide whether an image is enlarged and where its edges may stop.
     */
    private int screenWidth, screenHeight;

    private UserAlbumActivity albumActivity;

    public IGallery(Context context) {
        super(context);
    }

    public IGallery(Context context, int screenWidth, int screenHeight) {
        super(context);
        this.mContext = context;
        // The context must be a UserAlbumActivity or this cast throws ClassCastException; onTouch
        // uses it to hide the bars.
        this.albumActivity = (UserAlbumActivity) mContext;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.galleryAdapter = new GalleryAdapter(mContext, screenWidth, screenHeight);
        init();
    }

    public IGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns true only if every setup step completes; any exception is caught and gives false.
     */
    private boolean init() {
        boolean isOk = false;
        try {
            // onTouch returns false, so each event still reaches onTouchEvent after the pinch
            // handling.
            setOnTouchListener(this);
            setVerticalFadingEdgeEnabled(false);
            setHorizontalFadingEdgeEnabled(false);
            gestureScanner = new GestureDetector(new MySimpleGesture());

            LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            setLayoutParams(layoutParams);
            setSpacing(10);

            isOk = true;
        } catch (Exception ex) {
        }
        return isOk;
    }

    /**
     * The adapter is attached after its list is set, so Gallery builds its views from the new
     * data.
     */
    public void setAdapterData(List<FlowTag> datas) {
        galleryAdapter.setList(datas);
        setAdapter(galleryAdapter);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        GalleryImageView imageView = getCurSelectView();
        if (imageView != null) {
            float[] points = new float[9];
            Matrix m = imageView.getImageMatrix();
            m.getValues(points);
            float width = imageView.getImageWidth() * imageView.getScale();
            float height = imageView.getImageHeight() * imageView.getScale();
            // 单击放大后的图片与父控件的比较
            if ((int) width > screenWidth || (int) height > screenHeight) {
                // image的左边数据
                float left = points[Matrix.MTRANS_X];
                // image的右边数据
                float right = left + width;

                Rect rect = new Rect();
                imageView.getGlobalVisibleRect(rect);

                // A positive distanceX is a leftward drag. Gallery scrolls if the view is already
                // shifted off the left edge or the image's right edge is inside the screen;
                // otherwise the image pans. With screenWidth 1080, width 2000 and left -500, right
                // is 1500 and the image moves; at left -930, right is 1070 and Gallery takes over.
                if (distanceX > 0) {
                    if (rect.left > 0) {
                        super.onScroll(e1, e2, distanceX, distanceY);
                    } else if (right < screenWidth) {
                        super.onScroll(e1, e2, distanceX, distanceY);
                    } else {
                        // Both distances are negated so the image follows the finger on both axes.
                        imageView.postTranslate(-distanceX, -distanceY);
                    }
                } else if (distanceX < 0) {
                    // Rightward drag, the mirror case, checked against the right screen edge and
                    // the image's left edge.
                    if (rect.right < screenWidth) {
                        super.onScroll(e1, e2, distanceX, distanceY);
                    } else if (left > 0) {
                        super.onScroll(e1, e2, distanceX, distanceY);
                    } else {
                        imageView.postTranslate(-distanceX, -distanceY);
                    }
                }

            } else {
                // The image fits the screen, so the drag only pages the gallery.
                super.onScroll(e1, e2, distanceX, distanceY);
            }

        } else {
            super.onScroll(e1, e2, distanceX, distanceY);
        }

        return false;
    }

    /**
     * Returning false without calling super means a fling does not trigger Gallery's own fling
     * scrolling.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    public boolean onTouch(View v, MotionEvent event) {

        GalleryImageView imageView = getCurSelectView();
        if (imageView == null) {
            return false;
        }

        // getAction is not masked, so a second pointer going down or up matches no case; only the
        // first down and moves are handled.
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 单击后的基础baseValue值
                baseValue = 0;
                // 缩放缩放之前的默认值
                originalScale = imageView.getScale();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    if (albumActivity.getHome_album_bottombar().getVisibility() != View.GONE) {
                        albumActivity.getHome_album_bottombar().setVisibility(View.GONE);
                        albumActivity.getHome_album_title().setVisibility(View.GONE);
                    }
                    // 得到两个触点的距离
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    float value = (float) Math.sqrt(x * x + y * y);
                    System.out.println("value:" + value);
                    // The first two-finger move only records the baseline. Later, base 300 and
                    // value 450 give scale 1.5, so an original scale of 2.0 zooms to 3.0.
                    if (baseValue == 0) {
                        baseValue = value;
                    } else {
                        float scale = value / baseValue;
                        System.out.println("scale:" + scale);
                        // getX(1) + x equals getX(0), so the zoom centres on the first finger.
                        imageView.zoomTo(originalScale * scale, event.getX(1)
                                + x, event.getY(1) + y);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event so double taps are recognised alongside paging.
        gestureScanner.onTouchEvent(event);

        GalleryImageView imageView = getCurSelectView();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (imageView != null) {
                    float width = imageView.getImageWidth() * imageView.getScale();
                    float height = imageView.getImageHeight()
                            * imageView.getScale();

                    // Release snapping applies only to an image larger than the screen in either
                    // dimension.
                    if ((int) width > screenWidth || (int) height > screenHeight) {
                        float[] points = new float[9];
                        Matrix m = imageView.getImageMatrix();
                        m.getValues(points);
                        // 第2个参数f[Matrix.MTRANS_Y]就是控件和图片之间在Y轴上的距离
                        float top = points[Matrix.MTRANS_Y];
                        float bottom = height + top;

                        // On release, a gap above or below the enlarged image is closed. For
                        // example, with screenHeight 1920, height 2400 and top -600, bottom is
                        // 1800, so the image moves down 120. An image shorter than the screen is
                        // centred instead.
                        if ((int) height < screenHeight)
                            imageView.postTranslateDur((screenHeight - height) / 2 - top, 200f);
                        else if (top > 0)
                            imageView.postTranslateDur(-top, 200f);
                        Log.i("manga", "bottom:" + bottom);
                        if ((int) height >= screenHeight && bottom < screenHeight)
                            imageView.postTranslateDur(screenHeight
                                    - bottom, 200f);
                    }
                }
                break;
            default:
                break;
        }
        // Every event also goes to Gallery so its selection and paging keep working.
        return super.onTouchEvent(event);
    }

    /**
     * Returns null when nothing is selected or the selected view is another type; callers then
     * fall back to plain Gallery behaviour.
     */
    private GalleryImageView getCurSelectView() {
        GalleryImageView imageView = null;
        View view = getSelectedView();
        if (view instanceof GalleryImageView) {
            imageView = (GalleryImageView) view;
        }
        return imageView;
    }

    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        public boolean onDoubleTap(MotionEvent e) {
            GalleryImageView imageView = getCurSelectView();
            if (imageView != null) {
                // Above the scale rate a double tap zooms back to it; at or below, it zooms to
                // 1.0. Both zooms centre on the screen and use the 200f duration argument.
                if (imageView.getScale() > imageView.getScaleRate()) {
                    // 如果当图片大于原始化的大小时,还原其大小
                    imageView.zoomTo(imageView.getScaleRate(), screenWidth / 2,
                            screenHeight / 2, 200f);
                } else
                    imageView.zoomTo(1.0f, screenWidth / 2, screenHeight / 2,
                            200f);
            }

            // Returning true reports the double tap as handled.
            return true;
        }
    }

}
