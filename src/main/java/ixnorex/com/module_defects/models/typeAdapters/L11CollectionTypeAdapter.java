/*
 * Gson adapter that builds an L11Collection from JSON by hand, while write emits nothing. read
 * walks the fields of the top-level object and copies each known name into the collection. It
 * hands every element of the L11CollectionPlaces array to readL11CollectionPlace, which reads a
 * place the same way. In both methods, a JSON null is consumed and leaves the field at its
 * default. Unknown names are skipped, so extra fields in the payload do not break parsing.
 */
package ixnorex.com.module_defects.models.typeAdapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import ixnorex.com.module_defects.models.L11Collection;
import ixnorex.com.module_defects.models.L11CollectionPlace;

public class L11CollectionTypeAdapter extends TypeAdapter<L11Collection> {
    @Override
    public void write(JsonWriter out, L11Collection value) throws IOException {
        // Writing is not supported
    }

    @Override
    public L11Collection read(JsonReader reader) throws IOException {
        L11Collection collection = new L11Collection();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // This check must come before dispatch because nextInt and nextString throw on a NULL
            // token. Consuming the null keeps the reader positioned at the next name.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }
            if (name.equals("ID_COLLECTION")) {
                // nextInt also accepts a numeric string such as "12", but it throws
                // NumberFormatException for a value like 1.5.
                collection.ID_COLLECTION = reader.nextInt();
            } else if (name.equals("CollectionDate")) {
                collection.CollectionDate = reader.nextString();
            } else if (name.equals("WatchFrom")) {
                collection.WatchFrom = reader.nextString();
            } else if (name.equals("CollectionNumber")) {
                collection.CollectionNumber = reader.nextString();
            } else if (name.equals("WatchTo")) {
                collection.WatchTo = reader.nextString();
            } else if (name.equals("L11CollectionPlaces")) {
                // A fresh list replaces any earlier one, so if the key appears twice only the last
                // array's places remain. If the key is absent or null, the field keeps whatever
                // the L11Collection constructor set.
                collection.L11CollectionPlaces = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    L11CollectionPlace place = readL11CollectionPlace(reader);
                    collection.L11CollectionPlaces.add(place);
                }
                reader.endArray();
            } else {
                // skipValue consumes a whole nested object or array, so an unknown complex field
                // is passed over and the loop resumes at the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        return collection;
    }

    /**
     * Expects the reader at the start of a place object and leaves it just past the closing brace,
     * so the caller's array loop can continue with hasNext.
     */
    private L11CollectionPlace readL11CollectionPlace(JsonReader reader) throws IOException {
        L11CollectionPlace place = new L11CollectionPlace();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }
            if (name.equals("ID_COLLECTION_PLACE")) {
                place.ID_COLLECTION_PLACE = reader.nextInt();
            } else if (name.equals("ID_COLLECTION_PLACE_ORIGINAL")) {
                place.ID_COLLECTION_PLACE_ORIGINAL = reader.nextInt();
            } else if (name.equals("ID_POLYGON")) {
                place.ID_POLYGON = reader.nextInt();
            } else if (name.equals("Name")) {
                place.Name = reader.nextString();
            } else if (name.equals("LastSyncString")) {
                place.LastSyncString = reader.nextString();
            } else if (name.equals("ID_COLLECTION")) {
                place.ID_COLLECTION = reader.nextInt();
            } else if (name.equals("ID_PROBLEM")) {
                place.ID_PROBLEM = reader.nextInt();
            } else if (name.equals("Comment")) {
                place.Comment = reader.nextString();
            } else if (name.equals("CommentedBy")) {
                place.CommentedBy = reader.nextInt();
            } else if (name.equals("ID_IMPORT_SOURCE")) {
                place.ID_IMPORT_SOURCE = reader.nextInt();
            } else if (name.equals("UpdatedDateString")) {
                place.UpdatedDateString = reader.nextString();
            } else if (name.equals("PhotoURL")) {
                place.PhotoURL = reader.nextString();
            } else if (name.equals("ID_ADDRESS_COLLECTION_PLACE")) {
                place.ID_ADDRESS_COLLECTION_PLACE = reader.nextInt();
            } else if (name.equals("PhotoGUID")) {
                place.PhotoGUID = reader.nextString();
            } else if (name.equals("Latitide")) {
                // nextDouble accepts numbers or numeric strings, but a NaN or infinite value
                // throws unless the reader is lenient.
                place.Latitide = reader.nextDouble();
            } else if (name.equals("Longitude")) {
                place.Longitude = reader.nextDouble();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return place;
    }
}
