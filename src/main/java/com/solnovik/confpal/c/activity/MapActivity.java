/*
 * Shows a conference place on a map, choosing between coordinates written into an address, a
 * geocoded address, a downloaded floor-map image and the conference's own coordinates. onCreate
 * reads a location, address and title from the starting intent, picks a floor map and takes one of
 * those paths. Every coordinate path ends in sendToGoogleMap, which hands off to the Google Maps
 * app or falls back to generateWebMapView. The floorMaps list loaded in onCreate is shared with
 * the options menu, whose entries carry their list index as item order so onOptionsItemSelected
 * can redraw through generateView. The GPS fields are filled only by generateWebMapView and are
 * read later by onResume.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends BaseActivity {

	/**
	 * Shows either a floor-map image embedded in HTML or the Google Maps web page.
	 */
	private WebView webView = null;

	/**
	 * Loaded once in onCreate, where entry 0 is renamed to the convention center; a list index is
	 * also the menu item order used to pick an entry.
	 */
	private List<FloorMap> floorMaps;

	/**
	 * Taken from the intent; its floor map id is matched against floorMaps to choose the map to
	 * show.
	 */
	Location location = null;

	/**
	 * Stays null until generateWebMapView runs, so onResume requests no updates before then.
	 */
	LocationManager lm;

	LocationListener loclistener;

	String provider;

	/**
	 * Passed to requestLocationUpdates as the minimum time, in milliseconds, between updates.
	 */
	private static final int periodGpsUpdatesMills = 6000;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.webviewinfo_map, -1);

		location = (Location) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.location");
		String locAddress = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.address");
		String title = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");

		webView = findViewById(R.id.webViewMap);

		floorMaps = Configuration.loadFloorMaps();
		if(floorMaps != null && floorMaps.size() > 0){
			floorMaps.get(0).setName(conference.getConventionCenter());
		}

		// Title priority: the intent's title, then the location's name, then the convention
		// center.
		if (actionBar != null) {
			if(title != null){
				actionBar.setTitle(title);
			} else if(location != null){
				actionBar.setTitle(location.getLocName());
			} else {
				actionBar.setTitle(conference.getConventionCenter());
			}
		}

		// Only a matching floor map after the first one is selected; otherwise index stays 0
		int index = 0;
		// Example: a location with floor map id 7 and maps with ids [3, 7, 9] stops at position 1,
		// so index is 1; a match on entry 0 alone leaves index 0.
		if(location != null) {
			int position = 0;
			for (FloorMap floorMap : floorMaps) {
				if (location.getFloormapId() == floorMap.getId() && position > 0) {
					index = position;
					break;
				}
				position++;
			}
		}
		// With no address given, a chosen floor map supplies both the address and the title.
		if((locAddress == null || locAddress.length() == 0) && index > 0){
			FloorMap floorMap = floorMaps.get(index);
			locAddress = floorMap.getAddress();
			title = floorMap.getName();
		}

		// The text "null" in any letter case counts as no address.
		if(locAddress != null && locAddress.length() > 0 && !locAddress.equalsIgnoreCase("null")) {
			String lowerCaseAddress = locAddress.toLowerCase();
			if (lowerCaseAddress.contains("lat/long:")) {

				// The 9 is the length of "lat/long:". Example: "Lat/Long: 40.7,-74.0" leaves "
				// 40.7,-74.0", the comma is at 5, and parseDouble trims the space, giving 40.7 and
				// -74.0.
				String latlongStr = lowerCaseAddress.substring(lowerCaseAddress.indexOf("lat/long:") + 9);
				int commaIndex = latlongStr.indexOf(",");
				// A missing comma gives a commaIndex of -1 and makes substring throw.
				double latitude = Double.parseDouble(latlongStr.substring(0, commaIndex));
				double longitude = Double.parseDouble(latlongStr.substring(commaIndex + 1));
				sendToGoogleMap(latitude, longitude, title);
				// Coordinates found in the text skip the geocoding request.
				return;
			}
			String urlStr = "http://maps.google.com/maps/api/geocode/json?address=" + StringUtil.encodeUTF8ForPath(locAddress);
			// A final copy, because the anonymous listener below can only read final locals.
			final String mapTitle = title;
			StringRequest request = new StringRequest(Request.Method.POST, VolleyUtil.getUrl(urlStr),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JSONObject json = null;
							try {
								json = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// If the JSON does not parse or has no result, the error is logged and
							// no map is opened.
							if(json != null) {
								try {
									// Only the first result is used; an empty results array throws
									// JSONException, which is logged below.
									double lat = json.getJSONArray("results").getJSONObject(0)
											.getJSONObject("geometry").getJSONObject("location")
											.getDouble("lat");
									double lng = json.getJSONArray("results").getJSONObject(0)
											.getJSONObject("geometry").getJSONObject("location")
											.getDouble("lng");
									sendToGoogleMap(lat, lng, mapTitle);
								} catch (JSONException e) {
									Log.e("BaseActivity", "json Error: " + e.getMessage());
								}
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("BaseActivity", " :" + error.getLocalizedMessage());
						}
					}

			) {
				@Override
				public Map<String, String> getHeaders() {
					return VolleyUtil.getHeaders();
				}
			};
			// 30-second timeout, one retry, and a backoff multiplier of 1 so the retry keeps the
			// same timeout.
			request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
			// Queued through the application context rather than this activity.
			VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);
		} else {
			// A floor map beyond the first but no address: its image is downloaded and shown.
			if(index > 0) {
				String failLoadMapHtml = "<p style='font-family:arial; font-size:15pt;'>" + "<br />" + I18nUtil.getStr(this, R.string.txt_PleaseTryAgainLater) + "</p>";

				final FloorMap currentFloorMap = floorMaps.get(index);
				// The floor map image is fetched at most 2048x2048; a null result leaves the web
				// view unchanged, and a failed download shows failLoadMapHtml.
				DataLoader.sGetImage(Constants.URL_PREFIX_FILE_IMAGES + conference.getId() + "&name=" + StringUtil.encodeUTF8ForPath(currentFloorMap.getFilePath()), null,
						currentFloorMap.getFilePath(), 2048, 2048,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String s) {
								if (s != null) {
									String locationInfoHtml = "<html><body>"
											+ "<p style='font-family:arial; font-size:15pt;'>" + "<br />" + "<img src='file://" + s + "' />" + "<br /><br /></p>"
											+ "</body></html>";

									if (actionBar != null) {
										actionBar.setTitle(currentFloorMap.getName());
									}
									Utilities.embedWebViewWithLocalPicMap(MapActivity.this, webView, locationInfoHtml, "text/html", "UTF-8");
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								Utilities.embedWebViewWithLocalPicMap(MapActivity.this, webView, failLoadMapHtml, "text/html", "UTF-8");
							}
						}
				);

			} else {
				// Neither an address nor a chosen floor map: the conference's stored coordinates
				// are used.
				sendToGoogleMap(conference.getLatitude(), conference.getLongitude(), conference.getConventionCenter());
			}
		}
	}

	/**
	 * Redraws the map for the floor map at index when a menu entry is picked, using the same
	 * choice between coordinate text, geocoding, image and conference coordinates as onCreate, but
	 * only from the floor map's own address.
	 */
	private void generateView(int index) {

		TableLayout tableLayout = findViewById(R.id.webViewMapTL);
		// Clears the table layout before anything new is shown.
		tableLayout.removeAllViews();

		// Index 0 is the convention-center entry, which goes straight to the conference
		// coordinates.
		if(index > 0) {

			final FloorMap floorMap = floorMaps.get(index);
			String locAddress = floorMap.getAddress();
			if(locAddress != null && locAddress.length() > 0 && !locAddress.equalsIgnoreCase("null")){
				String lowerCaseAddress = locAddress.toLowerCase();
				if(lowerCaseAddress.contains("lat/long:")){
					String latlongStr = lowerCaseAddress.substring(lowerCaseAddress.indexOf("lat/long:")+9);
					int commaIndex = latlongStr.indexOf(",");
					// Same parse as in onCreate.
					double latitude = Double.parseDouble(latlongStr.substring(0, commaIndex));
					double longitude = Double.parseDouble(latlongStr.substring(commaIndex+1));
					sendToGoogleMap(latitude, longitude, floorMap.getName());
					return;
				}
				// Here, as in onCreate, the address is URL-encoded before it is put into the query.
				try {
					// If encoding throws, the address is used unencoded.
					locAddress = URLEncoder.encode(locAddress, "UTF-8");
				}catch (Exception e){}
				String urlStr = "http://maps.google.com/maps/api/geocode/json?address=" + locAddress;

				StringRequest request = new StringRequest(Request.Method.POST, VolleyUtil.getUrl(urlStr),
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								JSONObject json = null;
								try {
									json = new JSONObject(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(json != null) {
									try {
										double lat = json.getJSONArray("results").getJSONObject(0)
												.getJSONObject("geometry").getJSONObject("location")
												.getDouble("lat");
										double lng = json.getJSONArray("results").getJSONObject(0)
												.getJSONObject("geometry").getJSONObject("location")
												.getDouble("lng");
										sendToGoogleMap(lat, lng, floorMap.getName());
									} catch (JSONException e) {
										Log.e("BaseActivity", "json Error: " + e.getMessage());
									}
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("BaseActivity", " :" + error.getLocalizedMessage());
							}
						}

				) {
					@Override
					public Map<String, String> getHeaders() {
						return VolleyUtil.getHeaders();
					}
				};
				request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
				VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);

			} else {

				// No usable address, so the floor-map image is downloaded; the error listener does
				// nothing, so on failure the web view keeps what it already showed.
				final FloorMap currentFloorMap = floorMaps.get(index);
				DataLoader.sGetImage(Constants.URL_PREFIX_FILE_IMAGES + conference.getId() + "&name=" + StringUtil.encodeUTF8ForPath(currentFloorMap.getFilePath()), null,
						currentFloorMap.getFilePath(), 2048, 2048,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String s) {
								if (s != null) {
									String locationInfoHtml = "<html><body>"
											+ "<p style='font-family:arial; font-size:15pt;'>" + "<br />" + "<img src='file://" + s + "' />" + "<br /><br /></p>"
											+ "</body></html>";
									if (actionBar != null) {
										actionBar.setTitle(currentFloorMap.getName());
									}
									Utilities.embedWebViewWithLocalPicMap(MapActivity.this, webView, locationInfoHtml, "text/html", "UTF-8");
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
							}
						}
				);
			}
		} else {
			sendToGoogleMap(conference.getLatitude(), conference.getLongitude(), conference.getConventionCenter());
		}
	}

	/**
	 * Turns on JavaScript and zoom, prepares the GPS fields that onResume uses, checks that GPS is
	 * on, then loads the web map and sets the title.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void generateWebMapView(double latitude, double longitude, String title) {

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// These three fields are stored for onResume; updates start only on a later resume, not
		// here.
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		provider = LocationManager.GPS_PROVIDER;

		loclistener = new LocationListener() {

			@Override
			public void onLocationChanged(android.location.Location changedLocation) {
				lm.getLastKnownLocation(provider);
			}

			@Override
			public void onProviderDisabled(String disabledProvider) {

			}

			@Override
			public void onProviderEnabled(String enabledProvider) {

			}

			@Override
			public void onStatusChanged(String statusProvider, int status, Bundle extras) {
				lm.getLastKnownLocation(provider);
			}
		};

		// May open the location settings screen while the map loads behind it.
		initGPS();

		// A plain WebViewClient keeps page navigation inside this web view instead of opening a
		// browser.
		webView.setWebViewClient(new WebViewClient());

		// %f prints six decimal places; Locale.US keeps the separator a dot in every locale.
		String googleMapURL = String.format(Locale.US, "?q=%f,%f&t=m&z=7", latitude, longitude);
		webView.loadUrl("https://maps.google.com/maps" + googleMapURL);

		if (actionBar != null) {
			actionBar.setTitle(title);
		}

	}

	/**
	 * The directions URL is opened in the Google Maps app when it can take it; otherwise the map
	 * is shown in this screen's web view.
	 */
	public void sendToGoogleMap(double latitude, double longitude, String addressCaption){
		/*** Use Intent to call Google Maps***/
		String google_map_uri = "https://www.google.com/maps/dir//" + latitude + "," + longitude;
		Uri gmmIntentUri = Uri.parse(google_map_uri);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		// Limits the intent to the Maps app; resolveActivity returns null when that app cannot
		// handle it.
		mapIntent.setPackage("com.google.android.apps.maps");
		// Make sure that you have a Google Maps application to receive this intent
		// before you start the activity
		if (mapIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(mapIntent);
		} else {
			generateWebMapView(latitude, longitude, addressCaption);
		}
	}

	/**
	 * Geocodes an address with a blocking POST and returns the parsed reply. Because it does
	 * network I/O on the calling thread, Android throws if it is called on the main thread. An
	 * IOException leaves the buffer empty; parsing the empty text then throws JSONException, so
	 * the empty JSONObject made below is returned.
	 */
	public static JSONObject getLocationInfo(String address) {
		HttpPost httppost;
		HttpClient httpclient;
		StringBuilder stringBuilder = new StringBuilder();
		try {

			address = URLEncoder.encode(address, "UTF-8");
			String url = "http://maps.google.com/maps/api/geocode/json?address="
					+ address;

			httppost = new HttpPost(url);

			httpclient = new DefaultHttpClient();

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			Reader reader = new InputStreamReader(stream, "UTF-8");
			int b;
			// Reads one character at a time until the stream ends.
			while ((b = reader.read()) != -1) {
				stringBuilder.append((char) b);
			}
			reader.close();
			// Releases the client's connections; an exception before this line skips it.
			httpclient.getConnectionManager().shutdown();

		} catch (IOException e) {
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(stringBuilder.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 开启GPS定位
	 */
	private void initGPS() {
		LocationManager locationManager;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// When GPS is off, the user is told and the location settings screen is opened.
		if (!gpsEnabled) {
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_GPSNOTOPEN), Toast.LENGTH_LONG).show();

			Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Opens the system location settings for a result, with request code 13000.
			startActivityForResult(intent, 13000);
		}
	}

	@Override
	public void onResume() {
		// requestLocationUpdates needs the provider and listener set in generateWebMapView; the
		// 1.0f is the minimum distance in metres between updates.
		if (lm != null) {
			lm.requestLocationUpdates(provider, periodGpsUpdatesMills, 1.0f,
					loclistener);
		}
		super.onResume();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.maps_menu, menu);
		MenuItem item =  menu.findItem(R.id.action_maps);
		// The floor-map submenu is attached only when there is more than one floor map.
		if(floorMaps.size() > 1) {

			ActionProvider mActionProvider = new ActionProvider(this) {

				@Override
				public View onCreateActionView() {
					return null;
				}

				@Override
				public boolean onPerformDefaultAction() {
					return super.onPerformDefaultAction();
				}

				@Override
				public boolean hasSubMenu() {
					return true;
				}

				@Override
				public void onPrepareSubMenu(SubMenu subMenu) {
					super.onPrepareSubMenu(subMenu);
					// One submenu entry per floor map, ordered by its index
					subMenu.clear();
					for (int i = 0; i < floorMaps.size(); i++)
						subMenu.add(0, 0, i,  floorMaps.get(i).getName());
				}

			};
			MenuItemCompat.setActionProvider(item, mActionProvider);
			item.setVisible(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// Picking the parent item only opens its submenu.
		if (id == R.id.action_maps) {
			return true;
		}
		// The item order is the floor-map index; anything outside the list goes to the base class.
		id = item.getOrder();

		if(id >= 0 && id < floorMaps.size()) {
			generateView(id);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
