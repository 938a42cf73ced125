/*
 * Holds one collection's live data as a tree. The collection has vehicles, each with GPS samples
 * and map overlays attached later, and places, each holding containers. Served state rolls up from
 * each container (collected or manually served) to a place's ServedType, and then to per-type
 * container totals for the whole collection. setContainersParentCollectionPlace must run after the
 * places are filled so containers can report their place name; until then getCollectionPlaceName
 * returns "---". Fields marked transient (watch window, markers, polylines, cached point and
 * display name) are skipped by serialization and stay null until set or computed.
 */
package ixnorex.com.module_trash_collection.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

import ixnorex.com.core_traffic_analysis.models.TAVehicleGPS;
import ixnorex.com.module_trash_collection.business.Features;

public class CollectionData {

    /**
     * SERVED when every container in a place is served, PARTIALLY when at least one is, NOT_SERVED
     * when none are.
     */
    public enum ServedType {
        SERVED,
        PARTIALLY,
        NOT_SERVED
    }

    private int CollectionId;
    private String CollectionNumber;
    private ArrayList<Vehicle> Vehicle;
    private ArrayList<Place> Places;

    /**
     * Anchored at the start: any run of digits (possibly none), then any single character (the dot
     * is unescaped), then a dash. "12.-Main" matches "12.-", and "x-Foo" matches "x-".
     */
    private static Pattern regexPatternStartNumbers = Pattern.compile("^\\d*.-");
    /**
     * Matches one dash at the very end of the string.
     */
    private static Pattern regexPatternLastDash = Pattern.compile("-$");

    /**
     * Set only through setWatchFrom/setWatchTo; null until then.
     */
    private transient DateTime watchFrom;
    private transient DateTime watchTo;

    public ArrayList<Vehicle> getVehicles() {
        return Vehicle;
    }

    public ArrayList<Place> getPlaces() {
        return Places;
    }

    /**
     * Sums ContainerCount over places whose rolled-up type equals servedType. Place A (served,
     * counts 2+1) and place B (partial, count 4) give 3 for SERVED and 4 for PARTIALLY. The served
     * containers inside B still count under PARTIALLY.
     */
    public int getContainersCount(ServedType servedType) {
        int result = 0;

        for (Place place : this.getPlaces()) {
            if (place.getServedType() == servedType) {
                result += place.getContainersCount();
            }
        }

        return result;
    }

    public int getCollectionId() {
        return CollectionId;
    }

    public void setWatchFrom(DateTime from) {
        this.watchFrom = from;
    }

    public void setWatchTo(DateTime to) {
        this.watchTo = to;
    }

    public DateTime getWatchFrom() {
        return this.watchFrom;
    }

    public DateTime getWatchTo() {
        return this.watchTo;
    }

    public String getCollectionNumber() {
        return CollectionNumber;
    }

    /**
     * Back-links every container to its place. Calling it again just reassigns the same parent.
     */
    public void setContainersParentCollectionPlace() {
        for (CollectionData.Place place : this.getPlaces()) {
            ArrayList<CollectionData.Container> containers = place.getContainers();

            for (CollectionData.Container container : containers) {
                container.setParentCollectionPlace(place);
            }
        }
    }

    public class Vehicle {
        private int ID_VEHICLE;
        private String RZ;
        private String ROM;
        private String DriverName;
        private boolean IsPrimary;
        private ArrayList<TAVehicleGPS> GPSData;

        /**
         * Null until map code assigns them through the setters.
         */
        private transient Marker navigationMarker;
        private transient Polyline polyline;


        public ArrayList<TAVehicleGPS> getGPSData() {
            return this.GPSData;
        }

        public void setVehiclePolyline(Polyline polyline) {
            this.polyline = polyline;
        }

        public Polyline getPolyline() {
            return this.polyline;
        }

        public void setNavigationMarker(Marker marker) {
            this.navigationMarker = marker;
        }

        public Marker getNavigationMarker() {
            return this.navigationMarker;
        }

        public String getRz() {
            return RZ;
        }

        public String getDriverName() {
            return DriverName;
        }

        public int getVehicleId() {
            return ID_VEHICLE;
        }

        public boolean isPrimary() {
            return IsPrimary;
        }
    }

    public class Place {

        public int ID_COLLECTION_PLACE;
        public boolean IsSomeNotOrdinary;

        public boolean HasSubstituteForward;
        public boolean HasSubstituteBackward;
        public boolean HasExtra;
        public boolean HasNoPosition;

        public int DefectCount;
        public String PlacePhotoURL;

        public boolean ShowByServed;
        public boolean HasImportSource;

        public String PlaceName;
        public String MarkerColor;
        public String MarkerHatColor;
        /**
         * GPSY is used as latitude and GPSX as longitude when the GeoPoint is built.
         */
        public double GPSX;
        public double GPSY;

        public int getPlaceId() {
            return ID_COLLECTION_PLACE;
        }

        private ArrayList<Container> Containers;

        private transient GeoPoint geoPoint;
        private transient Marker placeMarker;

        /**
         * Cache for getPlaceName; null means not yet computed, so resetting it to null forces a
         * recompute.
         */
        public transient String placeNameWithMovedNumbers = null;

        /**
         * Built once and cached, so later changes to GPSX or GPSY are not reflected in the
         * returned point.
         */
        public GeoPoint getGeoPoint() {
            if (this.geoPoint == null) {
                this.geoPoint = new GeoPoint(GPSY, GPSX);
            }

            return this.geoPoint;
        }

        /**
         * Computed from PlaceName on first call only; PlaceName must be non-null, since it goes to
         * a regex matcher.
         */
        public String getPlaceName() {
            if (this.placeNameWithMovedNumbers == null) {
                this.placeNameWithMovedNumbers = replaceFirstNumbersToTheEndInString(this.PlaceName);
            }

            return this.placeNameWithMovedNumbers;
        }

        public ArrayList<Container> getContainers() {
            return Containers;
        }

        /**
         * Keeps the first occurrence of each customer in order: ["A","B","A"] gives "A, B".
         */
        public String getCustomers() {
            ArrayList<String> customers  = new ArrayList<>();

            for (Container container : this.getContainers()) {
                String name = container.getCustomer();

                if (customers.contains(name) == false) {
                    customers.add(name);
                }
            }

            return TextUtils.join(", ", customers);
        }

        /**
         * Sums each container's ContainerCount, not the size of the list.
         */
        public int getContainersCount() {
            int containersCount = 0;

            for (Container container : this.getContainers()) {
                containersCount += container.getContainersCount();
            }

            return containersCount;
        }

        /**
         * Unlike getCustomers, duplicate descriptions are kept.
         */
        public String getDescription() {
            ArrayList<String> descriptions = new ArrayList<>();

            for (Container container : this.getContainers()) {
                String description = container.getDescription();
                descriptions.add(description);
            }

            return TextUtils.join(", ", descriptions);
        }

        /**
         * A place with no containers is SERVED, because the all-served flag starts true and no
         * container clears it.
         */
        public ServedType getServedType() {
            boolean allContainersServedInPlace = true;
            boolean isSomeContainerServedInPlace = false;

            for (Container container : this.getContainers()) {
                allContainersServedInPlace = allContainersServedInPlace && container.isServed();
                isSomeContainerServedInPlace = isSomeContainerServedInPlace || container.isServed();
            }

            if (allContainersServedInPlace == true) {
                return ServedType.SERVED;
            }

            if (isSomeContainerServedInPlace == true) {
                return ServedType.PARTIALLY;
            }

            return ServedType.NOT_SERVED;
        }

        public boolean hasExtra() {
            return HasExtra;
        }

        /**
         * True when any container reports a contract or season change, or the place has an extra
         * or a substitute.
         */
        public boolean hasChange() {
            boolean result = false;
            for (Container container : this.getContainers()) {
                if (container.isChange()) {
                    result = true;
                    break;
                }
            }

            if (this.hasExtra() == true || this.hasSubstitute() == true) {
                result = true;
            }

            return result;
        }

        public ArrayList<Integer> getTrashTypeIds() {
            ArrayList<Integer> result = new ArrayList<>();

            for (Container container : this.getContainers()) {
                result.add(container.getTrashTypeId());
            }

            return result;
        }

        /**
         * Reads only HasSubstituteBackward; HasSubstituteForward is not consulted here.
         */
        public boolean hasSubstitute() {
            return HasSubstituteBackward;
        }

        public void setPlaceMarker(Marker marker) {
            this.placeMarker = marker;
        }

        public Marker getPlaceMarker() {
            return this.placeMarker;
        }

        /**
         * Duplicates collapse through a HashSet, so the order of the joined streets is not
         * defined. Streets "X", "X", "Y" give "X, Y" or "Y, X", and an empty list gives "".
         */
        public String getContainersAddressStreet() {
            String result = "";

            if (this.getContainers().size() > 0) {
                HashSet<String> uniqueStreetValues = new HashSet<>();

                for (Container container : this.getContainers()) {
                    uniqueStreetValues.add(container.getContainerAddressStreet());
                }

                result = TextUtils.join(", ", uniqueStreetValues);
            }

            return result;
        }

        /**
         * Same distinct, unordered join as the street variant, applied to orientation numbers.
         */
        public String getContainersAddressOrientationNumber() {
            String result = "";

            if (this.getContainers().size() > 0) {
                HashSet<String> uniqueOrientationNumberValues = new HashSet<>();

                for (Container container : this.getContainers()) {
                    uniqueOrientationNumberValues.add(container.getContainerAddressOrientationNumber());
                }

                result = TextUtils.join(", ", uniqueOrientationNumberValues);
            }

            return result;
        }

        /**
         * Moves a leading number prefix to the end. "12.-Main street" matches "12.-", becomes
         * "Main street", then "Main street - 12.-", then loses the trailing dash to give "Main
         * street - 12.". Text with no match is returned unchanged.
         */
        private String replaceFirstNumbersToTheEndInString(String text) {
            String result = text;

            Matcher matcher = regexPatternStartNumbers.matcher(text);

            if (matcher.find()) {
                String numbers = matcher.group();
                result = text.replaceFirst(regexPatternStartNumbers.pattern(), "");

                result = result + " - " + numbers;
                result = result.replaceFirst(regexPatternLastDash.pattern(), "");

                result = result.trim();
            }

            return result;
        }
    }

    public class Container {
        private int ID_CONTAINER_GROUP;
        private String CustomerName;

        // Container address
        private String ContainerAddressStreet;
        private String ContainerAddressDescriptiveNumber;
        private String ContainerAddressOrientationNumber;
        private String ContainerAddressCity;

        private String ContainerPlaceDescription;
        private String ContainerVolumeInLiters;

        // Customer address
        private String CustomerAddressStreet;
        private String CustomerAddressDescriptiveNumber;
        private String CustomerAddressOrientationNumber;

        private String IdContainerOriginal;

        private String NumberOfCollectionsPerYear;
        private String PLAContractItemNote;

        private String TrashTypeName;
        private String ContainerTypeName;

        private boolean IsCollected;
        private boolean IsManualServed;

        private String CollectedDateString;

        public String MarkerInfo;
        public String MarkerColor;

        public String DivideDescription;

        /**
         * Set by setContainersParentCollectionPlace; null before that call.
         */
        private Place parentCollectionPlace;

        private int ID_TRASH_TYPE;

        //changed
        private int ContractChangedDiffDays; //změna kontraktu. Pokud je v rozmezí rozdíl z min dnů a max dnů uveden výsledek bude změna
        private int SeasonChangedDiffDays; //změna sezóny. Pokud je v rozmezí rozdíl z min dnů a max dnů
        private int ContainerCount;

        //imported
        private int ImportSourcePlace;
        private int ImportSourceGroup;
        private int ImportSourceContainer;
        private String ImportSourceText;

        public void setParentCollectionPlace(Place parent) {
            this.parentCollectionPlace = parent;
        }

        /**
         * Returns the raw PlaceName, not the reordered form from getPlaceName.
         */
        public String getCollectionPlaceName() {
            if (this.parentCollectionPlace != null) {
                return this.parentCollectionPlace.PlaceName;
            }
            return "---";
        }

        public String getNumberOfCollectionsPerYear() {
            return NumberOfCollectionsPerYear;
        }

        public String getPLAContractItemNote() {
            return this.PLAContractItemNote;
        }

        public String getCustomer() {
            return this.CustomerName;
        }

        public String getVolume() {
            return ContainerVolumeInLiters;
        }

        public String getContainerTypeName() {
            return ContainerTypeName;
        }

        public String getIdContainerOriginal() {
            return IdContainerOriginal;
        }

        public String getCustomerAddressStreet() {
            return CustomerAddressStreet;
        }

        /**
         * Joins the descriptive and orientation numbers, e.g. "1234" and "5" give "1234 / 5".
         */
        public String getCustomerZip() {
            return CustomerAddressDescriptiveNumber + " / " + CustomerAddressOrientationNumber;
        }

        /**
         * True only when ImportSourceGroup equals one of the four barcode or RFID import-source
         * constants, from GPS or from plan.
         */
        public boolean isAdded() {
            if (this.ImportSourceGroup == ImportSource.BarCodeFromGps ||
                this.ImportSourceGroup == ImportSource.BarCodeFromPlan ||
                this.ImportSourceGroup == ImportSource.RFIDFromGps ||
                this.ImportSourceGroup == ImportSource.RFIDFromPlan) {
                return true;
            } else {
                return false;
            }
        }

        public String getContainerPlaceDescription() {
            return ContainerPlaceDescription;
        }

        public String getTrashTypeName() {
            return TrashTypeName;
        }

        public boolean IsManuallyServed() {
            return this.IsManualServed;
        }

        public String getDescription() {
            return this.ContainerPlaceDescription;
        }

        public int getContainersCount() {
            return ContainerCount;
        }

        /**
         * Either flag counts as served; Place.getServedType rolls this up.
         */
        public boolean isServed() {
            return this.IsCollected || this.IsManualServed;
        }

        public String getCollectedDateString() {
            return CollectedDateString;
        }

        public void setCollectedDateString(String collectedDateString) {
            this.CollectedDateString = collectedDateString;
        }

        /**
         * A change counts when either day difference lies in [0, limit), where limit comes from
         * Features. With a limit of 7, a value of 3 gives true, 7 gives false, and -1 falls
         * through to the season check.
         */
        public boolean isChange() {
            if (this.ContractChangedDiffDays > -1 && this.ContractChangedDiffDays < Features.Companion.getContainerIsChangeDaysCount()) {
                return true;
            } else if (this.SeasonChangedDiffDays > -1 && this.SeasonChangedDiffDays < Features.Companion.getContainerIsChangeDaysCount()) {
                return true;
            }

            return false;
        }

        public int getContainerGroupId() {
            return ID_CONTAINER_GROUP;
        }

        public void setIsCollected(boolean isCollected) {
            this.IsCollected = isCollected;
        }

        public void setIsManuallyServed(boolean isManuallyServed) {
            this.IsManualServed = isManuallyServed;
        }

        public String getContainerAddressCity() {
            return ContainerAddressCity;
        }

        public void setContainerAddressCity(String containerAddressCity) {
            this.ContainerAddressCity = containerAddressCity;
        }

        public String getContainerAddressStreet() {
            return ContainerAddressStreet;
        }

        public void setContainerAddressStreet(String containerAddressStreet) {
            this.ContainerAddressStreet = containerAddressStreet;
        }

        public String getContainerAddressOrientationNumber() {
            return ContainerAddressOrientationNumber;
        }

        public void setContainerAddressOrientationNumber(String containerAddressOrientationNumber) {
            this.ContainerAddressOrientationNumber = containerAddressOrientationNumber;
        }

        public String getContainerAddressDescriptiveNumber() {
            return ContainerAddressDescriptiveNumber;
        }

        public void setContainerAddressDescriptiveNumber(String containerAddressDescriptiveNumber) {
            this.ContainerAddressDescriptiveNumber = containerAddressDescriptiveNumber;
        }

        /**
         * Boxes the int field, so the result is never null.
         */
        public Integer getTrashTypeId() {
            return ID_TRASH_TYPE;
        }
    }

}
