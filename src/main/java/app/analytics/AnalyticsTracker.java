/*
 * Reports which screen the user is on, plus custom events, to Firebase Analytics through one
 * shared tracker. getActivityName and getFragmentName first turn activities and fragments into
 * fixed key strings. trackScreen then maps each key to a screen name, and setCurrentScreen sends
 * both to Firebase. The firebaseAnalytics field stays null until attach, and every logging or
 * screen method returns without effect until then, so getInstance followed by attach must run
 * first. getFragmentName also records the search tab that trackScreen later reads, and
 * trackFragment depends on calling them in that order.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.bookmark2.BookmarkMarkerController;
import app.bookmark2.PageLoader;
import app.display.DeviceUtil;
import app.display.StringUtil;
import app.guidance.GuidanceManager;
import app.prefs.FirstGuidanceState;
import app.prefs.GuidanceKind;
import jp.telbevo.reader.shelf.ShelfSelectFragment;
import app.startup.BasePermissionActivity;
import app.startup.StartupActivity;
import app.webpage.WebPageBaseActivity;
import app.websearch.WebViewActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.main.MainActivity;
import jp.telbevo.reader.main.RestartMainActivity;
import jp.telbevo.reader.shelf.AddNewShelfFragment;
import jp.telbevo.reader.shelf.BSFragment;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.BSShelfDetailConfigActivity;
import jp.telbevo.reader.shelf.DefaultShelfFragment;
import jp.telbevo.reader.shelf.DownloadedBooksFragment;
import jp.telbevo.reader.shelf.EditHomeFragment;
import jp.telbevo.reader.shelf.FreeReadBookHistoryFragment;
import jp.telbevo.reader.shelf.GroupGridViewFragment;
import jp.telbevo.reader.shelf.GroupListViewFragment;
import jp.telbevo.reader.shelf.GroupViewFragmentBase;
import jp.telbevo.reader.shelf.HomeFragment;
import jp.telbevo.reader.shelf.KeepFragment;
import jp.telbevo.reader.shelf.RecentBookListFragment;
import jp.telbevo.reader.shelf.RecommendedBookListFragment;
import jp.telbevo.reader.shelf.SampleShelfFragment;
import jp.telbevo.reader.shelf.SearchFragment;
import jp.telbevo.reader.shelf.ShelfEditFragment;
import jp.telbevo.reader.shelf.ShelfSubMenuFragment;
import jp.telbevo.reader.shelf.UnpurchasedSequelFragment;
import jp.telbevo.reader.shelf.UserShelfFragment;
import jp.telbevo.reader.shelf.bookmark.BookmarkShelfFragment;
import jp.telbevo.reader.ui.features.license.LicenseActivity;
import jp.telbevo.reader.ui.features.onboarding.FirstGuidanceComposeActivity;
import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity;
import jp.telbevo.reader.viewer.ViewerProcessActivity;
import jp.co.welvimex.android.epubviewer.FxlEpubViewerActivity;
import jp.co.welvimex.android.epubviewer.OmfEpubViewerActivity;
import jp.co.welrirel.android.xmdfBook.ViewerActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class AnalyticsTracker {
	/**
	 * Created lazily by getInstance and shared by every caller afterwards.
	 */
	public static AnalyticsTracker instance;

	/**
	 * Null until attach runs; each method that logs an event or sets a screen or user value checks
	 * it and silently does nothing while it is null.
	 */
	public FirebaseAnalytics firebaseAnalytics;

	/**
	 * Updated only by setCurrentScreen. trackActivity re-reports this last name for any activity
	 * that getActivityName does not recognize.
	 */
	public String currentScreen;

	/**
	 * Written by getFragmentName when it is given a SearchFragment, and read by trackScreen to
	 * pick between "bookshelf_storesearch" and "bookshelf_search".
	 */
	public SearchFragment.ACTIVE_SEARCH_TAB activeSearchTab;

	/**
	 * One-shot flag checked by trackFragment. When it is true, the screen is still set, but the
	 * view_bookshelf event is skipped and the flag is reset to false.
	 */
	public boolean skipScreenTracking;

	/**
	 * The instanceof checks run in order and the first match wins, so an activity matching several
	 * types gets the earliest name. Some keys differ from the class name, for example
	 * StartupActivity gives "MainProcessActivity" and WebViewActivity gives "LoginWebActivity".
	 * These exact strings are what trackScreen matches on. Any other activity, or null, gives
	 * null.
	 */
	public static String getActivityName(Activity activity) {
		return activity instanceof BSFragmentActivity ? "BSFragmentActivity" : activity instanceof FxlEpubViewerActivity ? "FxlEpubViewerActivity" : activity instanceof OmfEpubViewerActivity ? "OmfEpubViewerActivity" : activity instanceof ViewerActivity ? "ViewerActivity" : activity instanceof ViewerBaseActivity ? "ViewerBaseActivity" : activity instanceof WebPageBaseActivity ? "WebPageViewActivity" : activity instanceof BSShelfDetailConfigActivity ? "BSShelfDetailConfigActivity" : activity instanceof ViewerDetailConfigComposeActivity ? "ViewerDetailConfigActivity" : activity instanceof PageLoader ? "ViewerBookmarkActivity" : activity instanceof WebViewActivity ? "LoginWebActivity" : activity instanceof LicenseActivity ? "LicenseActivity" : activity instanceof StartupActivity ? "MainProcessActivity" : activity instanceof BasePermissionActivity ? "SplashActivity" : activity instanceof MainActivity ? "MainActivity" : activity instanceof ViewerProcessActivity ? "ViewerProcessActivity" : activity instanceof RestartMainActivity ? "RestartMainActivity" : activity instanceof FirstGuidanceComposeActivity ? "FirstGuidanceActivity" : null;
	}

	/**
	 * Binds the tracker to FirebaseAnalytics on its first call; the tracker logs nothing before.
	 */
	public final void attach(Context context) {
		// Later calls keep the instance from the first call, so only the first context reaches
		// FirebaseAnalytics.getInstance.
		if (this.firebaseAnalytics == null) {
			this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		}
	}

	/**
	 * Every field except activeSearchTab starts at its Java default. The tab starts as
	 * SEARCH_STORE, so a search screen counts as the store search until a SearchFragment is seen.
	 */
	public static AnalyticsTracker getInstance() {
		if (instance == null) {
			AnalyticsTracker analyticsTracker = new AnalyticsTracker();
			analyticsTracker.firebaseAnalytics = null;
			analyticsTracker.currentScreen = null;
			analyticsTracker.activeSearchTab = SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_STORE;
			analyticsTracker.skipScreenTracking = false;
			instance = analyticsTracker;
		}
		return instance;
	}

	/**
	 * Returns the key string that trackScreen expects; several keys differ from the class name,
	 * such as HomeFragment giving "OblaVelFragment". An unmatched fragment gives "unknown", which
	 * trackScreen falls through to "no_screen".
	 */
	public final String getFragmentName(Fragment fragment) {
		if (fragment instanceof HomeFragment) {
			return "OblaVelFragment";
		}
		if (fragment instanceof UserShelfFragment) {
			return "UserShelfFragment";
		}
		if (fragment instanceof DefaultShelfFragment) {
			return "DefaultShelfFragment";
		}
		if (fragment instanceof GroupGridViewFragment) {
			return "GroupGridViewFragment";
		}
		if (fragment instanceof GroupListViewFragment) {
			return "GroupListViewFragment";
		}
		if (fragment instanceof SampleShelfFragment) {
			return "SampleShelfFragment";
		}
		if (fragment instanceof SearchFragment) {
			// Side effect: the tab must be stored before trackScreen reads activeSearchTab for
			// this same fragment.
			this.activeSearchTab = ((SearchFragment) fragment).getActiveTab();
			return "SearchFragment";
		}
		if (fragment instanceof KeepFragment) {
			return "KeepFragment";
		}
		if (fragment instanceof AddNewShelfFragment) {
			return "AddNewShelfFragment";
		}
		if (fragment instanceof ShelfSelectFragment) {
			return "ShelfSelectFragment";
		}
		if (fragment instanceof ShelfEditFragment) {
			return "ElroVexFragment";
		}
		if (fragment instanceof BookmarkShelfFragment) {
			return "DalvoTorFragment";
		}
		if (fragment instanceof RecommendedBookListFragment) {
			return "RecommendedBookListFragment";
		}
		if (fragment instanceof FreeReadBookHistoryFragment) {
			return "FreeReadBookHistoryFragment";
		}
		if (fragment instanceof EditHomeFragment) {
			return "EditHomeFragment";
		}
		if (fragment instanceof RecentBookListFragment) {
			return "RecentBookListFragment";
		}
		if (fragment instanceof BookmarkMarkerController) {
			return "ViewerBookmarkFragment";
		}
		if (fragment instanceof ShelfSubMenuFragment) {
			return "ShelfSubMenuFragment";
		}
		if (fragment instanceof DownloadedBooksFragment) {
			return "FenbeVikFragment";
		}
		if (fragment instanceof UnpurchasedSequelFragment) {
			return "SolraFenFragment";
		}
		return "unknown";
	}

	public final void logEvent(String eventName) {
		if (this.firebaseAnalytics == null) {
			return;
		}
		this.firebaseAnalytics.logEvent(eventName, null);
	}

	/**
	 * The bundle is handed to Firebase as is, and a null bundle logs the event with no parameters.
	 */
	public final void logEvent(String eventName, Bundle bundle) {
		if (this.firebaseAnalytics == null) {
			return;
		}
		this.firebaseAnalytics.logEvent(eventName, bundle);
	}

	/**
	 * Parses jsonParams with DeviceUtil.parseJsonText and copies every value into the bundle as
	 * its toString form. Any exception is caught and the event is then not logged; one example is
	 * a view_search_results payload with no search_term key, where map.get returns null.
	 */
	public final void logEventJson(String eventName, String jsonParams) {
		if (this.firebaseAnalytics != null) {
			try {
				Bundle bundle = new Bundle();
				if (!StringUtil.isEmpty(jsonParams)) {
					HashMap map = DeviceUtil.parseJsonText(jsonParams, null);
					// Only view_search_results is filtered. With {"search_term":""} the method
					// returns without logging. With {"search_term":"cat","n":3} the bundle holds
					// search_term="cat" and n="3".
					if (!"view_search_results".equals(eventName) || !StringUtil.isEmpty(map.get("search_term").toString())) {
						for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
							bundle.putString((String) entry.getKey(), entry.getValue().toString());
						}
					} else {
						return;
					}
				}
				FirebaseAnalytics analytics = this.firebaseAnalytics;
				// An empty bundle, from empty JSON text or an empty object, becomes null, so the
				// event is logged the same way as logEvent(eventName).
				if (bundle.size() == 0) {
					bundle = null;
				}
				analytics.logEvent(eventName, bundle);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Recognized web page activities report their own analyticsEvent as the screen name, and other
	 * recognized activities go through trackScreen's key mapping.
	 */
	public final void trackActivity(Activity activity) {
		if (this.firebaseAnalytics != null) {
			String activityName = getActivityName(activity);
			if (activityName != null) {
				if (activity instanceof WebPageBaseActivity) {
					trackScreenName(activity, ((WebPageBaseActivity) activity).analyticsEvent);
				} else {
					trackScreen(activity, activityName);
				}
			} else {
				// For an unrecognized activity the previous screen name is sent again, and
				// getActivityName's null is passed as the screen class.
				trackScreenName(activity, this.currentScreen);
				if (activity instanceof PageLoader) {
					((PageLoader) activity).trackTabView();
				}
			}
		}
	}

	/**
	 * Does nothing when the activity is null, so currentScreen then keeps its old value.
	 */
	public final void setCurrentScreen(Activity activity, String screenName, String screenClass) {
		FirebaseAnalytics analytics = this.firebaseAnalytics;
		if (analytics != null && activity != null) {
			this.currentScreen = screenName;
			analytics.setCurrentScreen(activity, screenName, screenClass);
		}
	}

	/**
	 * Turns a key from getActivityName or getFragmentName into a screen name and passes the key
	 * itself as the screen class. For example, "GroupListViewFragment" gives "bookshelf", and any
	 * unlisted key, including "unknown" and null, gives "no_screen".
	 */
	public final void trackScreen(Activity activity, String screenClass) {
		String screenName;
		if (this.firebaseAnalytics != null) {
			if ("FxlEpubViewerActivity".equals(screenClass) || "OmfEpubViewerActivity".equals(screenClass) || "ViewerActivity".equals(screenClass) || "ViewerBaseActivity".equals(screenClass) || "ViewerDetailConfigActivity".equals(screenClass)) {
				screenName = "viewer";
			} else if ("LoginWebActivity".equals(screenClass)) {
				// The login screen is reported as "first_login" while GuidanceManager's pending
				// flag is set, and as "login" otherwise.
				screenName = GuidanceManager.getInstance().pending ? "first_login" : "login";
			} else if ("WebPageViewActivity".equals(screenClass)) {
				screenName = "store";
			} else if ("OblaVelFragment".equals(screenClass)) {
				screenName = "home";
			} else if ("UserShelfFragment".equals(screenClass) || "DefaultShelfFragment".equals(screenClass) || "GroupGridViewFragment".equals(screenClass) || "GroupListViewFragment".equals(screenClass)) {
				screenName = "bookshelf";
			} else if ("SampleShelfFragment".equals(screenClass)) {
				screenName = "bookshelf_sample";
			} else if ("SolraFenFragment".equals(screenClass)) {
				screenName = "unpurchase";
			} else if ("SearchFragment".equals(screenClass)) {
				// The result depends on the tab stored by the most recent getFragmentName call for
				// a SearchFragment.
				screenName = this.activeSearchTab == SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_STORE ? "bookshelf_storesearch" : "bookshelf_search";
			} else if ("KeepFragment".equals(screenClass)) {
				screenName = "bookshelf_storage";
			} else if ("AddNewShelfFragment".equals(screenClass)) {
				screenName = "add_bookshelf";
			} else if ("ShelfSelectFragment".equals(screenClass)) {
				screenName = "select_bookshelf";
			} else if ("ElroVexFragment".equals(screenClass)) {
				screenName = "edit_bookshelf";
			} else if ("DalvoTorFragment".equals(screenClass)) {
				screenName = "bookshelf_bookmark";
			} else if ("BSShelfDetailConfigActivity".equals(screenClass)) {
				screenName = "setting";
			} else if ("SplashActivity".equals(screenClass)) {
				screenName = "splash";
			} else if ("FreeReadBookHistoryFragment".equals(screenClass)) {
				screenName = "free_history";
			} else if ("ViewerBookmarkActivity".equals(screenClass) || "ViewerBookmarkFragment".equals(screenClass)) {
				screenName = "viewer_bookmark";
			} else if ("RecentBookListFragment".equals(screenClass)) {
				screenName = "latest_history";
			} else if ("RecommendedBookListFragment".equals(screenClass)) {
				screenName = "recommendlist";
			} else if ("EditHomeFragment".equals(screenClass)) {
				screenName = "edit_home";
			} else if ("FirstGuidanceActivity".equals(screenClass)) {
				screenName = "welcome";
			} else if ("LicenseActivity".equals(screenClass)) {
				screenName = "license";
			} else if ("MainProcessActivity".equals(screenClass)) {
				// A stored GUIDANCE state of 1001 or more gives "no_screen", and a lower value
				// gives "welcome".
				screenName = FirstGuidanceState.getInstance().loadGuidanceState(GuidanceKind.GUIDANCE) >= 1001 ? "no_screen" : "welcome";
			} else if ("ShelfSubMenuFragment".equals(screenClass)) {
				screenName = "submenu";
			} else {
				screenName = "FenbeVikFragment".equals(screenClass) ? "download_list" : "no_screen";
			}
			setCurrentScreen(activity, screenName, screenClass);
		}
	}

	/**
	 * Skips the key mapping: the caller supplies the screen name, and only the class comes from
	 * getActivityName.
	 */
	public final void trackScreenName(Activity activity, String screenName) {
		if (this.firebaseAnalytics == null) {
			return;
		}
		setCurrentScreen(activity, screenName, getActivityName(activity));
	}

	/**
	 * Sets the screen first, then logs view_bookshelf with type "user" or "default" when the
	 * fragment is a user or default shelf. Any exception while choosing or logging the event is
	 * swallowed, and the screen stays set.
	 */
	public final void trackFragment(BSFragmentActivity activity, BSFragment fragment) {
		if (this.firebaseAnalytics != null) {
			trackScreen(activity, getFragmentName(fragment));
			if (this.skipScreenTracking) {
				this.skipScreenTracking = false;
				return;
			}
			try {
				// A group view is swapped for the activity's current pager fragment, so the screen
				// key names the group fragment while the event type follows the shelf page on
				// display.
				if (fragment instanceof GroupViewFragmentBase) {
					fragment = activity.getCurPagerFragment();
				}
				if (fragment instanceof UserShelfFragment) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "user");
					logEvent("view_bookshelf", bundle);
				} else if (fragment instanceof DefaultShelfFragment) {
					Bundle bundle2 = new Bundle();
					bundle2.putString("type", "default");
					logEvent("view_bookshelf", bundle2);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * When StringUtil.isEmpty reports the id empty, the string "0" is sent instead.
	 */
	public final void setUserId(String userId) {
		if (this.firebaseAnalytics == null) {
			return;
		}
		if (StringUtil.isEmpty(userId)) {
			userId = "0";
		}
		this.firebaseAnalytics.setUserId(userId);
	}

	public final void setUserProperty(String name, String value) {
		if (this.firebaseAnalytics == null) {
			return;
		}
		this.firebaseAnalytics.setUserProperty(name, value);
	}
}
