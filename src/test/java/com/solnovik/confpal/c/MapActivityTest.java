/*
 * Robolectric tests of how MapActivity chooses between opening a maps app at coordinates, showing
 * a floor map image and falling back to a web map. A local stub HTTP server answers the place
 * lookups and image downloads. The server is reached through the http proxy properties, which are
 * set before each test and cleared after. Most tests start the activity with an address, a
 * Location or no extra at all. They then wait for any lookup to finish and compare the data of the
 * started view intent with the expected coordinates.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.SubMenu;
import android.webkit.WebView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.solnovik.confpal.c.activity.MapActivity;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.stubs.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Locale;

public class MapActivityTest extends TestBase {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, which is read back below for the proxy setting.
        server = StubServer.start(0, new File("stubs/places.tsv"), new File("stubs/images"));
        // With http.proxyHost and http.proxyPort set, plain-HTTP connections made through java.net
        // go to the stub instead of the named host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so that later tests do not send traffic to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void installMapsApp() {
        // Registers an activity in the maps package that accepts VIEW intents for https, so the
        // activity under test finds a maps app to send directions to.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, filter);
    }

    /**
     * Starts the map screen with the extras and returns where the Maps app was sent.
     */
    private static String mapsOpenedAt(Intent intent) throws Exception {
        installMapsApp();
        final MapActivity activity = start(intent);
        // The address may need a lookup first, so the test polls until an activity has been
        // started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent maps = shadowOf(activity).getNextStartedActivity();
        // The intent must be aimed at the maps package, not at any app that can view the URL.
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        return maps.getDataString();
    }

    private static void floorMaps() {
        // Map 1 has no address and stands for the venue, map 2 has a plain address, and map 3 has
        // a lat/long address and no image.
        sql("INSERT INTO floor_map VALUES (1, 'Venue', NULL, 'venue.png'), (2, 'Hall B', 'Hall B Annex', 'hall b.png'),"
                + " (3, 'Hall C', 'lat/long:40.1,-73.2', NULL)");
    }

    @Test
    public void latLongAddressOpensMapsAtThatPoint() throws Exception {
        // A lat/long: address puts its coordinates straight into the directions URL, with no
        // lookup.
        assertEquals("https://www.google.com/maps/dir//40.5,-73.9", mapsOpenedAt(intent(MapActivity.class)
                .putExtra("com.solnovik.confpal.c.activity.address", "lat/long:40.5,-73.9")));
    }

    @Test
    public void plainAddressIsGeocoded() throws Exception {
        // A plain address is looked up through the stub, and the coordinates of the result go into
        // the URL. Upper-case letters and a non-ASCII letter both resolve.
        assertEquals("https://www.google.com/maps/dir//40.7571,-74.0022", mapsOpenedAt(intent(MapActivity.class)
                .putExtra("com.solnovik.confpal.c.activity.address", "JAVITS center")));
        assertEquals("https://www.google.com/maps/dir//47.4114,8.5523", mapsOpenedAt(intent(MapActivity.class)
                .putExtra("com.solnovik.confpal.c.activity.address", "Zürich Messe Oerlikon")));
    }

    @Test
    public void unknownAddressOpensNoMap() throws Exception {
        installMapsApp();
        MapActivity activity = start(intent(MapActivity.class)
                .putExtra("com.solnovik.confpal.c.activity.address", "Nowhere Hall"));
        // A failed lookup only writes a log under the BaseActivity tag, so the test waits for that
        // log and then expects no started activity.
        waitFor(() -> !ShadowLog.getLogsForTag("BaseActivity").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void locationOnFloorMapWithAddressGoesThroughIt() throws Exception {
        floorMaps();
        // Location 5 is on floor map 2, whose own address is looked up, so the map opens at that
        // address.
        assertEquals("https://www.google.com/maps/dir//40.7602,-73.999", mapsOpenedAt(intent(MapActivity.class)
                .putExtra("com.solnovik.confpal.c.activity.location", new Location(5, "Room 5", 2))));
    }

    @Test
    public void locationOnFloorMapWithoutAddressShowsItsImage() throws Exception {
        // Here floor map 2 has an image and no address, so the screen downloads the image instead
        // of opening a maps app.
        sql("INSERT INTO floor_map VALUES (1, 'Venue', NULL, NULL), (2, 'Hall B', NULL, 'hall b.png')");
        MapActivity activity = start(intent(MapActivity.class)
                .putExtra("com.solnovik.confpal.c.activity.location", new Location(5, "Room 5", 2)));
        final ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webViewMap));
        waitFor(() -> webView.getLastLoadDataWithBaseURL() != null);
        String html = webView.getLastLoadDataWithBaseURL().data;
        String path = html.substring(html.indexOf("file://") + 7, html.indexOf("' />"));
        assertTrue(new File(path).length() > 0);
        // The title comes from the name of the floor map.
        assertEquals("Hall B", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void noExtrasOpensTheVenue() throws Exception {
        // With no extra the screen falls back to the venue, which resolves to the same point as
        // the plain address lookup.
        assertEquals("https://www.google.com/maps/dir//40.7571,-74.0022", mapsOpenedAt(intent(MapActivity.class)));
    }

    @Test
    public void floorMapMenuListsAllAndRedrawsThePickedOne() throws Exception {
        floorMaps();
        installMapsApp();
        MapActivity activity = start(intent(MapActivity.class));
        // Takes off the maps intent sent while opening, so the check below sees only the one from
        // the menu pick.
        shadowOf(activity).getNextStartedActivity();
        MenuBuilder menu = new MenuBuilder(activity);
        // The menu is built by hand and the action_maps item is expanded to fill its submenu.
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_maps).isVisible());
        menu.performIdentifierAction(R.id.action_maps, 0);
        SubMenu subMenu = menu.findItem(R.id.action_maps).getSubMenu();
        // There is one entry per floor map row. The first entry shows the venue name instead of
        // its stored name, Venue.
        assertEquals(3, subMenu.size());
        assertEquals("Javits Center", subMenu.getItem(0).getTitle());
        assertEquals("Hall C", subMenu.getItem(2).getTitle());
        // Picking Hall C, which has a lat/long address, opens the maps app at those coordinates.
        assertTrue(activity.onOptionsItemSelected(subMenu.getItem(2)));
        assertEquals("https://www.google.com/maps/dir//40.1,-73.2", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutMapsAppTheWebViewShowsTheMap() throws Exception {
        Locale locale = Locale.getDefault();
        // German formatting writes decimal commas, so this checks that the fallback URL uses dots
        // whatever the default locale. Without installMapsApp, no maps app resolves and the web
        // view is used.
        Locale.setDefault(Locale.GERMANY);
        try {
            MapActivity activity = start(intent(MapActivity.class));
            assertEquals("https://maps.google.com/maps?q=40.757100,-74.002200&t=m&z=7",
                    shadowOf((WebView) activity.findViewById(R.id.webViewMap)).getLastLoadedUrl());
            assertEquals("Javits Center", activity.getSupportActionBar().getTitle());
        } finally {
            // Restored so that other tests keep the original locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void getLocationInfoReturnsTheAnswerOrNothing() throws Exception {
        // A lower-case query still returns the place with its stored spelling and coordinates.
        JSONObject place = MapActivity.getLocationInfo("zürich messe oerlikon").getJSONArray("results").getJSONObject(0);
        assertEquals("Zürich Messe Oerlikon", place.getString("formatted_address"));
        assertEquals(47.4114, place.getJSONObject("geometry").getJSONObject("location").getDouble("lat"), 0);
        server.stop(0);
        // With the server stopped the lookup fails, and getLocationInfo returns an empty JSON
        // object instead of throwing.
        assertEquals(0, MapActivity.getLocationInfo("Javits Center").length());
    }
}
