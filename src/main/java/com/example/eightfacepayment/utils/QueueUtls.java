/*
 * Keeps YuYinBean items in first-in, first-out order in a list: push appends at the tail and peek
 * removes and returns the head.
 */
package com.example.eightfacepayment.utils;

import android.util.Log;

import com.example.eightfacepayment.entity.YuYinBean;

import java.util.ArrayList;
import java.util.List;

public class QueueUtls {

    private List<YuYinBean> list = new ArrayList<>();

    public void push(YuYinBean t) {
        Log.i("TAG", "push: ");
        list.add(t);
    }

    // 取出并移除队首元素
    public YuYinBean peek() {
        Log.i("TAG", "队列: ");
        YuYinBean   peek=null;
       // Returns null when the queue is empty. remove(0) shifts every remaining element down.
       if (!isEmpty()){
           peek = list.get(0);
           list.remove(0);
       }
        return peek;
    }

    public int getsize(){
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public void clear() {
        list.clear();
    }
}
