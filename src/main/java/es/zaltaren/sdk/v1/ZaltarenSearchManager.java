package es.zaltaren.sdk.v1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A class able to find point of interests (POIs).
 */
@Deprecated
public class ZaltarenSearchManager {


    /**
     * Enumeration of the possible filter modes.
     */
    @Deprecated
    public enum FilterMode {
        OR,
        AND
    }

    /** The filter mode if none is specified. */
    public static final FilterMode    DEFAULT_FILTER_MODE = FilterMode.OR;



    /**
     * A filter that matches a regular expression against custom field keys, values or both.
     */
    @Deprecated
    public static class KeyValueFilter {

        public Pattern pattern;
        public FilterBy filterBy;

        @Deprecated
        public enum FilterBy {
            BOTH,
            KEY,
            VALUE
        }

        public KeyValueFilter(FilterBy filterBy, String regex)
                throws PatternSyntaxException
        {
            this.filterBy  = filterBy;
            // An invalid regex fails here with PatternSyntaxException, not later during filtering.
            this.pattern   = Pattern.compile(regex);
        }

    }


    /**
     * Filters the list of point of interests (POIs) according to the information conveyed by the
     * keyValueFilters.
     *
     * @param pois a list of points of interests that will be filtered.
     * @param keyValueFilters the fields of the POIs to filter by.
     * @param filterMode the filter mode to apply (AND or OR).
     * @return a new list with the filtered elements or an empty list, but not null.
     * @throws NullPointerException if any of the arguments are null.
     */
    public static <T extends ZaltarenPOI> List<T> filterCustomFieldsOfPOIs(
            final List<T> pois,
            final List<KeyValueFilter> keyValueFilters,
            final FilterMode filterMode)
    {
        Objects.requireNonNull(pois, "pois must not be null");
        Objects.requireNonNull(keyValueFilters, "keyValueFilters must not be null");
        Objects.requireNonNull(filterMode, "filterMode must not be null");

        if (pois.isEmpty() || keyValueFilters.isEmpty()) {
            // The caller's own list comes back here, not a copy.
            return pois;
        }

        List<T> poisToFilter = new ArrayList<>(pois);
        List<T> result = new ArrayList<>();
        // In AND mode, the result starts with every POI and each filter narrows it. In OR mode,
        // matches from all filters add up into one list.
        if (filterMode == FilterMode.AND) {
            result.addAll(poisToFilter);
        }

        for (KeyValueFilter keyVal: keyValueFilters) {
            if (filterMode == FilterMode.AND) {
                poisToFilter = result;
                result = new ArrayList<>();
            }

            for (T poi : poisToFilter) {
                Map<String, String> customFields = poi.getCustomFields();

                //To avoid duplicate POIs.
                if (result.contains(poi)) {
                    continue;
                }

                List<String> objectsToTry = new ArrayList<>();
                // A null filterBy makes this switch throw NullPointerException.
                switch (keyVal.filterBy) {
                case BOTH:
                    objectsToTry.addAll(customFields.keySet());
                    objectsToTry.addAll(customFields.values());
                    break;
                case KEY:
                    objectsToTry.addAll(customFields.keySet());
                    break;
                case VALUE:
                    objectsToTry.addAll(customFields.values());
                    break;
                }

                // iterator and firstTry start as the same object, so the values are scanned only
                // once. On no match, the check below ends the loop before the update expression
                // ever runs.
                boolean firstTryMatched;
                for (Iterator<String> iterator = objectsToTry.iterator(), firstTry = iterator;
                     true;
                     firstTry = iterator = objectsToTry.iterator())
                {
                    firstTryMatched = false;
                    while (iterator.hasNext()) {
                        // matches() needs the whole key or value to match, so "caf" does not match
                        // "cafe".
                        if (keyVal.pattern.matcher(iterator.next()).matches()) {
                            firstTryMatched = true;
                            break;
                        }
                    }
                    if (firstTryMatched) {
                        result.add(poi);
                        break;
                    }
                    if (firstTry == iterator) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Filters the list of point of interests (POIs) according to the information conveyed by the
     * keyValueFilters.
     *
     * @param pois a list of points of interests that will be filtered.
     * @param keyValueFilters the fields of the POIs to filter by.
     * @return a new list with the filtered elements or an empty list, but not null.
     * @throws NullPointerException if any of the arguments are null.
     */
    public static List<ZaltarenPOI> filterCustomFieldsOfPOIs(
            final List<ZaltarenPOI> pois,
            final List<KeyValueFilter> keyValueFilters)
    {
        return filterCustomFieldsOfPOIs(pois, keyValueFilters, DEFAULT_FILTER_MODE);
    }

}
