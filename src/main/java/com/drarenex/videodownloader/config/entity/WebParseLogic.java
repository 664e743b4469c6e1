/*
 * Turns a JSON rule document into a list of per-site rules (WebsiteInfo) plus two generic string
 * lists, and finds the rule that applies to a URL. parseData reads the "list" array; each site's
 * address and pattern come either plain from "w" and "wr" or, when those are absent, decoded from
 * "wenc" and "wrenc". An entry that fails to parse is skipped, not fatal. hasParsingLogic walks
 * the parsed list in order and returns the first entry whose pattern or address matches, or null.
 */
package com.drarenex.videodownloader.config.entity;

import android.text.TextUtils;

import com.drarenex.videodownloader.player.utils.LiveVideoLinkDecoderUtility;
import com.drarenex.videodownloader.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebParseLogic {
    private final ArrayList<WebsiteInfo> mWebInfoList;
    private final List<String> mGenericBlockUrlStringList;
    private final List<String> mGenericRegularExpressionList;

    public static WebsiteInfo hasParsingLogic(ArrayList<WebsiteInfo> webInfoList, String currentUrl) {
        for (int i = 0; i < webInfoList.size(); i++) {
            WebsiteInfo tempWebInfo = webInfoList.get(i);
            if (tempWebInfo.mWebsiteRegExp != null) {
                if (Pattern.compile(tempWebInfo.mWebsiteRegExp).matcher(currentUrl).find()) {
                    return tempWebInfo;
                }

            }
            if (tempWebInfo.mWebsitePartAddress != null) {
                if (currentUrl.toLowerCase().contains(tempWebInfo.mWebsitePartAddress)) {
                    return tempWebInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns the stored list itself, or null when the JSON had no top-level "g" key.
     */
    public List<String> getGenericBlockUrlStringList() {
        return mGenericBlockUrlStringList;
    }

    /**
     * Null when the JSON had no top-level "gr" key.
     */
    public List<String> getGenericRegularExpressionList() {
        return mGenericRegularExpressionList;
    }

    public ArrayList<WebsiteInfo> getWebInfoList() {
        return mWebInfoList;
    }

    public WebParseLogic(ArrayList<WebsiteInfo> webInfoList, List<String> genericBlockUrlStringList,
                         List<String> genericRegularExpressionList) {
        mWebInfoList = webInfoList;
        mGenericBlockUrlStringList = genericBlockUrlStringList;
        mGenericRegularExpressionList = genericRegularExpressionList;
    }


    /**
     * Throws JSONException only if the whole string is not a JSON object or "list" is not an
     * array; failures inside a single entry are swallowed below.
     */
    public static WebParseLogic parseData(String jsonDataString) throws JSONException {
        ArrayList<WebsiteInfo> tempList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(jsonDataString);
        List<String> genericBlockUrlStringList, genericRegularExpressionList;
        if (jsonObject.has("list")) {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                // This try wraps one entry, so a bad entry drops only itself and the loop goes on.
                try {
                    JSONObject tempJsonObj = jsonArray.getJSONObject(i);
                    String websiteAddress = tempJsonObj.has("w") ? tempJsonObj.getString("w") : null;
                    // A plain "w" wins; "wenc" is used only when "w" is absent, and a decoding
                    // failure leaves the address null.
                    if (websiteAddress == null) {
                        try {
                            String tempEnc = tempJsonObj.has("wenc") ? tempJsonObj.getString("wenc") : null;
                            if (!TextUtils.isEmpty(tempEnc)) {
                                websiteAddress = LiveVideoLinkDecoderUtility.decodeDynamicValue(tempEnc);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    String websiteRegExp = tempJsonObj.has("wr") ? tempJsonObj.getString("wr") : null;
                    if (websiteRegExp == null) {
                        try {
                            String tempEnc = tempJsonObj.has("wrenc") ? tempJsonObj.getString("wrenc") : null;
                            if (!TextUtils.isEmpty(tempEnc)) {
                                websiteRegExp = LiveVideoLinkDecoderUtility.decodeDynamicValue(tempEnc);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    // The two flags default differently: "pl" is off unless present and equal to
                    // 1, while "gr" is on unless present with another value. Example: {"gr":0}
                    // gives false, and no "gr" gives true.
                    boolean isPlayingVideoRequired = tempJsonObj.has("pl") && tempJsonObj.getInt("pl") == 1;
                    boolean isGenericParsingRequired = !tempJsonObj.has("gr") || tempJsonObj.getInt("gr") == 1;

                    String blockStringListStr = tempJsonObj.has("bl") ? tempJsonObj.getString("bl") : null;
                    String blockRegExprStr = tempJsonObj.has("blr") ? tempJsonObj.getString("blr") : null;
                    String validUrlExtension = tempJsonObj.has("m3u") ? tempJsonObj.getString("m3u") : null;
                    String messageForPlaying = tempJsonObj.has("msgpl") ? tempJsonObj.getString("msgpl") : null;

                    // Each string is passed to Utility.getList even when its key was absent and
                    // the value is null.
                    List<String> blockStringList = Utility.getList(blockStringListStr);
                    List<String> blockRegExList = Utility.getList(blockRegExprStr);
                    List<String> validUrlExtensionList = Utility.getList(validUrlExtension);

                    // An entry is added even when both address and regex are null; hasParsingLogic
                    // skips both checks for it, so it can never match.
                    tempList.add(new WebsiteInfo(websiteRegExp, websiteAddress, isPlayingVideoRequired,
                            blockRegExList, blockStringList, isGenericParsingRequired,
                            validUrlExtensionList, messageForPlaying));
                } catch (Exception ignored) {
                }
            }
        }

        // This top-level "gr" is a list of strings and is separate from the per-entry "gr" flag
        // read above.
        genericBlockUrlStringList = jsonObject.has("g") ? Utility.getList(jsonObject.getString("g")) : null;
        genericRegularExpressionList = jsonObject.has("gr") ? Utility.getList(jsonObject.getString("gr")) : null;

        return new WebParseLogic(tempList, genericBlockUrlStringList, genericRegularExpressionList);
    }

}
