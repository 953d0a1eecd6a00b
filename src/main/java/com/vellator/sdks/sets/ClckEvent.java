/*
 * Counts clicks on one named item in a session and keeps the mean time per click since the record
 * was created. newClick updates the count and the average together, and toContentValues writes the
 * same six keys that the ContentValues constructor reads.
 */
package com.vellator.sdks.sets;

import android.content.ContentValues;

class ClckEvent implements EventInterface {
	private long objId;
	private String name;
	private int clckCount;
	private long averageTime;
	private long initialTime;
	private long session;

	public ClckEvent(long id, String name, long session) {
		objId = id;
		this.name = name;
		this.clckCount = 0;
		this.averageTime = 0;
		this.initialTime = Utilities.getTimeStamp();
		this.session = session;
	}
	/**
	 * If a key is missing, getAs* returns null, and unboxing that null into these primitive fields
	 * throws NullPointerException.
	 */
	public ClckEvent(ContentValues values) {
		objId = values.getAsLong("_id");
		name = values.getAsString("name");
		clckCount = values.getAsInteger("count");
		averageTime = values.getAsLong("averTime");
		initialTime = values.getAsLong("initTime");
		session = values.getAsLong("session_id");
	}
	public long getObjId() {
		return objId;
	}
	public String getName() {
		return name;
	}
	public int getCount() {
		return clckCount;
	}
	public long getInitTime() {
		return initialTime;
	}
	public long getAverTime() {
		return averageTime;
	}
	public long getSession() {
		return session;
	}
	public void newClick() {
		clckCount++;
		// The average is the total elapsed time divided by the click count, using integer
		// division. For a record created at 1000, a click at 4000 gives 3000, and another at 7000
		// gives 6000/2 = 3000.
		long timeDif = Utilities.getTimeStamp()-initialTime;
		averageTime = timeDif/clckCount;
	}
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final ClckEvent other = (ClckEvent) obj;
		// Only the hash codes of the names are compared, so id, count and session play no part in
		// equality.
		return hashCode() == other.hashCode();
	}
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("_id", objId);
		values.put("name", name );
		values.put("count", clckCount );
		values.put("averTime", averageTime );
		values.put("initTime",initialTime );
		values.put("session_id", session );
		return values;
	}
}
