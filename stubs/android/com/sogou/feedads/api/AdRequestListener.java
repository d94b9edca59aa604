// Stand-in for Sogou feed ads' request listener (not served).
package com.sogou.feedads.api;

public interface AdRequestListener {

    void onSuccess(AdData data);

    void onFailed(Exception e);
}
