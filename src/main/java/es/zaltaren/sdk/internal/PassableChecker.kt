/*
 * Holds GPS-related checks. One method reads passable and use_gps flags from a metadata JSON
 * string. A nested helper selects building identifiers by their use_gps custom field and joins
 * them into one string, and a shared instance of it is exposed statically.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Building
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

internal class PassableChecker {

    @JvmField
    val list: MutableList<CoordinateGeofence> = mutableListOf()

    /**
     * Returns true only when both fields read "true" after trimming, ignoring case. A missing key
     * or invalid JSON also gives false.
     */
    fun isPassable(trainerMetadata: String): Boolean {
        try {
            val jsonObject = JSONObject(trainerMetadata)
            val passableString: String = jsonObject.getString("passable").trim().lowercase(Locale.ENGLISH)
            val useGpsString: String = jsonObject.getString("use_gps").trim().lowercase(Locale.ENGLISH)
            if (passableString == "true" && useGpsString == "true") {
                return true
            }
        } catch (exception: JSONException) {
        }
        return false
    }

    class BuildingIdsHelper {

        /**
         * Buildings without a use_gps key are always kept. Buildings with the key are kept only
         * when its value is "true", so a null value drops them.
         */
        fun filterGpsBuildingIds(buildings: List<Building>): List<String> {
            val buildingIds: MutableList<String> = mutableListOf()
            buildings.forEach { building ->
                if(building.customFields.containsKey("use_gps")){
                    val strVal = building.customFields["use_gps"] as String?
                    if(strVal?.lowercase(Locale.ENGLISH)?.trim() == "true"){
                        buildingIds.add(building.identifier)
                    }
                } else{
                    buildingIds.add(building.identifier)
                }
            }
            return buildingIds
        }

        /**
         * Joins the ids with commas and no trailing separator, so ["a","b","c"] becomes "a,b,c".
         */
        fun joinBuildingIds(buildingIds: List<String>): String {
            var stringified = ""
            for ((index, id) in buildingIds.withIndex()) {
                if (index == buildingIds.lastIndex) {
                    stringified += id
                } else {
                    stringified += "$id,"
                }
            }
            return stringified
        }

    }

    companion object {
        @JvmField
        val helper = BuildingIdsHelper()
    }

}
