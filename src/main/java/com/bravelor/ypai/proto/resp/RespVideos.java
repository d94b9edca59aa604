/*
 * Response wrapper extending Resp whose VideoAdInfo payload bundles a video list with one ad
 * entry.
 */
package com.bravelor.ypai.proto.resp;

import com.bravelor.ypai.proto.resp.vo.VideoAdInfo;

public class RespVideos extends Resp {
    private VideoAdInfo data;

    public VideoAdInfo getData() {
        return data;
    }

    public void setData(VideoAdInfo data) {
        this.data = data;
    }
}
