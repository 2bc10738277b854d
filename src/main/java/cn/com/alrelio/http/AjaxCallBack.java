package cn.com.alrelio.http;

/**
 * Answer of a BaseHttp post, called on the main thread; the base methods do nothing.
 */
public class AjaxCallBack<T> {

	/**
	 * Override only what is needed; BaseHttp passes the body as a String, so T should be String or
	 * Object.
	 */
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
