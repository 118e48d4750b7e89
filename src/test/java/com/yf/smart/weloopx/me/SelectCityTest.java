/*
 * Exercises SelectCityActivity's city list, pinyin search, section bar, recent cities and
 * relocation against the city data shipped with the app, with auto-location turned off before each
 * test and LocationClient's preset city cleared after. A pick is checked end to end: the activity
 * finishes with result code 1000, CityManager stores the city, and WeatherManager records whether
 * it was chosen from the list or located.
 */
package com.yf.smart.weloopx.me;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.yf.lib.ui.views.stickylistheaders.SectionBar;
import com.yf.lib.ui.views.stickylistheaders.StickyListHeadersListView;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.CityManager;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.core.model.storage.db.dao.ChinaCityDao;
import com.yf.smart.weloopx.module.base.address.SelectCityActivity;
import com.yf.smart.weloopx.module.device.module.setting.weather.CityWeatherPresenter;
import com.yf.smart.weloopx.module.weather.WeatherManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {

    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();

    @Before
    public void setUp() throws Exception {
        // Starts every test with auto-location off; the relocation button toggles it, so the last
        // test's first click turns it on and its second turns it off.
        new CityWeatherPresenter().setAutoLocation(false);
    }

    @After
    public void tearDown() {
        // LocationClient.setCity is static, so clearing it keeps a located city from reaching
        // other tests.
        LocationClient.setCity(null);
    }

    private SelectCityActivity open() throws InterruptedException {
        // Waits up to 5000 ms for the adapter to hold rows, because the list may still be empty
        // when setup returns.
        SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        StickyListHeadersListView list = activity.findViewById(R.id.lvCity);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
        return activity;
    }

    /**
     * Reads each row's city name in adapter order; header views are not adapter rows, so a list
     * position is this index plus the header count.
     */
    private static List<String> names(StickyListHeadersListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ChinaCityEntity) list.getAdapter().getItem(i)).getCity());
        }
        return names;
    }

    @Test
    public void cityListComesFromTheShippedFileWithSectionsAndAPickIsSavedAndReturned() throws Exception {
        SelectCityActivity activity = open();
        StickyListHeadersListView list = activity.findViewById(R.id.lvCity);
        // The shipped file holds 70 cities, and the list is ordered so that 澳门 comes first.
        assertEquals(70, new ChinaCityDao(app()).getAllCities().size());
        List<String> names = names(list);
        assertEquals("澳门", names.get(0));
        // selectSection returns a list position, which counts header views, so the first B city's
        // adapter index is shifted by the header count.
        int firstB = ((SectionBar) activity.findViewById(R.id.sbCity)).selectSection("B");
        assertEquals(names.indexOf("保定") + list.getHeaderViewsCount(), firstB);

        int wulumuqi = names.indexOf("乌鲁木齐");
        // performItemClick takes a position on the wrapped list, so the header count is added to
        // the adapter index here as well.
        list.getWrappedList().performItemClick(null, wulumuqi + list.getHeaderViewsCount(), 0);
        assertTrue(activity.isFinishing());
        // Result code 1000 with isChoiceCity true marks a city picked from the list.
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isChoiceCity", false));
        assertEquals("乌鲁木齐", CityManager.getInstance().getCurrentCity());
        assertEquals(WeatherManager.CityType.CHOICE, WeatherManager.getInstance().getCityInfo().getCityType());
    }

    @Test
    public void recentCitiesKeepThreeAndSubmitTheFullName() throws Exception {
        CityWeatherPresenter presenter = new CityWeatherPresenter();
        for (String city : new String[]{"北京", "上海", "广州", "乌鲁木齐"}) {
            presenter.addHistoryCity(city);
        }
        assertEquals("乌鲁木齐,广州,上海", presenter.getHistoryCities());
        SelectCityActivity activity = open();
        TextView first = activity.findViewById(R.id.btn_city1);
        // The button shows the first three characters and an ellipsis, while a click stores the
        // full four-character name.
        assertEquals("乌鲁木...", first.getText().toString());
        first.performClick();
        assertEquals("乌鲁木齐", CityManager.getInstance().getCurrentCity());
    }

    @Test
    public void searchFiltersByPinyinAndTheSectionBarPointsAtTheRightRow() throws Exception {
        SelectCityActivity activity = open();
        StickyListHeadersListView list = activity.findViewById(R.id.lvCity);
        ((EditText) activity.findViewById(R.id.etSearch)).setText("sh");
        assertTrue(waitFor(() -> list.getAdapter().getCount() < 20, 2000));
        List<String> names = names(list);
        assertTrue(names.contains("上海") && names.contains("深圳") && names.contains("石家庄"));
        // Filtered results have no header views, so section S maps straight to position 0.
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(0, ((SectionBar) activity.findViewById(R.id.sbCity)).selectSection("S"));

        ((EditText) activity.findViewById(R.id.etSearch)).setText("zzz");
        // A query with no match leaves the earlier rows in place instead of emptying the list.
        assertEquals(names, names(list));
    }

    @Test
    public void autoLocationShowsTheLocatedCityAndPicksItAsGps() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LocationClient.setCity("深圳市");

        SelectCityActivity activity = open();
        activity.findViewById(R.id.btnRelocation).performClick();
        // The relocation click switches the weather city type to GPS at once, before the located
        // name has appeared.
        assertEquals(WeatherManager.CityType.GPS, WeatherManager.getInstance().getCityInfo().getCityType());
        TextView current = activity.findViewById(R.id.tvCurCity);
        String located = app().getString(R.string.auto_location) + "深圳";
        assertTrue(waitFor(() -> {
            // Each poll advances the main looper by 100 ms so posted location work runs; the label
            // must end up as the auto_location text followed by the short name.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return located.equals(current.getText().toString());
        }, 5000));
        current.performClick();
        // Clicking the located city returns result 1000 and sets it as both the current and the
        // location city.
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertEquals("深圳", CityManager.getInstance().getCurrentCity());
        assertEquals("深圳", CityManager.getInstance().getLocationCity());

        // Reopening and pressing relocation again turns location off: the type goes back to CHOICE
        // and the label shows the closed text.
        activity = open();
        activity.findViewById(R.id.btnRelocation).performClick();
        assertEquals(WeatherManager.CityType.CHOICE, WeatherManager.getInstance().getCityInfo().getCityType());
        assertEquals(app().getString(R.string.auto_location_closed),
                ((TextView) activity.findViewById(R.id.tvCurCity)).getText().toString());
    }
}
