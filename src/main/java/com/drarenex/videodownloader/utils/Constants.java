/*
 * Holds fixed keys, remote config URLs and the store link base, plus two helpers that read
 * DownloaderConfigInfo: one builds a search URL for a query, the other tells whether a URL
 * contains any configured keyword.
 */
package com.drarenex.videodownloader.utils;

import com.drarenex.videodownloader.config.DownloaderConfigInfo;

import java.util.ArrayList;

public class Constants {
    public static final String FILE = "file://";
    public static final String EXTRA_URL = "url";
    public static final String GOOGLE_SEARCH_SUGGESTIONS = "GoogleSearchSuggestions";
    private static final String DEFAULT_SEARCH_ENGINE_URL = "https://www.google.com/search?tbm=vid&q=";
    public static final String APP_CONFIG_URL = "https://appconfig.example/downloader3/config.txt";
    public static final String APP_PARSE_LOGIC_URL = "https://appconfig.example/downloader3/webparse.txt";
    public static final String APP_PARSE_LOGIC_URL_META = "https://appconfig.example/downloader3/webparsemeta.txt";
    public static final String PLAYSTORE_LINK_BASE = "https://play.google.com/store/apps/details?id=";
    public final static String PREFERENCES = "settings";

    public static String getDefaultSearchEngine(String key){
        String searchEngine = DownloaderConfigInfo.getDefaultSearchEngine();
        if(searchEngine != null && searchEngine.startsWith("http")){
            try{
                if(searchEngine.contains("%%searchkey%%")){
                    return searchEngine.replace("%%searchkey%%", key);
                }else{
                    return searchEngine + key;
                }
            }catch(Exception e){

            }
        }

        return DEFAULT_SEARCH_ENGINE_URL + key;
    }


    public static boolean shouldAttachSpecialKey(String url) {
        ArrayList<String> specialKeywords = DownloaderConfigInfo.getAttachSpecialKeyword();
        if (specialKeywords != null) {
            for (int i = 0; i < specialKeywords.size(); i++) {
                String specialKey = specialKeywords.get(i);
                // The URL is lowercased before each containment test while keywords are used as
                // given; the first hit returns true, and a null keyword list gives false.
                url = url.toLowerCase();

                if(url.contains(specialKey)){
                    return true;
                }
            }
        }
        return false;
     }
}
