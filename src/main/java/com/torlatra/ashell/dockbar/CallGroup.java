/*
 * Groups calls under one master record. The group copies every field of the master through the
 * setters so it can stand in for that record wherever a CallRecord is used, and keeps the member
 * calls in a public list.
 */
package com.torlatra.ashell.dockbar;

import java.util.ArrayList;

public class CallGroup extends CallRecord {

    public ArrayList<CallRecord> calls;

    public CallGroup(CallRecord masterRecord) {
        super();
        this.setContactId(masterRecord.getContactId());
        this.setDate(masterRecord.getDate());
        this.setDuration(masterRecord.getDuration());
        this.setGalleryId(masterRecord.getGalleryId());
        this.setId(masterRecord.getId());
        this.setName(masterRecord.getName());
        this.setNumber(masterRecord.getNumber());
        this.setPhoto(masterRecord.getPhoto());
        this.setRichDate(masterRecord.getRichDate());
        this.setRichDuration(masterRecord.getRichDuration());
        this.setRichNumber(masterRecord.getRichNumber());
        this.setRichTime(masterRecord.getRichTime());
        this.setType(masterRecord.getType());
        // Starts empty; the constructor does not add the master record itself to calls.
        calls = new ArrayList<CallRecord>();
    }
}
