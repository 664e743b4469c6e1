/*
 * Callback that delivers a list of WebHistoryLinkData records to whoever implements it.
 */
package com.drarenex.videodownloader.listeners;

import com.drarenex.videodownloader.browser.entity.WebHistoryLinkData;

import java.util.List;

public interface IUserVisitedSitesFromDBListener
{
    void onDataFromDB(List<WebHistoryLinkData> userRecentVisitedSitesData);
}
