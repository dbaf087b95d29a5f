// Stands in for RefreshLoadMoreLayout (com.qbw.customview). Working replacement: a layout around
// one content view (a list, or a view holding one). Pulling down while the content is at its top
// shows "正在刷新…" and calls onRefresh; pulling up at its end shows "正在加载…" and calls
// onLoadMore. stopRefresh and stopLoadMore hide the notes again.
package com.qbw.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class RefreshLoadMoreLayout extends FrameLayout {
    private final int touchSlop;
    private final float triggerDistance;
    private TextView header;
    private TextView footer;
    private CallBack callBack;
    private float downY;
    private int pulling;
    private boolean refreshing;
    private boolean loadingMore;

    public RefreshLoadMoreLayout(Context context) {
        this(context, null);
    }

    public RefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * getResources().getDisplayMetrics().density;
    }

    public void init(Config config) {
        callBack = config.callBack;
        if (header == null) {
            header = note("正在刷新…", Gravity.TOP);
            footer = note("正在加载…", Gravity.BOTTOM);
        }
    }

    private TextView note(String text, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.parseColor("#EEEEEE"));
        view.setTextColor(Color.DKGRAY);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return follow(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!follow(ev) && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (pulling > 0 && dy >= triggerDistance && !refreshing) {
                refreshing = true;
                header.setVisibility(VISIBLE);
                callBack.onRefresh();
            } else if (pulling < 0 && -dy >= triggerDistance && !loadingMore) {
                loadingMore = true;
                footer.setVisibility(VISIBLE);
                callBack.onLoadMore();
            }
        }
        return callBack != null;
    }

    /**
     * Tracks the gesture; true once it pulls past the content's top or end.
     */
    private boolean follow(MotionEvent ev) {
        if (callBack == null || getChildCount() == 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0) {
            float dy = ev.getY() - downY;
            View content = getChildAt(0);
            if (dy > touchSlop && !canScroll(content, -1)) {
                pulling = 1;
            } else if (dy < -touchSlop && !canScroll(content, 1)) {
                pulling = -1;
            }
        }
        return pulling != 0;
    }

    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == VISIBLE && canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class Config {
        private final CallBack callBack;

        public Config(CallBack callBack) {
            this.callBack = callBack;
        }
    }

    public interface CallBack {
        void onRefresh();

        void onLoadMore();
    }
}
