/*
 * First-in-first-out queue of voice clips shared through MyApplication. push appends a clip and
 * asks the player to start. peek removes and returns the oldest clip, or null when empty.
 */
package com.example.eightfacepayment.voice;

import android.util.Log;

import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.entity.YuYinBean;

import java.util.ArrayList;
import java.util.List;

public class VoiceStack {
    private List<YuYinBean>list =new ArrayList<>();

    public void push(YuYinBean yuYinBean) {
        Log.i("TAG", "push: ");
        // If the player is busy, the clip stays queued until onCompletion pulls it.
        list.add(yuYinBean);
        // 出栈
       MyApplication.getMediaPlayerControl().addRes();
    }

    /**
     * Removes and returns the head; returns null on an empty queue.
     */
    public YuYinBean  peek() {
        Log.i("TAG", "队列: ");
        YuYinBean yuYinBean =null;
        if (isEmpty()==false){
             yuYinBean = list.get(0);
             // 取出队首，其余元素前移
             list.remove(0);
        }else {
            Log.i("TAG", "isEmpty: "+list.isEmpty());
            Log.i("TAG", "size: "+list.size());
            Log.i("TAG", "url: "+yuYinBean);
        }
        return yuYinBean;
    }

    public int getsize() {

        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
    /**
     * Drops only pending clips; a clip already playing finishes.
     */
    public void clear(){
        list.clear();
    }
}
