package com.health.client.common.richtext.editor;

/**
 * 富文本中一张图片或一段视频的数据，由 StringUtils.getImgStr 给出的 JSON 用 Gson 解析得到。
 */
public class SEditorData {
    /**
     * 图片或视频的地址
     */
    private String src;

    public String getSrc() {
        return src;
    }
}
