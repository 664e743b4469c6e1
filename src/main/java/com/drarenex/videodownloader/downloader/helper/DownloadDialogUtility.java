/*
 * Builds and shows the "new download" dialog, which collects a URL, a file name, a thread count
 * and, on older API levels, a download location, then passes the user's choice to an
 * IDownloadDialogEventListener. While the URL field is edited, a text watcher fills the file name
 * from the last path segment. When Download is pressed, the click handler picks a route:
 * VideoDownloadLink objects, URLs containing ".m3u8" and embedded videos flagged as m3u8 go to
 * onM3u8Download. All other URLs go to onDownloadInitialized with the chosen thread count.
 */
package com.drarenex.videodownloader.downloader.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.config.UserPreferedSettingsInfo;
import com.drarenex.videodownloader.downloader.entity.VideoInWebpageData;
import com.drarenex.videodownloader.downloader.listeners.IDownloadDialogEventListener;
import com.drarenex.videodownloader.downloader.m3u8.IEmbededVideo;
import com.drarenex.videodownloader.downloader.m3u8.VideoDownloadLink;
import com.drarenex.videodownloader.utils.StartActivityUtility;
import com.drarenex.videodownloader.utils.Utility;

import java.net.URLDecoder;

/**
 * Show the Download Dialog for Direct Url, M3u8 and video downloads on web page.
 */

public class DownloadDialogUtility {

	/**
	 * Returns the dialog that is already showing, so the caller can dismiss it. inUrl and
	 * inFileName may be null, which leaves those fields empty.
	 */
	public static AlertDialog showDownloadDialog(final Activity inConext, 
	        final IDownloadDialogEventListener inDialogListner,
	        String inUrl, String inFileName, final String webPageUrl, 
	        final boolean isClipBoard, final IEmbededVideo inEmbededVideo) {
		LayoutInflater layoutInflater = (LayoutInflater) inConext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View addView = layoutInflater.inflate(R.layout.dialog_layout_new_download, null);
		
		final EditText text = (EditText) Utility.findViewById(addView, R.id.url);
		final EditText name = (EditText) Utility.findViewById(addView, R.id.edit_text_file_name);
		final AppCompatSpinner spinner = (AppCompatSpinner) Utility.findViewById(addView, R.id.spinner_speed_selector);
		// The spinner position stands for the thread count minus one, so this string array must
		// list the counts in rising order starting from one.
		String[] items = inConext.getResources().getStringArray(R.array.download_speed_multiple);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(inConext, android.R.layout.simple_spinner_dropdown_item, items);
		spinner.setAdapter(spinnerArrayAdapter);

        Toolbar toolbar = (Toolbar) Utility.findViewById(addView, R.id.toolbar);

        final EditText downloadLocationEdit = (EditText) Utility.findViewById(addView,R.id.edit_text_download_location);
        final ImageButton imgBtnUpdateDownloadLocation = (ImageButton) Utility.findViewById(addView,R.id.img_btn_edit_download_location);
        final String defaultDownloadLocation;
        // Only on API 28 and below is the location a real path with a chooser button. Above that,
        // the field shows a display name and defaultDownloadLocation stays null, which turns off
        // every location override in the click handler.
        if (Utility.isApiLevel28AndBelow()) {
            imgBtnUpdateDownloadLocation.setVisibility(View.VISIBLE);
            defaultDownloadLocation = UserPreferedSettingsInfo.getDownloadLocation();

            downloadLocationEdit.setText(defaultDownloadLocation);
            imgBtnUpdateDownloadLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen folder is returned to the activity under FILE_CODE, not to this
                    // dialog.
                    StartActivityUtility.handleFileChooser(inConext,
                            StartActivityUtility.FILE_CODE,
                            false);
                }
            });
        } else {
            defaultDownloadLocation = null;
            downloadLocationEdit.setText(UserPreferedSettingsInfo.getApi29AndHighDownloadLocName());
        }

        
		int curThreadCount = UserPreferedSettingsInfo.getThreadCount();
		// A stored count of 3 selects position 2. The click handler adds the one back.
		int threadIndex = curThreadCount - 1;
		spinner.setSelection(threadIndex);

		text.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String url = text.getText().toString().trim();
				if (url.equals("")) {
					return;
				}
				int lastSlashIndex = url.lastIndexOf("/");
				// Handles both the case with no slash at all (-1) and a URL whose only slash is
				// its first character.
				if (lastSlashIndex <= 0) {
					return;
				}
				int lastQueryIndex = url.lastIndexOf("?");
				// A '?' that comes before the last slash does not end the name, so the name runs
				// to the end of the string.
				if (lastQueryIndex < lastSlashIndex) {
					lastQueryIndex = url.length();
				}
				
				String newName = url.substring(lastSlashIndex + 1, lastQueryIndex);
				try {
					// If decoding fails, the name stays undecoded.
					newName = URLDecoder.decode(newName, "UTF-8");
				}catch(Exception ex) {
				}
				name.setText(newName);
			}
		});
		
		// Setting the URL fires the watcher and overwrites the name. The explicit inFileName is
		// set afterwards so that it wins. For an embedded video, the field is locked and shows
		// only the page URL.
		if (null != inUrl) {

			if (inEmbededVideo != null) {
				text.setEnabled(false);
				text.setText(inEmbededVideo.getWebPageUrl());
			}
			else {
			    text.setText(inUrl);
			}
		}
		
		if (null != inFileName) {
			name.setText(inFileName);
		}
		
		toolbar.setTitle(R.string.new_download);
		AlertDialog newDialog = new AlertDialog.Builder(inConext)
				  .setCancelable(true)
				  .setView(addView)
				  .setPositiveButton(R.string.DOWNLOAD, new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {

					      String downloadLocation = downloadLocationEdit.getText().toString();
                          String filename = name.getText().toString();
					      String textUrl = text.getText().toString().trim();
					      	// For an embedded video, the real media URL replaces whatever the
					      	// field shows.
					      	if (null != inEmbededVideo) {
					      	    textUrl = inEmbededVideo.getUrl();
                            }
						  int threadCount = spinner.getSelectedItemPosition() + 1;
					      
					      if (textUrl.isEmpty()) {
					    	  Toast.makeText(inConext, R.string.please_provide_a_valid_url, Toast.LENGTH_SHORT)
					    	  	.show();
					      }
						else if ((inEmbededVideo instanceof VideoDownloadLink) || 
							     textUrl.contains(".m3u8") ||
								 (inEmbededVideo != null && inEmbededVideo.isM3u8Link())) {
							if (inEmbededVideo instanceof VideoDownloadLink) {
								VideoDownloadLink videoDownloadLink = (VideoDownloadLink) inEmbededVideo;
								// A custom location is attached only when a default exists and the
								// typed path differs from it, ignoring case.
								if (defaultDownloadLocation != null &&
                                        !defaultDownloadLocation.equalsIgnoreCase(downloadLocation)) {
                                    videoDownloadLink.setDownloadLocation(downloadLocation);
                                }
								inDialogListner.onM3u8Download(videoDownloadLink);
							}
							else {
							    // A typed ".m3u8" link without an embedded video is handed on
							    // as one made from the typed URL.
							    VideoInWebpageData videoInWebpageData = inEmbededVideo != null ?
										(VideoInWebpageData) inEmbededVideo : new VideoInWebpageData(textUrl, webPageUrl, true);
							    if (videoInWebpageData != null) {
							        if (defaultDownloadLocation != null &&
                                            !defaultDownloadLocation.equalsIgnoreCase(downloadLocation)) {
                                        videoInWebpageData.setDownloadLocation(downloadLocation);
                                    }
                                }
                                inDialogListner.onM3u8Download(videoInWebpageData);
                            }
					      }
					      else {
                              // Plain downloads receive the location text, the edited file name,
                              // the trimmed URL and the thread count taken from the spinner.
                              inDialogListner.onDownloadInitialized(downloadLocation,
                                      filename, textUrl,
                                      webPageUrl, threadCount, false);
                          }
				  }
			  })
			  .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
					  // Ignore.
				  }
			  })
			  .create();
		// The dialog is shown before it is returned, so the caller receives a visible dialog.
		newDialog.show();
		return newDialog;
	}
}
