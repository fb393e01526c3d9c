/*
 * Passes messages handled on the main looper to a list of registered listeners. One shared
 * instance is created lazily through a holder class, and callers register with addMsgListener.
 * Each message sent to the handler then reaches every listener, the most recently added first.
 */
package com.brilavan.core.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Vector;

public class GlobalHandler extends Handler {
    public Vector<HandleMsgListener> listeners = new Vector<>();
    public final static String TAG = GlobalHandler.class.getSimpleName();

    public interface HandleMsgListener{
        void handleMsg(Message msg);
    }

    public static class InstanceHolder{
        public final static GlobalHandler INSTANCE = new GlobalHandler();

        public static GlobalHandler get(){
            return INSTANCE;
        }
    }

    public static GlobalHandler getInstance(){
        return InstanceHolder.get();
    }

    public GlobalHandler(){
        super(Looper.getMainLooper());
        Log.e(TAG,"GlobalHandler创建");
    }

    public final void dispatchToListeners(Message msg){
        // Iterates a snapshot, so a listener may add or remove listeners during dispatch. Going
        // backwards delivers to the newest listener first.
        Object[] listeners = this.listeners.toArray();
        for (int i = listeners.length-1; i >= 0; i--)
            ((HandleMsgListener)listeners[i]).handleMsg(msg);
    }

    public synchronized void addMsgListener(HandleMsgListener msgListener) {
        if(msgListener == null)
            throw new NullPointerException();
        // Null is rejected, and a listener already present is not added twice.
        if(!listeners.contains(msgListener))
            this.listeners.addElement(msgListener) ;
    }

    public synchronized void clearListeners() {
        this.listeners.clear() ;
    }

    public synchronized int countListeners() {
        return this.listeners.size() ;
    }

    public synchronized void deleteMsgListener(HandleMsgListener msgListener) {
        this.listeners.removeElement(msgListener)  ;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // With no listener, the message is dropped after an error log.
        if(countListeners()>0){
            dispatchToListeners(msg);
        }else{
            Log.e(TAG,"请传入HandleMsgListener对象");
        }
    }
}
