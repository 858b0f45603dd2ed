/*
 * Static helpers behind POI search and display. Search history lives in the private preference
 * file "historyPrefs", under a key of the same name, as a comma-joined list of at most four ids,
 * newest first. addToHistory writes it, and getHistory and filterHistory read it. Local search
 * runs the given list through three RxJava filters (name prefix, name contains but not as prefix,
 * and tag contains) and joins the three results in that order. Server searches parse the reply
 * with parsePois on an io thread and deliver it on the main thread; the rest are fixed category
 * lists and small Android utilities.
 */
package app.poi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.config.AppConfig;
import app.model.Poi;
import app.model.PoiCategory;
import app.model.SimplePoi;
import app.navigation.NetworkUtils;
import app.network.ApiClient;

import com.meldetro.souraski.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PoiUtils {

    /**
     * Trace with stored "b,a,": split gives [b, a], since trailing empty strings are dropped.
     * Adding c gives [c, b, a], which is saved as "c,b,a,". An id already in the list returns
     * early and keeps its old place instead of moving to the front.
     */
    public static void addToHistory(String id, Context context) {
        String[] appendedData = getHistory(context);
        // An empty array comes only from stored text made of commas, e.g. ","; an unset value ""
        // still splits to one empty element and carries on.
        if (appendedData.length == 0)
            return;

        LinkedList<String> append = new LinkedList<>();
        Collections.addAll(append, appendedData);
        //check for duplicity
        boolean isDuplication = append.contains(id);
        if (isDuplication)
            return;
        //check if the same as the previous
        if (append.size() > 0) {
            String latestId = append.getFirst();
            if (latestId.equals(id))
                return;
        }
        append.addFirst(id);

        // Caps the list at four by dropping the oldest entries from the tail.
        while (append.size() > 4) {
            append.removeLast();
        }

        String[] finalIds = append.toArray(new String[0]);
        StringBuilder sb = new StringBuilder();
        for (String elem : finalIds) {
            sb.append(elem).append(",");
        }

        // apply() writes to disk in the background, but getHistory in the same process sees the
        // new value at once.
        SharedPreferences.Editor editor = context.getSharedPreferences("historyPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("historyPrefs", sb.toString());
        editor.apply();
    }

    /**
     * Lowercases only the name; the query must already be lowercase, as searchByName ensures.
     */
    private static Boolean startsWithName(String query, Poi poi) {
        return poi.getName().toLowerCase().startsWith(query);
    }

    private static Boolean matchesCategory(String category, Poi poi) {

        return poi.getCategories().contains(category);
    }

    /**
     * Leaves out prefix matches, so a poi lands in at most one of the first two result lists. With
     * the query "ca", "Cafe" goes to the prefix list and "Main Cafe" comes here.
     */
    private static Boolean containsNotPrefix(String query, Poi poi) {
        String nameStart = poi.getName().toLowerCase();
        String nameTrimmed = nameStart;
        return !nameTrimmed.startsWith(query) && nameTrimmed.contains(query);
    }

    private static Observable searchResults(String query, List l) {
        return searchByName(l, query);
    }

    /**
     * Tags are trimmed and lowercased before the check, and query is expected in lower case. An
     * empty query matches no tag, as every poi is already in the startsWith list.
     */
    private static Boolean tagContains(String query, Poi poi) {
        for (String tag : poi.getTags()) {
            if (!query.isEmpty() && tag.trim().toLowerCase().contains(query)) {
                return Boolean.TRUE;
            }
        }

        return Boolean.FALSE;
    }

    /**
     * Appends in argument order and does not remove a poi that occurs in more than one list.
     */
    private static ArrayList concatLists(List one, List two, List three) {
        ArrayList finalList = new ArrayList();
        finalList.addAll(one);
        finalList.addAll(two);
        finalList.addAll(three);

        return finalList;
    }

    /**
     * This method and parsePoisFromSearch only swap argument order for parsePois; neither adds
     * handling of its own.
     */
    private static ArrayList<Poi> parsePoisFromResponse(Context context, String response) {
        return parsePois(response, context);
    }

    private static ArrayList<Poi> parsePoisFromSearch(Context context, String response) {
        return parsePois(response, context);
    }

    /**
     * i is a color resource id resolved through ContextCompat. The translucent flag is cleared and
     * the system-bar-background flag is set because the window paints the setStatusBarColor color
     * only with that combination.
     */
    public static void setStatusBarColor(Activity activity, int i) {
        Window w = activity.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(activity, i));
    }

    private static Func1<Poi, Boolean> startsWithFilter(final String query) {
        return poi -> startsWithName(query, poi);
    }

    private static Func1<Poi, Boolean> tagFilter(final String query) {
        return poi -> tagContains(query, poi);
    }

    /**
     * The ids are compared as strings, by categoryFilter, with each poi's category list, so they
     * must equal the category strings in parsed pois. Each call decodes the bitmaps again.
     */
    public static List<PoiCategory> getHospitalCategories(Context context) {
        List<PoiCategory> categories = new ArrayList<>();
        categories.add(new PoiCategory("49", context.getString(R.string.a_e), loadBitmap(context, R.drawable.ic_souraski_logo)));
        categories.add(new PoiCategory("47", context.getString(R.string.general_hospital), loadBitmap(context, R.drawable.ic_souraski_logo)));
        categories.add(new PoiCategory("51", context.getString(R.string.lis_maternity_and_women), loadBitmap(context, R.drawable.ic_lis_logo)));
        categories.add(new PoiCategory("50", context.getString(R.string.dana_dwek), loadBitmap(context, R.drawable.ic_dana_logo)));
        categories.add(new PoiCategory("48", context.getString(R.string.rehabilitation_hospital), loadBitmap(context, R.drawable.ic_souraski_logo)));

        return categories;
    }

    private static Func1<Poi, Boolean> categoryFilter(final String category) {
        return poi -> matchesCategory(category, poi);
    }

    private static Func1<Poi, Boolean> notPrefixFilter(final String query) {
        return poi -> containsNotPrefix(query, poi);
    }

    /**
     * The result follows history order, newest first, not the input order, and an id that matches
     * several pois adds each of them. Null or empty input gives null rather than an empty list, so
     * callers must check for null.
     */
    public static List<Poi> filterHistory(Context context, List<Poi> dataAfterFiltration) {
        final List<Poi> favorites;
        if (dataAfterFiltration != null && dataAfterFiltration.size() > 0) {
            favorites = new LinkedList<>();
            String[] data = getHistory(context);
            for (String favoriteId : data) {
                for (Poi poi : dataAfterFiltration) {
                    if (poi.getId().equals(favoriteId)) {
                        // setIcon is called on the caller's own poi objects, and a history bitmap
                        // is decoded for each match.
                        poi.setIcon(loadBitmap(context, R.drawable.ic_history));
                        favorites.add(poi);
                    }
                }
            }
        } else {
            favorites = null;
        }

        return favorites;
    }

    public static List<PoiCategory> getOtherCategories(Context context) {
        List<PoiCategory> categories = new ArrayList<>();
        categories.add(new PoiCategory("42", context.getString(R.string.information), loadBitmap(context, R.drawable.ic_information)));
        categories.add(new PoiCategory("5", context.getString(R.string.parking), loadBitmap(context, R.drawable.ic_parking)));
        categories.add(new PoiCategory("2", context.getString(R.string.toilets), loadBitmap(context, R.drawable.ic_toiletts)));
        categories.add(new PoiCategory("1", context.getString(R.string.gates), loadBitmap(context, R.drawable.ic_gates)));
        categories.add(new PoiCategory("52", context.getString(R.string.food_beverage), loadBitmap(context, R.drawable.ic_food)));
        categories.add(new PoiCategory("17", context.getString(R.string.misc), loadBitmap(context, R.drawable.ic_misc)));

        return categories;
    }

    /**
     * toList emits one list when the source completes, so downstream gets a single value, an empty
     * list when nothing matches.
     */
    private static Observable<List<Poi>> filterByCategory(List<Poi> pois, PoiCategory category) {
        return Observable.from(pois)
                .filter(categoryFilter(category.getId()))
                .toList();
    }

    /**
     * Filters by category first, so searchByName orders only that category's pois.
     */
    public static Observable<ArrayList<Poi>> filterByCategoryAndQuery(List<Poi> pois, PoiCategory category, String query) {
        return filterByCategory(pois, category)
                .flatMap(filtered -> searchResults(query, filtered));
    }

    /**
     * Parsing runs inside map, so it runs on the io scheduler set by subscribeOn, and results
     * arrive on the main thread. Nothing is requested until a subscriber attaches.
     */
    public static Observable<ArrayList<Poi>> searchPois(String query, Context context) {
        return ApiClient.searchPois(AppConfig.getInstance().getVenueId(), NetworkUtils.getLanguage(), query)
                .map(response -> parsePoisFromResponse(context, response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each filter gets the lowercased query, and zip joins the single list each branch emits into
     * one combined list. An empty query returns every poi in input order: every name starts with
     * "", and the other two filters match nothing.
     */
    public static Observable<ArrayList<Poi>> searchByName(List<Poi> pois, String query) {


        return Observable.zip(Observable.from(pois)
                        .filter(startsWithFilter(query.toLowerCase()))
                        .toList(),
                Observable.from(pois)
                        .filter(notPrefixFilter(query.toLowerCase()))
                        .toList(),
                Observable.from(pois)
                        .filter(tagFilter(query.toLowerCase()))
                        .toList(),
                (pois1, pois2, pois3) -> concatLists(pois1,pois2, pois3));
    }

    /**
     * Same pipeline as searchPois, with extra passed through to the request.
     */
    public static Observable<ArrayList<Poi>> searchNearby(String query, String extra, Context context) {
        return ApiClient.searchPoisWithExtra(AppConfig.getInstance().getVenueId(), NetworkUtils.getLanguage(), query, extra)
                .map(response -> parsePoisFromSearch(context, response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Trailing commas produce no empty elements, but an unset value yields one empty string, not
     * an empty array.
     */
    public static String[] getHistory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("historyPrefs", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("historyPrefs", "");
        String[] favoriteIds = restoredText.split(",");
        return favoriteIds;
    }

    /**
     * A missing or null categories or tags entry becomes an empty list, since isNull is true in
     * both cases. On any failure the pois parsed before it are kept and returned, so the result
     * may be partial but is never null.
     */
    public static ArrayList<Poi> parsePois(String data, Context context) {
        // initialize poi list
        ArrayList<Poi> poiList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                // get values from json object
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String engName = jsonObject.getString("englishName");
                String hebrewName = jsonObject.getString("hebrewName");

                String id = jsonObject.getString("id");

                List<String> categories = new ArrayList<>();
                // retrieve categories list
                if (!jsonArray.getJSONObject(i).isNull("categories")) {
                    JSONArray categoriesJSON = jsonArray.getJSONObject(i).getJSONArray("categories");

                    for (int j = 0; j < categoriesJSON.length(); j++) {
                        categories.add(categoriesJSON.getString(j));
                    }
                }

                List<String> tags = new ArrayList<>();
                // retrieve tags list
                if (!jsonArray.getJSONObject(i).isNull("tags")) {
                    JSONArray tagsJSON = jsonArray.getJSONObject(i).getJSONArray("tags");

                    for (int j = 0; j < tagsJSON.length(); j++) {
                        tags.add(tagsJSON.getString(j));
                    }
                }

                // init POI
                Poi poi = new SimplePoi(id, engName, hebrewName, null, null, null)
                        .setCategories(categories)
                        .setTags(tags);
                poiList.add(poi);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Cannot parse server response", Toast.LENGTH_SHORT).show();
        }

        return poiList;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network; a network that is
        // still connecting counts as available.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Decodes a new bitmap on each call; decodeResource returns null if the resource cannot be
     * decoded.
     */
    public static Bitmap loadBitmap(Context context, int id) {

        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    public static Spanned fromHtml(String html) {
        // From Android N the flag form is used; legacy mode keeps the layout of the one-argument
        // call used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
