/*
 * Collects string-related int ids in one holder: a block of fixed literals named by letter,
 * followed by fields that copy same-named ids from the imported R class. The literal fields are
 * compile-time constants, so code that uses them keeps the old value until it is recompiled, and
 * they stay unchanged if R is regenerated. The R-based fields instead take whatever value the
 * resource build assigns. The class has no methods and no state beyond these constants.
 */
package app.ids;

import com.meldetro.dizinav.app.R;

/**
 * Declared final; every member is a static int read through the class name.
 */
public final class StringIds {
    /**
     * Each uppercase letter from A to Z has a plain field and an Alt field. Both columns rise from
     * A to Z, and every Alt value is above every plain value: resIdZ is 2131821088, while
     * resIdAAlt is 2131821245.
     */
    public static final int resIdA = 2131820772;

    public static final int resIdAAlt = 2131821245;

    public static final int resIdB = 2131820773;

    public static final int resIdBAlt = 2131821246;

    public static final int resIdC = 2131820774;

    public static final int resIdCAlt = 2131821247;

    public static final int resIdD = 2131820778;

    public static final int resIdDAlt = 2131821250;

    public static final int resIdE = 2131820780;

    public static final int resIdEAlt = 2131821253;

    public static final int resIdF = 2131820781;

    public static final int resIdFAlt = 2131821258;

    public static final int resIdG = 2131820784;

    public static final int resIdGAlt = 2131821272;

    public static final int resIdH = 2131820785;

    public static final int resIdHAlt = 2131821290;

    public static final int resIdI = 2131820786;

    public static final int resIdIAlt = 2131821292;

    public static final int resIdJ = 2131820787;

    public static final int resIdJAlt = 2131821295;

    public static final int resIdK = 2131820788;

    public static final int resIdKAlt = 2131821296;

    public static final int resIdL = 2131820789;

    public static final int resIdLAlt = 2131821299;

    public static final int resIdM = 2131820790;

    public static final int resIdMAlt = 2131821309;

    /**
     * The plain values are not contiguous: resIdM is 2131820790 and resIdN jumps to 2131820853, so
     * no field's value can be worked out from its neighbour.
     */
    public static final int resIdN = 2131820853;

    public static final int resIdNAlt = 2131821310;

    public static final int resIdO = 2131820980;

    public static final int resIdOAlt = 2131821316;

    public static final int resIdP = 2131820981;

    public static final int resIdPAlt = 2131821324;

    public static final int resIdQ = 2131820982;

    public static final int resIdQAlt = 2131821325;

    public static final int resIdR = 2131821071;

    public static final int resIdRAlt = 2131821326;

    public static final int resIdS = 2131821076;

    public static final int resIdSAlt = 2131821329;

    public static final int resIdT = 2131821077;

    public static final int resIdTAlt = 2131821330;

    public static final int resIdU = 2131821078;

    public static final int resIdUAlt = 2131821331;

    public static final int resIdV = 2131821079;

    public static final int resIdVAlt = 2131821332;

    public static final int resIdW = 2131821081;

    public static final int resIdWAlt = 2131821333;

    public static final int resIdX = 2131821085;

    public static final int resIdXAlt = 2131821334;

    public static final int resIdY = 2131821087;

    public static final int resIdYAlt = 2131821336;

    public static final int resIdZ = 2131821088;

    public static final int resIdZAlt = 2131821337;

    /**
     * Lowercase letters repeat the plain and Alt pattern and sit below the uppercase block in each
     * column, e.g. resIdLowerZ is 2131820770 against resIdA at 2131820772, and resIdLowerZAlt is
     * 2131821243 against resIdAAlt at 2131821245.
     */
    public static final int resIdLowerA = 2131820615;

    public static final int resIdLowerAAlt = 2131821108;

    /**
     * Only a through m have a Two field. The Two values start at 2131821338, one above resIdZAlt,
     * and rise from a to m, so each is above every Alt and plain value in the class.
     */
    public static final int resIdLowerATwo = 2131821338;

    public static final int resIdLowerB = 2131820616;

    public static final int resIdLowerBAlt = 2131821109;

    public static final int resIdLowerBTwo = 2131821339;

    public static final int resIdLowerC = 2131820618;

    public static final int resIdLowerCAlt = 2131821110;

    public static final int resIdLowerCTwo = 2131821340;

    public static final int resIdLowerD = 2131820620;

    public static final int resIdLowerDAlt = 2131821132;

    public static final int resIdLowerDTwo = 2131821341;

    public static final int resIdLowerE = 2131820627;

    public static final int resIdLowerEAlt = 2131821137;

    public static final int resIdLowerETwo = 2131821342;

    public static final int resIdLowerF = 2131820632;

    public static final int resIdLowerFAlt = 2131821178;

    public static final int resIdLowerFTwo = 2131821343;

    public static final int resIdLowerG = 2131820633;

    public static final int resIdLowerGAlt = 2131821182;

    public static final int resIdLowerGTwo = 2131821344;

    public static final int resIdLowerH = 2131820634;

    public static final int resIdLowerHAlt = 2131821184;

    public static final int resIdLowerHTwo = 2131821345;

    public static final int resIdLowerI = 2131820636;

    public static final int resIdLowerIAlt = 2131821186;

    public static final int resIdLowerITwo = 2131821355;

    public static final int resIdLowerJ = 2131820639;

    public static final int resIdLowerJAlt = 2131821187;

    public static final int resIdLowerJTwo = 2131821365;

    public static final int resIdLowerK = 2131820640;

    public static final int resIdLowerKAlt = 2131821188;

    public static final int resIdLowerKTwo = 2131821379;

    public static final int resIdLowerL = 2131820643;

    public static final int resIdLowerLAlt = 2131821189;

    public static final int resIdLowerLTwo = 2131821383;

    public static final int resIdLowerM = 2131820644;

    public static final int resIdLowerMAlt = 2131821191;

    public static final int resIdLowerMTwo = 2131821384;

    public static final int resIdLowerN = 2131820645;

    public static final int resIdLowerNAlt = 2131821192;

    /**
     * From n to z the lowercase letters have only plain and Alt fields, with no Two field.
     */
    public static final int resIdLowerO = 2131820654;

    public static final int resIdLowerOAlt = 2131821194;

    public static final int resIdLowerP = 2131820694;

    public static final int resIdLowerPAlt = 2131821195;

    public static final int resIdLowerQ = 2131820695;

    public static final int resIdLowerQAlt = 2131821196;

    public static final int resIdLowerR = 2131820724;

    public static final int resIdLowerRAlt = 2131821227;

    public static final int resIdLowerS = 2131820752;

    public static final int resIdLowerSAlt = 2131821231;

    public static final int resIdLowerT = 2131820756;

    public static final int resIdLowerTAlt = 2131821232;

    public static final int resIdLowerU = 2131820761;

    public static final int resIdLowerUAlt = 2131821234;

    public static final int resIdLowerV = 2131820762;

    public static final int resIdLowerVAlt = 2131821235;

    public static final int resIdLowerW = 2131820764;

    public static final int resIdLowerWAlt = 2131821236;

    public static final int resIdLowerX = 2131820768;

    public static final int resIdLowerXAlt = 2131821239;

    public static final int resIdLowerY = 2131820769;

    public static final int resIdLowerYAlt = 2131821240;

    public static final int resIdLowerZ = 2131820770;

    public static final int resIdLowerZAlt = 2131821243;

    /**
     * From here on each field takes its value from the same-named entry in R.string of the
     * imported R class. Renaming or deleting that string resource stops this class from compiling.
     * Whether callers inline the value depends on how R declares the field.
     */
    public static final int bluetoothOffMessage = R.string.bluetoothOffMessage;

    public static final int buildingId = R.string.buildingId;

    public static final int confirmButton = R.string.confirmButton;

    public static final int confirmMessage = R.string.confirmMessage;

    public static final int defaultInstruction = R.string.defaultInstruction;

    public static final int downloadingMapsMessage = R.string.downloadingMapsMessage;

    public static final int downloadingMapsTitle = R.string.downloadingMapsTitle;

    /**
     * The numbered level entries run from 0 to 2 only.
     */
    public static final int elevator_level_0 = R.string.elevator_level_0;

    public static final int elevator_level_1 = R.string.elevator_level_1;

    public static final int elevator_level_2 = R.string.elevator_level_2;

    public static final int failedMapsMessage = R.string.failedMapsMessage;

    public static final int floorDiffOkButton = R.string.floorDiffOkButton;

    public static final int handicapNavPrefValue = R.string.handicapNavPrefValue;

    /**
     * The instruction fields keep the snake_case names of their R.string entries, like the other
     * R-based fields, rather than camelCase.
     */
    public static final int instruction_change_building = R.string.instruction_change_building;

    public static final int instruction_deviate_route = R.string.instruction_deviate_route;

    public static final int instruction_double_escalator = R.string.instruction_double_escalator;

    public static final int instruction_elevator = R.string.instruction_elevator;

    public static final int instruction_near_destination = R.string.instruction_near_destination;

    public static final int instruction_reach_destination = R.string.instruction_reach_destination;

    public static final int instruction_stairs = R.string.instruction_stairs;

    public static final int instruction_turn_left = R.string.instruction_turn_left;

    public static final int instruction_turn_right = R.string.instruction_turn_right;

    /**
     * The fields starting with key and those starting with pref are separate sets. Where the
     * suffix matches, as with UseAxises, UseDeadzones, UseSpecialHeadings and LocationsPerSecond,
     * they still read two differently named R.string entries.
     */
    public static final int keyHeadingDirectionThreshold = R.string.keyHeadingDirectionThreshold;

    public static final int keyHeadingsPerSecond = R.string.keyHeadingsPerSecond;

    public static final int keyLanguage = R.string.keyLanguage;

    public static final int keyLocationsPerSecond = R.string.keyLocationsPerSecond;

    public static final int keyMapMaxZoomLevel = R.string.keyMapMaxZoomLevel;

    public static final int keyNavigationType = R.string.keyNavigationType;

    public static final int keyNotifyDeadzone = R.string.keyNotifyDeadzone;

    public static final int keyNotifyGeofence = R.string.keyNotifyGeofence;

    public static final int keySenionlabUseStaging = R.string.keySenionlabUseStaging;

    public static final int keyShowNotifications = R.string.keyShowNotifications;

    public static final int keyUseAxises = R.string.keyUseAxises;

    public static final int keyUseDeadzones = R.string.keyUseDeadzones;

    public static final int keyUseSpecialHeadings = R.string.keyUseSpecialHeadings;

    public static final int languageChangedMessage = R.string.languageChangedMessage;

    public static final int navModeDialogTitle = R.string.navModeDialogTitle;

    public static final int navModePrefKey = R.string.navModePrefKey;

    public static final int navModeSavedMessage = R.string.navModeSavedMessage;

    /**
     * The three navTypeAlways fields and the handicapNavPrefValue and regularNavPrefValue fields
     * each read their own R.string entry; none is derived from another.
     */
    public static final int navTypeAlwaysAsk = R.string.navTypeAlwaysAsk;

    public static final int navTypeAlwaysHandicap = R.string.navTypeAlwaysHandicap;

    public static final int navTypeAlwaysRegular = R.string.navTypeAlwaysRegular;

    public static final int noInternetConnection = R.string.noInternetConnection;

    public static final int noTargetFloorText = R.string.noTargetFloorText;

    /**
     * The R-based fields follow ASCII name order, with uppercase before underscore before
     * lowercase. That is why no_instruction_text sits between noTargetFloorText and
     * notificationText.
     */
    public static final int no_instruction_text = R.string.no_instruction_text;

    public static final int notificationText = R.string.notificationText;

    public static final int notificationTitle = R.string.notificationTitle;

    public static final int ok = R.string.ok;

    public static final int one_floor_keyword = R.string.one_floor_keyword;

    public static final int positiveButtonText = R.string.positiveButtonText;

    public static final int prefHeadingThresholdTime = R.string.prefHeadingThresholdTime;

    public static final int prefLocationsPerSecond = R.string.prefLocationsPerSecond;

    public static final int prefSenionlabUseStaging = R.string.prefSenionlabUseStaging;

    public static final int prefUseAxises = R.string.prefUseAxises;

    public static final int prefUseDeadzones = R.string.prefUseDeadzones;

    public static final int prefUseSpecialHeadings = R.string.prefUseSpecialHeadings;

    public static final int ratingCancelButton = R.string.ratingCancelButton;

    public static final int ratingOkButton = R.string.ratingOkButton;

    public static final int ratingSentMessage = R.string.ratingSentMessage;

    public static final int regularNavPrefValue = R.string.regularNavPrefValue;

    public static final int stairs_down_keyword = R.string.stairs_down_keyword;

    public static final int stairs_up_keyword = R.string.stairs_up_keyword;

    public static final int streetNamePrefix = R.string.streetNamePrefix;

    public static final int two_floors_keyword = R.string.two_floors_keyword;

    public static final int wifiDisabledMessage = R.string.wifiDisabledMessage;
}
