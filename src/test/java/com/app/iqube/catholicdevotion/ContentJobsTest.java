/*
 * Walks from the hub into the content screens the way a user does: it taps drawer and list rows,
 * then checks which activity starts and what text it shows. Texts are found by searching the
 * window's view tree for a visible TextView, and loaded screens are awaited until the backend's
 * reply has filled them. The news test covers the first load, pull-to-refresh and the end-of-list
 * page, while a separate test calls ArticleLoader directly with a newer and an older id. Bookmarks
 * are written through BookmarkPrefs, then listed, opened and deleted through the screen.
 */
package com.app.iqube.catholicdevotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.iqube.catholicdevotion.activities.EucharisticLiturgyActivity;
import com.app.iqube.catholicdevotion.activities.MainActivity;
import com.app.iqube.catholicdevotion.activities.MonthlyMessageActivity;
import com.app.iqube.catholicdevotion.activities.MorningPrayerActivity;
import com.app.iqube.catholicdevotion.activities.PrayerActivity;
import com.app.iqube.catholicdevotion.activities.ThreeOClockPrayerActivity;
import com.app.iqube.catholicdevotion.entities.Article;
import com.app.iqube.catholicdevotion.entities.DailyReading;
import com.app.iqube.catholicdevotion.entities.EveningPrayer;
import com.app.iqube.catholicdevotion.entities.MiddayPrayer;
import com.app.iqube.catholicdevotion.entities.MorningPrayer;
import com.app.iqube.catholicdevotion.entities.NightPrayer;
import com.app.iqube.catholicdevotion.entities.loader.ArticleLoader;
import com.app.iqube.catholicdevotion.entities.loader.BaseLoader;
import com.app.iqube.catholicdevotion.utils.BookmarkPrefs;
import com.app.iqube.catholicdevotion.utils.InfiniteScrollListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Static screens, monthly messages, news and bookmarks, reached from the hub. */
public class ContentJobsTest extends AppTestCase {

    /**
     * Depth-first search for a TextView with exactly this text; a hidden match returns false for
     * its branch, but the search goes on through the remaining children.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            // isShown is true only if this view and all its ancestors are visible.
            return root.isShown();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void up(AppCompatActivity activity) {
        // Sends the Home item to the activity, as the action-bar up arrow would.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    }

    @Test
    public void threeOClockPrayerAndTheOrderOfMassShowTheirTextsAndBackReturns() throws Exception {
        MainActivity main = openHub();
        // Row 3 of the devotions list is the three o'clock prayer; row 6 below is the order of
        // Mass.
        tapRow(main, R.id.listview_devotions, 3);
        ThreeOClockPrayerActivity three = next(main, ThreeOClockPrayerActivity.class);
        assertTrue(shows(three.getWindow().getDecorView(), three.getString(R.string.text_three_o_clock_prayer)));
        // Back finishes the screen and returns to the hub.
        three.onBackPressed();
        assertTrue(three.isFinishing());

        tapRow(main, R.id.listview_devotions, 6);
        EucharisticLiturgyActivity liturgy = next(main, EucharisticLiturgyActivity.class);
        assertEquals("The Order of Mass", String.valueOf(liturgy.getSupportActionBar().getTitle()));
        assertTrue(shows(liturgy.getWindow().getDecorView(), liturgy.getString(R.string.text_order_of_mass)));
        liturgy.onBackPressed();
        assertTrue(liturgy.isFinishing());
    }

    @Test
    public void eachOfTheFourPrayersShowsItsTitleAndTextAndUpReturns() throws Exception {
        MainActivity main = openHub();
        // Drawer row 5 puts the prayers list in place; that list uses the framework id
        // android.R.id.list.
        tapRow(main, R.id.left_drawer, 5);
        // Title and text string ids for list rows 0 to 3, in list order.
        int[][] prayers = {
                {R.string.title_exposition_benediction, R.string.text_exposition_benediction},
                {R.string.title_spiritual_communion, R.string.text_spiritual_communion},
                {R.string.title_act_of_spiritual_communion, R.string.text_act_of_spiritual_communion},
                {R.string.title_angelus, R.string.text_angelus}};
        for (int i = 0; i < prayers.length; i++) {
            tapRow(main, android.R.id.list, i);
            PrayerActivity prayer = next(main, PrayerActivity.class);
            View root = prayer.getWindow().getDecorView();
            assertTrue(shows(root, prayer.getString(prayers[i][0])));
            assertTrue(shows(root, prayer.getString(prayers[i][1])));
            up(prayer);
            assertTrue(prayer.isFinishing());
        }
    }

    @Test
    public void eachMonthlyMessageLoadsTheCurrentMonthUnderItsTitle() throws Exception {
        MainActivity main = openHub();
        tapRow(main, R.id.left_drawer, 3);
        // Calendar.MONTH counts from 0, so adding 1 gives the calendar month. Even months expect
        // one set of opening words and odd months the other; for example, March gives 2 + 1 = 3,
        // which picks the odd set.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        String[] expected = month % 2 == 0
                ? new String[]{"This month we prepare", "Waiting is itself", "Advent is the season"}
                : new String[]{"A new year invites", "Every day is a gift", "The Epiphany celebrates"};
        String[] titles = {"Editorial", "Reflection of the Month", "Know Your Faith"};
        for (int i = 0; i < 3; i++) {
            tapRow(main, android.R.id.list, i);
            final MonthlyMessageActivity screen = next(main, MonthlyMessageActivity.class);
            // The message container becomes visible once the loaded message is shown, so reading
            // the views earlier would find them empty.
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return screen.findViewById(R.id.layout_message_container).getVisibility() == View.VISIBLE;
                }
            });
            assertEquals(titles[i], text(screen, R.id.textview_message_title));
            assertEquals(titles[i], String.valueOf(screen.getSupportActionBar().getTitle()));
            assertTrue(text(screen, R.id.textview_message_content).startsWith(expected[i]));
        }
    }

    @Test
    public void newsListsTheArticlesNewestFirstAndPullToRefreshReloads() throws Exception {
        final MainActivity main = openHub();
        // Drawer row 2 opens the news list, which fills once the backend answers with its four
        // articles.
        tapRow(main, R.id.left_drawer, 2);
        final ListView list = (ListView) main.findViewById(R.id.listview_news_update);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 4;
            }
        });
        // Row 0 holds the newest article.
        Article first = (Article) list.getAdapter().getItem(0);
        assertEquals("Christmas Mass times", first.getTitle());
        assertEquals("2026-12-10 12:00:00", first.getDate());

        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.article_update_refresh_layout);
        // The fragment in content_frame is the refresh listener, and calling its onRefresh
        // directly skips the swipe gesture. A refresh sets a new adapter, so waiting for a
        // different adapter and a stopped spinner shows that the reload finished.
        final Object before = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).onRefresh();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != before && !refresh.isRefreshing();
            }
        });
        assertEquals(4, list.getAdapter().getCount());

        // At the end of the list the page below the last article is asked for and added; none is
        // older here, so the list stays and the loading footer goes.
        ((InfiniteScrollListener.OnScrollFinishedListener) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).onScrollFinished();
        // The loading footer is added at once, before any reply arrives.
        assertEquals(1, list.getFooterViewsCount());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getFooterViewsCount() == 0;
            }
        });
        // The backend records the path of the last request it served.
        assertEquals("api/newsarticles/0/1/10", backend.lastPath());
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void articleLoaderPagesNewerAndOlderArticlesById() throws Exception {
        // Each callback adds one page; the two loads run at the same time, so their pages may
        // arrive in either order.
        final List<List<Article>> pages = new ArrayList<>();
        BaseLoader.onLoaderResponseListener<Article> listener = new BaseLoader.onLoaderResponseListener<Article>() {
            public void onResponse(List<Article> data) {
                pages.add(data);
            }

            public void onError(String errorMessage) {
                // Any error fails the test from inside the callback.
                throw new AssertionError(errorMessage);
            }
        };
        // From ids 2 and 3 the loads are expected to return the newer pair 4, 3 and the older pair
        // 2, 1, each newest first.
        ArticleLoader.loadNewArticles(RuntimeEnvironment.getApplication(), "2", listener);
        ArticleLoader.loadMoreArticles(RuntimeEnvironment.getApplication(), "3", listener);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return pages.size() == 2;
            }
        });
        List<Long> ids = new ArrayList<>();
        for (List<Article> page : pages) for (Article a : page) ids.add(a.getId());
        // The failure message lists the ids when neither arrival order matches.
        assertTrue(ids.toString(), ids.equals(List.of(4L, 3L, 2L, 1L)) || ids.equals(List.of(2L, 1L, 4L, 3L)));
    }

    @Test
    public void bookmarksListOpensTheStoredCopyAndDeletesOnLongPress() throws Exception {
        MainActivity main = openHub();
        tapRow(main, R.id.left_drawer, 1);
        // With no bookmarks stored, the empty-list view shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_empty_list).getVisibility());

        BookmarkPrefs prefs = new BookmarkPrefs();
        MorningPrayer morning = new MorningPrayer(20261201);
        morning.setTitle("Morning Prayer, stored");
        morning.setDate("Tuesday, 1 December 2026");
        morning.setHymn("A stored hymn");
        // Bookmarks are written straight into BookmarkPrefs, one for each kind of stored reading.
        prefs.addBookmark(morning);
        prefs.addBookmark(new DailyReading(20261202, "Mass, stored"));
        prefs.addBookmark(new MiddayPrayer(20261203, "Midday, stored"));
        prefs.addBookmark(new EveningPrayer(20261204));
        prefs.addBookmark(new NightPrayer(20261205));
        // Tapping the drawer row again rebuilds the bookmarks list, so the new entries appear.
        tapRow(main, R.id.left_drawer, 1);
        ListView list = (ListView) main.findViewById(R.id.listview_bookmarks);
        assertEquals(5, list.getAdapter().getCount());

        // Row 1 is the morning prayer although it was stored first, so the rows do not follow
        // insertion order; row 0 is the Mass reading.
        tapRow(main, R.id.listview_bookmarks, 1);
        MorningPrayerActivity shown = next(main, MorningPrayerActivity.class);
        assertEquals("A stored hymn", text(shown, R.id.textview_hymn_content));
        assertEquals("Tuesday, 1 December 2026", String.valueOf(shown.getSupportActionBar().getTitle()));
        // No progress dialog means the stored copy is shown without a network load.
        assertNull(ShadowProgressDialog.getLatestDialog());

        // Long-press the Mass row and choose Delete in its context menu.
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // The context menu shows as an AlertDialog whose first item deletes the bookmark.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        assertEquals(4, list.getAdapter().getCount());
        // Deleting also removes the bookmark from storage, not just from the list.
        assertEquals(0, new BookmarkPrefs().getMasses().size());
    }
}
