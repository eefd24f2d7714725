/*
 * Displays a template scaled to the screen width and lets the user edit its items by touch.
 * setTempObj sizes the view and fixes the scale factors sx and sy. Every touch handler divides by
 * these to turn view pixels into template pixels, so setTempObj has to run before drawing or
 * touching. A single tap selects the first item whose box contains the point and reports its index
 * to the callback. A drag moves the selected item, and a pinch moves only the right edge of a
 * selected text item. Each change calls invalidate, and onDraw rebuilds the whole image through
 * TempUtil.getBmp.
 */
package com.galnevia.intelligent.TempV2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TempView extends View {
    private final static String TAG = "TempView";
    private final static boolean DBG = true;
    private Context mcontext;

    private TempObj tempObj;
    private boolean editEn = true;
    /**
     * Index of the selected item in the template, or -1 for none. curr_itemobj holds the same
     * item, so gesture handlers need not look it up.
     */
    private int selected_index = -1;
    private float screen_w, screen_h, bg_w, bg_h;
    /**
     * View pixels per template pixel on each axis. Both are zero until setTempObj runs.
     */
    private float sx = 0;
    private float sy = 0;
    private ScaleGestureDetector mScaleDetector;
    /**
     * True from the first onScale until onScaleEnd, so drag events during a pinch do not move the
     * item.
     */
    private boolean isScale = false;
    private GestureDetector mGestureDetector;
    private TempItemObj curr_itemobj = null;
    private TempCallBack callBack = null;
    public TempView(Context context) {
        super(context);
        mcontext = context;
        mScaleDetector = new ScaleGestureDetector(context, new SimpleScaleListenerImpl());
        mGestureDetector = new GestureDetector(context, new SimpleGestureListenerImpl());
    }

    public TempView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        mScaleDetector = new ScaleGestureDetector(context, new SimpleScaleListenerImpl());
        mGestureDetector = new GestureDetector(context, new SimpleGestureListenerImpl());
    }

    public TempView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mcontext = context;
        mScaleDetector = new ScaleGestureDetector(context, new SimpleScaleListenerImpl());
        mGestureDetector = new GestureDetector(context, new SimpleGestureListenerImpl());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TempView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mcontext = context;
        mScaleDetector = new ScaleGestureDetector(context, new SimpleScaleListenerImpl());
        mGestureDetector = new GestureDetector(context, new SimpleGestureListenerImpl());
    }

    public void setTempCallBack(TempCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Builds a new bitmap on every draw and paints it twice: once unscaled at the origin, then
     * stretched from the template size bg_w by bg_h onto the view size screen_w by screen_h.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Bitmap bitmap = TempUtil.getBmp(null, tempObj, selected_index);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(bitmap, new Rect(0, 0, (int) bg_w, (int) bg_h), new Rect(0,
                    0, (int) screen_w, (int) screen_h), null);
        }
        super.onDraw(canvas);
    }

    public void update() {
        invalidate();
    }

    /**
     * The view must already have layout params, because this method reads and rewrites them. Width
     * becomes the screen width minus 40, and height the screen width times the template's aspect
     * ratio, so the two scales can differ. A 1080 px wide screen and a 600 by 400 template give
     * 1040 by 720, with sx about 1.733 and sy 1.8.
     */
    public void setTempObj(TempObj tempObj) {
        this.tempObj = tempObj;
        /*设置一下参数*/
        DisplayMetrics outMetrics = mcontext.getResources().getDisplayMetrics();
        int win_w = outMetrics.widthPixels;
        int win_h = mcontext.getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (DBG) {
            Log.w(TAG, win_w + "" + " " + win_h);
            Log.w(TAG, layoutParams.width + "" + " " + layoutParams.height);
        }
        bg_w = this.tempObj.getW();
        bg_h = this.tempObj.getH();

        layoutParams.width = win_w - 40;
        layoutParams.height = (int) (win_w * bg_h / bg_w);
        screen_w = layoutParams.width;
        screen_h = layoutParams.height;

        sx = screen_w / bg_w;
        sy = screen_h / bg_h;

        this.setLayoutParams(layoutParams);
    }

    /**
     * Does not redraw; call update() to show the new selection.
     */
    public void selectItem(int selected_index) {
        //选中一行，显示选中状态
        this.selected_index = selected_index;
        curr_itemobj = tempObj.getItemObj(selected_index);
    }

    public void setEditEn(boolean en) {
        editEn = en;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to both detectors. Returning true keeps the rest of the gesture coming
        // to this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private class SimpleScaleListenerImpl extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (!editEn) {
                return true;
            }
            float currentSpanX = detector.getCurrentSpanX();
            float currentSpanY = detector.getCurrentSpanY();
            float prevSpanX = detector.getPreviousSpanX();
            float prevSpanY = detector.getPreviousSpanY();
            // The span changes are how much the finger spread grew since the last event, rounded
            // to three decimals.
            float span_x = currentSpanX - prevSpanX;
            float span_y = currentSpanY - prevSpanY;
            span_x = Math.round(span_x * 1000) / 1000f;
            span_y = Math.round(span_y * 1000) / 1000f;
            if (DBG) {
                Log.w(TAG, "onScale " + span_x + "  " + span_y);
            }

            // isScale is set before the checks below, so even a pinch with no text item selected
            // blocks dragging until it ends.
            isScale = true;
            // Returning false for no selection or a non-text item lets the detector keep
            // accumulating the span until an event is accepted.
            if (curr_itemobj == null) {
                return false;
            }
            if (curr_itemobj.getType() != 0) {
                return false;
            }
            float cur_right = curr_itemobj.getRight();
            float curr_left = curr_itemobj.getLeft();
            float cur_bottom = curr_itemobj.getBottom();

            // 只按水平方向的变化调整右边界
            cur_right = cur_right + span_x / sx;
            // Example: a spread growth of 30 view px with sx 1.733 moves the right edge about 17.3
            // template px. The edge is capped at the template width. A change that would leave the
            // box no wider than the text size is dropped, but returning true still counts it as
            // handled.
            if (cur_right >= bg_w) {
                cur_right = bg_w;
            }
            if (cur_right - curr_left <= curr_itemobj.getTextSize()) {
                return true;
            }
            curr_itemobj.setRight(cur_right);
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (DBG) {
                Log.w(TAG, "onScaleEnd");
            }
            isScale = false;
        }
    }

    private class SimpleGestureListenerImpl implements GestureDetector.OnGestureListener {


        @Override
        public boolean onDown(MotionEvent e) {

            // Returning true from onDown lets the detector go on to report taps and scrolls for
            // this gesture.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (DBG) {
                Log.w(TAG, "onShowPress");
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (DBG) {
                Log.w(TAG, "onSingleTapUp");
            }
            if (DBG) {
                Log.w(TAG, "onDown");
            }
            if (!editEn) {
                return false;
            }
            // Maps the touch from view pixels to template pixels.
            float down_x = e.getX() / sx;
            float down_y = e.getY() / sy;
            if (DBG) {
                Log.w(TAG, "Down  " + e.getX() + " " + e.getY());
            }
            List<TempItemObj> listMsg = tempObj.getListMsg();

            // Items are tested in list order with inclusive edges, so where boxes overlap the
            // earliest one wins.
            for (int i = 0; i < listMsg.size(); i++) {
                TempItemObj o = listMsg.get(i);
                float o_left = o.getLeft();
                float o_top = o.getTop();
                float o_right = o.getRight();
                float o_bt = o.getBottom();

                if (o_left <= down_x && down_x <= o_right
                        && o_top <= down_y && down_y <= o_bt) {
                    selected_index = i;
                    curr_itemobj = o;
                    if (DBG) {
                        Log.w(TAG, "angle_index = " + selected_index);

                    }
                    if (callBack != null) {
                        callBack.onItem(selected_index);
                    }
                    invalidate();

                    return false;
                }
            }
            // A tap outside every box clears the selection and still reports -1 to the callback.
            selected_index = -1;
            curr_itemobj = null;
            if (callBack != null) {
                callBack.onItem(selected_index);

            }
            invalidate();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (DBG) {
                Log.w(TAG, "onScroll  " + distanceX + "   " + distanceY);
            }
            if (!editEn) {
                return true;
            }
            if (isScale) {
                return true;
            }
            if (curr_itemobj == null) {
                return true;
            }

            // A movement under one view pixel on an axis is treated as zero, and an event with no
            // movement on either axis is ignored.
            float span_x = Math.abs(distanceX) < 1 ? 0 : distanceX;
            float span_y = Math.abs(distanceY) < 1 ? 0 : distanceY;
            if (span_x == 0 && span_y == 0) {
                return false;
            }
            float curr_left = curr_itemobj.getLeft();
            float cur_top = curr_itemobj.getTop();
            float cur_right = curr_itemobj.getRight();
            float cur_bottom = curr_itemobj.getBottom();
            float bottom_tip = 30;
            // Only items whose type is not 1 are moved. For an image item the unchanged bounds are
            // written back below and the view just redraws.
            if (curr_itemobj.getType() != 1) { //非图片类
                // The scroll distance is the previous position minus the current one, in view
                // pixels: mapped by sx / sy and subtracted, it moves the box with the finger.
                curr_left = curr_left - distanceX / sx;
                cur_right = cur_right - distanceX / sx;
                cur_top = cur_top - distanceY / sy;
                cur_bottom = cur_bottom - distanceY / sy;
                // Each edge is clamped to the template separately, so pushing against a side
                // shrinks the box: left 10 and right 110, moved 30 template px left, become left 0
                // and right 80.
                if (curr_left < 0) {
                    curr_left = 0;
                }
                if (curr_left > bg_w) {
                    curr_left = bg_w;
                }
                if (cur_right > bg_w) {
                    cur_right = bg_w;
                }
                if (cur_right < 0) {
                    cur_right = 0;
                }
                if (cur_top < 0) {
                    cur_top = 0;
                }
                if (cur_top > bg_h) {
                    cur_top = bg_h;
                }
                if (cur_bottom > bg_h) {
                    cur_bottom = bg_h;
                }
                if (cur_bottom < 0) {
                    cur_bottom = 0;
                }
                // When the box is squeezed under 50 px wide against the left side, the right edge
                // is pushed back to 50; against the right side, the left edge is set to bg_w - 50.
                // Height follows the same rule with 30 px at the top and bottom.
                if (cur_right - curr_left < 50) {
                    if (curr_left == 0) {
                        cur_right = 50;
                    } else if (cur_right == bg_w) {
                        curr_left = bg_w - 50;
                    }
                }
                if (cur_bottom - cur_top < bottom_tip) {
                    if (cur_top == 0) {
                        cur_bottom = bottom_tip;
                    } else if (cur_bottom == bg_h) {
                        cur_top = bg_h - bottom_tip;
                    }
                }
                // A box still narrower or shorter than the text size rejects the whole move, so
                // the item keeps its previous bounds.
                if (cur_right - curr_left < curr_itemobj.getTextSize()) {
                    return true;
                }

                if (cur_bottom - cur_top < curr_itemobj.getTextSize()) {
                    return true;
                }

            }
            curr_itemobj.setLeft(curr_left);
            curr_itemobj.setRight(cur_right);
            curr_itemobj.setTop(cur_top);
            curr_itemobj.setBottom(cur_bottom);
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (DBG) {
                Log.w(TAG, "onLongPress");
            }
        }

        /**
         * Flings are not handled; only taps, drags and pinches edit items.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
