package com.example.eightfacepayment.interfaces;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.eightfacepayment.R;

import java.util.List;

/**
 * Adds a footer row with text and a progress bar under the ListView. It asks AddDataCallBack for
 * more rows once scrolling stops on the last row. The list passed in must be the adapter's own
 * data, since loadComplete adds to it and then notifies the adapter.
 */
public class MListView<T> implements AbsListView.OnScrollListener {
    private AddDataCallBack addDataCallBack;
    private ListView listView;
    private BaseAdapter baseAdapter;
    private View view;
    private boolean isComplete = true;
    private boolean isFull = false;    //列表是否超出一屏
    private boolean isLoading = false; //是否正在加载
    private LinearLayout linearLayout;
    private TextView textView;
    private ProgressBar pb;
    private Context context;
    private List<T> list;

    public MListView(Context context, ListView listView, BaseAdapter baseAdapter, List<T> list) {
        this.context = context;
        this.baseAdapter = baseAdapter;
        this.list = list;
        this.listView = listView;
        init();
    }

    public void setAddDataCallBack(AddDataCallBack addDataCallBack) {
        this.addDataCallBack = addDataCallBack;
    }

    /**
     * 是否完成
     * @param IsComplete
     */
    public void IsComplete(boolean IsComplete) {
        isComplete = IsComplete;
        //没有更多数据时隐藏progressBar
        if (!IsComplete) {
            textView.setText("已没有更多");
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化
     */
    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.item_bottom, null);
        linearLayout = view.findViewById(R.id.item_bottom_layout);
        textView = view.findViewById(R.id.item_bottom_tv);
        pb = view.findViewById(R.id.item_bottom_pb);
        listView.setOnScrollListener(this);
        // Below API 19, a footer must be added before the ListView gets its adapter, so build this
        // before setAdapter.
        listView.addFooterView(view);
    }

    /**
     * 加载后刷新ListView并隐藏progressbar
     */
    public void loadComplete(List<T> data) {
        Log.i("TAG", "loadComplete: ");
        // data must not be null, or addAll throws NullPointerException.
        list.addAll(data);
        baseAdapter.notifyDataSetChanged();
        pb.setVisibility(View.GONE);
        isLoading = false;
    }


    /**
     * 滚动改变状态时
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so this fires only when the footer row itself is visible.
        // One load runs at a time, until loadComplete.
        if (scrollState == SCROLL_STATE_IDLE //是否静止
                && view.getLastVisiblePosition() == view.getCount() - 1
                && isComplete && isFull && !isLoading) {//是否加载完成
            isLoading = true;
            Log.i("TAG", "加载中 ");
            textView.setText("加载中");
            pb.setVisibility(View.VISIBLE);
            // With no callback set, the footer shows loading but nothing is requested.
            if (addDataCallBack!=null){
                addDataCallBack.addData();
            }
        }
    }

    /**
     * 滚动时判断是否完成
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Both counts include the footer. With 5 rows plus the footer, totalItemCount is 6; if all
        // 6 fit on screen, loading is disabled. A caller's IsComplete(false) stays in force.
        if (totalItemCount > visibleItemCount) {
            isFull = true;
        } else {
            isFull = false;
            textView.setText("已没有更多");
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * false hides the footer content, true shows it.
     */
    public void setGONE(boolean visible){
        if (visible==false){
            linearLayout.setVisibility(View.GONE);
        }else {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

}
