/*
 * Holder whose items list starts empty and is filled by other code.
 */
package es.zaltaren.sdk.internal;

import java.util.ArrayList;

public class EntryList {
    public ArrayList<TimestampedList> items;

    public EntryList(){
        items = new ArrayList();
    }

}
