package net.tsz.afinal.http;

/**
 * Stand-in for afinal's AjaxCallBack: the result callbacks of FinalHttp, all called on the main
 * thread. Each does nothing unless overridden.
 */
public abstract class AjaxCallBack<T> {

	/** Progress of a transfer: total bytes (-1 when unknown) and bytes done so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
