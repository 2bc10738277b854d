/*
 * Callback interface that receives a total, a current count and a flag forcing an interface
 * update.
 */
package cn.com.alrelio.http.entityhandler;

public interface EntityCallBack {

    void callBack(long total, long current, boolean forceUpdateUI);
}
