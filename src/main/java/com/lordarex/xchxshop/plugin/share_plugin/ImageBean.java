/*
 * Holds one goods entry's six text fields, which parse fills from a JSON object string whose keys
 * match the field names; ImagePluginTest.entry builds strings of this shape.
 */
package com.lordarex.xchxshop.plugin.share_plugin;

import com.lordarex.xchxshop.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One goods entry of a share poster, sent by the Dart side as a JSON object in a string.
 */
public class ImageBean {
    private String url;
    private String goodsId;
    private String title;
    private String qunhoujia;
    private String quan;
    private String zaishoujia;

    /**
     * optString does not throw for an absent key, so only text that is not a JSON object reaches
     * the catch.
     */
    public void parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            url = object.optString("url");
            goodsId = object.optString("goodsId");
            title = object.optString("title");
            qunhoujia = object.optString("qunhoujia");
            quan = object.optString("quan");
            zaishoujia = object.optString("zaishoujia");
        } catch (JSONException e) {
            // On failure every field keeps its earlier value, which is null if parse never
            // succeeded, and the raw text is logged.
            Logger.i("ImageBean parse failed---->" + json);
        }
    }

    public String getUrl() {
        return url;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getTitle() {
        return title;
    }

    public String getQunhoujia() {
        return qunhoujia;
    }

    public String getQuan() {
        return quan;
    }

    public String getZaishoujia() {
        return zaishoujia;
    }
}
