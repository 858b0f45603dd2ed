/*
 * Drives the search screen, which offers category lists, a search-history card and a text box
 * whose debounced input runs POI searches shown in a SearchResultsFragment. Typed or spoken text
 * flows through an Rx pipeline into searchByText or resetSearchState. A category tap sets
 * selectedCategory, which narrows later searches. Started with the choose-source action, the
 * screen runs in start point mode: a tapped POI is fetched as a location and handed with the
 * stored destination to the map, and the screen then finishes. POIs come from the shared PoiCache.
 * When the cache is empty, a category tap starts a loader whose LoadListener callbacks here clear
 * the spinner.
 */
package com.meldetro.easydizi.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.CategoryAdapter;
import adapter.PoiAdapter;

import app.network.ApiClient;

import base.BaseActivity;

import app.config.AppConfig;

import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.content.PointOfInterest;
import com.meldetro.souraski.R;

import app.data.PoiCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import listener.CategoryClickListener;

import app.model.PoiCategory;
import app.model.Poi;
import model.PoiLocation;

import app.poi.BasePoiLoader;
import app.poi.PoiUtils;

import app.brivitor.TextChanges;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import search.SearchResultsFragment;

import app.navigation.DebugLog;
import util.EventName;
import util.EventParam;
import app.navigation.MessageToast;
import app.navigation.NetworkUtils;

public class SearchActivity extends BaseActivity implements BasePoiLoader.LoadListener {

    public static final String TAG = "SearchActivity";

    RelativeLayout searchContainer;

    EditText searchEditText;

    TextView categoryText;

    RecyclerView healthRecycler;

    RecyclerView otherRecycler;

    RecyclerView historyRecycler;

    CardView historyCard;

    ImageView cancelButton;

    ImageView voiceButton;

    ProgressBar progressBar;

    /**
     * Holds the cache's list itself, not a copy. It may be null or empty until POIs load, and it
     * is re-read from PoiCache before each text search and on a category tap that finds it empty.
     */
    private ArrayList<Poi> poiList;

    /**
     * Null means no category: text searches cover all POIs, and clearing the text removes the
     * results. It is set only once a category tap finds POIs, and back clears it.
     */
    private PoiCategory selectedCategory;

    /**
     * Read from the launching intent only in start point mode, and passed on to the map in
     * navigateToMap.
     */
    private PointOfInterest destinationPoi;

    // If in point selection mode for navigation
    private boolean startPointMode;

    private final CategoryClickListener categoryClickListener;

    public SearchActivity() {
        // Built once and shared by both category adapters, so every category tap lands in
        // onCategorySelected.
        categoryClickListener = category -> onCategorySelected(category);
    }

    @Override
    public void onSuccess() {
        // Loader callback after a POI download. Only the spinner is cleared, so the category whose
        // tap started the load is not applied until it is tapped again.
        hideLoading();
    }

    // In start point mode the clicked POI becomes the route origin, otherwise its details are shown.
    public void onPoiClicked(Poi poi) {
        // History is saved before the branch, so both modes record the POI. Null or empty ids are
        // skipped in saveToHistory.
        saveToHistory(poi.getId());
        if (getIntent() != null && AppConfig.getConfig().getChooseSourcePoiAction().equals(getIntent().getAction())) {
            openPoiById(poi.getId());
        } else {
            openPoiDetails(poi);
        }
    }

    // region Android Lifecycle Methods

    @Override
    public void onBackPressed() {
        // Resets the screen to its unfiltered state before the base back handling. In start point
        // mode the heading stays visible because it holds the start point prompt set in onCreate.
        selectedCategory = null;
        categoryText.setVisibility(startPointMode ? View.VISIBLE : View.GONE);

        if (!searchEditText.getText().toString().isEmpty()) {
            // Clearing the text also feeds the debounced pipeline, which calls resetSearchState
            // about 500 ms later. The emptiness check avoids a needless emission.
            searchEditText.setText("");
        }

        searchEditText.setHint(R.string.search);
        searchEditText.clearFocus();

        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Views are bound first because populateCategories and startSearchDebounce both use them.
        searchContainer = (RelativeLayout) findViewById(R.id.search_et_rl);
        searchEditText = (EditText) findViewById(R.id.search_et);
        categoryText = (TextView) findViewById(R.id.search_category_tv);
        healthRecycler = (RecyclerView) findViewById(R.id.health_cat_rv);
        otherRecycler = (RecyclerView) findViewById(R.id.other_cat_rv);
        historyRecycler = (RecyclerView) findViewById(R.id.history_cat_rv);
        historyCard = (CardView) findViewById(R.id.history_cv);
        cancelButton = (ImageView) findViewById(R.id.cancel_search_iv);
        voiceButton = (ImageView) findViewById(R.id.voice_search_iv);
        progressBar = (ProgressBar) findViewById(R.id.search_pb);

        ImageView backButton = (ImageView) findViewById(R.id.search_back_iv);
        PoiUtils.setStatusBarColor(this, R.color.search_status_bar);

        // May be null or empty if the POI download has not finished. onCategorySelected and
        // searchByText read the cache again later.
        poiList = PoiCache.allPois;
        populateCategories();

        startSearchDebounce();

        startPointMode = false;
        if (getIntent() != null && AppConfig.getConfig().getChooseSourcePoiAction().equals(getIntent().getAction())) {
            // The choose-source launch carries the destination POI under this extra key. It is
            // kept until navigateToMap needs it.
            destinationPoi = (PointOfInterest) getIntent().getExtras()
                    .getParcelable("extra_point_of_interest_destination");
            categoryText.setText(getString(R.string.enter_start_point));
            categoryText.setVisibility(View.VISIBLE);
            startPointMode = true;
        }

        // Lets sendClearStackBroadcast finish this screen from elsewhere. The registration is
        // paired with the unregister in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.example.guide.main.android.action.clearStack");
        registerReceiver(clearStackReceiver, intentFilter);

        searchContainer.setOnClickListener(v -> onSearchBoxClicked(v));
        backButton.setOnClickListener(v -> onBackClicked(v));
        cancelButton.setOnClickListener(v -> onClearClicked(v));
        voiceButton.setOnClickListener(v -> onVoiceClicked(v));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (clearStackReceiver != null) {
            unregisterReceiver(clearStackReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the app's service runs, pausing this screen asks it to stop through a broadcast
        // that setPackage limits to this app.
        if (NetworkUtils.isServiceRunning(this)) {
            Intent stopServiceIntent = new Intent("com.meldetro.dizinav.app.android.action.stopService");
            stopServiceIntent.setPackage(getPackageName());
            sendBroadcast(stopServiceIntent);
        }
        AppConfig.onActivityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is rebuilt on every resume, so POIs opened from here appear when the user comes
        // back.
        populateHistory();
        AppConfig.onActivityResumed();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The background hook is called only when AppConfig reports that no activity is in the
        // foreground.
        if (!AppConfig.isAppInForeground()) {
            AppConfig.getInstance().onAppBackgrounded();
        }
    }

    // endregion

    // region Click Event methods

    private void onCategorySelected(PoiCategory category) {
        AppConfig.analytics.logEvent(EventParam.CATEGORY.toString(), category.getName());

        // A missing connection is only reported. The method goes on and uses cached POIs if there
        // are any.
        if (!PoiUtils.isNetworkAvailable(this)) {
            MessageToast.makeText(SearchActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
        }

        // With poiList and the cache both empty, a load starts and the method returns without
        // selecting the category. With poiList empty but the cache filled, poiList is refreshed
        // and the selection continues.
        if ((poiList == null) || (poiList.size() == 0)) {
            ArrayList<Poi> cachedPois = PoiCache.allPois;
            if ((cachedPois == null) || (cachedPois.size() == 0)) {
                if (PoiUtils.isNetworkAvailable(this)) {
                    // The spinner is shown only when a download can start. Offline, the loader is
                    // still started but nothing spins.
                    showLoading();
                }
                AppConfig.getConfig().loadPois(this, this);
                return;
            }
            poiList = PoiCache.allPois;
        }

        selectedCategory = category;
        categoryText.setVisibility(View.VISIBLE);
        searchEditText.setHint(R.string.search_for_department);
        // In start point mode the heading keeps the start point prompt; otherwise it reads the
        // search word followed by the category name.
        String heading =
                (startPointMode ? getString(R.string.enter_start_point) :
                        getString(R.string.search) + " " + category.getName());
        categoryText.setText(heading);
        searchPoisInCategory(category);
    }

    /*Focus on EditedText*/
    private void onSearchBoxClicked(View view) {
        searchEditText.requestFocus();
        showKeyboard();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onClearClicked(View view) {
        searchEditText.setText("");
        hideKeyboard();
    }

    private void onVoiceClicked(View view) {
        startSpeechRecognition();
    }

    private void onSearchTextChanged(String textSearch) {
        // Any non-empty text searches. The empty string, as after clear or back, resets the screen
        // instead.
        if (!TextUtils.isEmpty(textSearch) && textSearch.length() >= 1) {
            searchByText(textSearch);
        } else {
            resetSearchState();
        }
    }

    private void showResults(ArrayList<Poi> list) {
        // With no visible fragment, the first result set adds a new SearchResultsFragment on the
        // back stack, and later sets update it in place. If a fragment of another type is visible,
        // the results are not shown, but the spinner is still hidden.
        Fragment fragment = findVisibleFragment();

        if (fragment == null) {
            // The top back stack entry is popped before the add, so repeated adds do not stack up
            // entries behind the results.
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SearchResultsFragment.newInstance(list), SearchResultsFragment.TAG)
                    .addToBackStack(null)
                    .commit();
        } else if (fragment instanceof SearchResultsFragment) {
            SearchResultsFragment searchFragment = (SearchResultsFragment) fragment;
            searchFragment.updateItems(list);
        }

        progressBar.setVisibility(View.INVISIBLE);
    }

    private void setCategoryAdapter(RecyclerView recycler, List<PoiCategory> list) {
        setupRecycler(recycler);
        recycler.setAdapter(new CategoryAdapter(list, categoryClickListener));
    }

    // endregion

    private void setHistoryAdapter(List<Poi> list, RecyclerView recycler) {
        setupRecycler(recycler);
        // Tapping a history row goes through onPoiClicked, so the POI is saved again and opened
        // according to the mode.
        recycler.setAdapter(new PoiAdapter(list, this::onPoiClicked, true));
    }

    private void onItemsLoaded(ArrayList items) {
        showResults(items);
        Log.d(TAG, ":got items" + items);
    }

    // region Async Stuff

    private void openPoiById(String poiId) {
        // Fetches store data for the id in the current language, parses it into a PoiLocation and
        // navigates. Errors are only printed, so a failed fetch leaves the user on this screen.
        ApiClient.fetchStoreData(poiId, NetworkUtils.getLanguage())
                .map(storeId -> toLocation(storeId))
                .subscribe(
                        location -> navigateToMap(location),
                        Throwable::printStackTrace,
                        () -> onFetchComplete()
                );
    }

    public static void sendClearStackBroadcast(Context context) {
        Intent clearStackIntent = new Intent("com.example.guide.main.android.action.clearStack");
        clearStackIntent.setPackage(context.getPackageName());
        context.sendBroadcast(clearStackIntent);
    }

    private void startSearchDebounce() {
        searchEditText.clearFocus();
        // Every text change shows the spinner at once. debounce then waits for 500 ms without
        // typing before passing anything on. For example, typing three letters quickly runs one
        // search for all three. map reads the box's current text. debounce emits on a background
        // scheduler, so observeOn moves the UI work back to the main thread.
        TextChanges.textChanges(searchEditText)
                .doOnNext(textAsString -> showProgress(textAsString))
                .debounce(500, TimeUnit.MILLISECONDS)
                .map(textAsString -> getSearchText(textAsString))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        text -> onSearchTextChanged(text),
                        e -> logError(e)
                );
    }

    private static void onFetchComplete() {
    }

    // endregion

    private void populateCategories() {
        populateHealthCategories();
        populateOtherCategories();
    }

    // region History Stuff

    private static void onHistoryLoaded() {
    }

    private void saveToHistory(String poiIdString) {
        // Null or empty ids are ignored, so a POI without an id never enters history.
        if ((poiIdString != null) && (!poiIdString.isEmpty())) {
            PoiUtils.addToHistory(poiIdString, this);
        }
    }

    // endregion

    private void searchPoisInCategory(PoiCategory category) {
        // An empty query with the category yields every POI in that category, which onItemsLoaded
        // shows through showResults.
        PoiUtils.filterByCategoryAndQuery(poiList, category, "")
                .subscribe(
                        items -> onItemsLoaded(items),
                        Throwable::printStackTrace,
                        () -> onHistoryLoaded()
                );
    }

    // region Keyboard Stuff

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    // endregion

    private Fragment findVisibleFragment() {
        // Returns the first visible fragment in the manager's list, or null if none is visible.
        // showResults and resetSearchState use this to choose between adding, updating and
        // removing.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    private void openPoiDetails(Poi poi) {
        AppConfig.analytics.logEvent("CLICK_POI");
        Intent intent = new Intent(this, POIDetailsActivity.class);
        intent.putExtra("poiIDString", poi.getId());
        startActivity(intent);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus. The resulting
            // NullPointerException is caught and logged, so hiding the keyboard with nothing
            // focused is harmless.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException npe) {
            DebugLog.error(SearchActivity.TAG, npe.getMessage());
        }
    }

    // region Search Stuff

    private void resetSearchState() {
        // Restores the idle controls: the voice button returns and the cancel button and spinner
        // hide.
        voiceButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        Fragment fragment = findVisibleFragment();
        if (fragment != null) {
            // Without a category the results fragment is removed, which shows the category lists
            // again. With one, the full category list is shown again in place of the text matches.
            if (selectedCategory == null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            } else {
                searchPoisInCategory(selectedCategory);
            }
        }
    }

    private void startSpeechRecognition() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Launching with no app able to handle speech recognition throws. The catch turns that
            // into a toast.
            speechLauncher.launch(intent);
        } catch (Exception e) {
            Log.i(TAG, "displaySpeechRecognizer: " + e.getMessage());
            Toast.makeText(this, getResources().getString(R.string.speech_recognition_is_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgress(CharSequence textAsString) {
        progressBar.setVisibility(View.VISIBLE);
    }

    private String getSearchText(CharSequence textAsString) {
        // Ignores the emitted value and reads the box's current text, so the search uses whatever
        // is there when the debounce fires.
        return searchEditText.getText().toString();
    }

    private static void logError(Throwable e) {
        DebugLog.error(SearchActivity.TAG, e.getMessage());
    }

    private void searchByText(String query) {
        // The buttons switch before the null check, so with no POI list the cancel button still
        // appears but no search runs, and the spinner the typing showed is hidden. The shared
        // cache is read again, so a list downloaded since this screen opened counts.
        voiceButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        poiList = PoiCache.allPois;
        if (poiList == null) {
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }

        try {
            Observable obs;

            // With a category, the query goes to searchNearby along with the category id. Without
            // one, searchPois covers all POIs.
            if (selectedCategory == null) {
                obs = PoiUtils.searchPois(query, this);
            } else {
                obs = PoiUtils.searchNearby(query, selectedCategory.getId(), this);
            }

            obs.subscribe(
                    (Action1<ArrayList>) list -> showResults(list),
                    (Action1<Throwable>) Throwable::printStackTrace,
                    () -> onSearchComplete()
            );

        } catch (Exception e) {
            // Only exceptions thrown while building or subscribing land here. Errors the
            // observable emits later go to printStackTrace.
            DebugLog.debug(SearchActivity.class.getSimpleName(), e.getMessage());
        }
    }

    private static void onSearchComplete() {
    }

    // endregion

    private void navigateToMap(PoiLocation location) {
        AppConfig.analytics.logEvent(EventName.NAVIGATE_REMOTE.toString());
        // Passes the destination read in onCreate and the fetched location to the map. finish then
        // closes this screen, so back from the map does not return here.
        MapActivity.launchNavigate(
                this,
                this.destinationPoi,
                location,
                true,
                PoiUtils.loadBitmap(SearchActivity.this, R.drawable.ic_souraski_logo)
        );
        finish();
    }

    private PoiLocation toLocation(String text) {
        return PoiLocation.parse(text, this);
    }

    private void populateHealthCategories() {
        setCategoryAdapter(healthRecycler, PoiUtils.getHospitalCategories(this));
    }

    private void populateOtherCategories() {
        setCategoryAdapter(otherRecycler, PoiUtils.getOtherCategories(this));
    }

    private void populateHistory() {
        // The card is hidden when no history POI is found in poiList, and also when the filter
        // returns null.
        List<Poi> historyPois = PoiUtils.filterHistory(this, poiList);
        if ((historyPois != null) && (historyPois.size() > 0)) {
            setHistoryAdapter(historyPois, historyRecycler);
            historyCard.setVisibility(View.VISIBLE);
        } else {
            historyCard.setVisibility(View.GONE);
        }
    }

    private void setupRecycler(RecyclerView recycler) {
        recycler.setHasFixedSize(true);
        // Vertical scrolling is turned off in the layout manager, so these lists never scroll by
        // themselves. setHasFixedSize tells the RecyclerView that adapter changes do not alter its
        // own size.
        recycler.setLayoutManager(new LinearLayoutManager(SearchActivity.this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    @Override
    public void onError(Throwable error) {
        // Falls back to a fixed message when the error has no text, then clears the spinner just
        // as onSuccess does.
        Log.d(TAG, TextUtils.isEmpty(error.getMessage()) ? "error while download poi list" : error.getMessage());
        hideLoading();
    }

    // region Broadcast Receiver

    final ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                            String spokenText = results.get(0);
                            searchEditText.setText(spokenText);
                        }
                    }
                }
            });

    final BroadcastReceiver clearStackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast simply closes this screen.
            finish();
        }
    };

    // endregion

}
