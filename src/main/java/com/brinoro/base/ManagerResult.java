/*
 * Carries one manager's info and summary for a time slot index. Externalization writes the index
 * as an int, then the info and summary, and readExternal reads them back in that order.
 */
package com.brinoro.base;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ManagerResult implements Externalizable {
	int timeSlotIndex;
	ManagerInfo managerInfo;
	ManagerSummary managerSummary;
	
	/**
	 * Public no-argument constructor needed by Externalizable to rebuild the object before
	 * readExternal.
	 */
	public ManagerResult() {
	}
	public ManagerResult(int timeSlotIndex, ManagerInfo managerInfo, ManagerSummary managerSummary) {
		this.timeSlotIndex = timeSlotIndex;
		this.managerInfo = managerInfo;
		this.managerSummary = managerSummary;
	}
	
	public ManagerInfo getManagerInfo() { return managerInfo; }
	public ManagerSummary getManagerSummary() { return managerSummary; }
	public int getTimeSlotIndex() { return timeSlotIndex; }
	
	/**
	 * Only the summary is printed; the slot index and manager info are left out, and a null
	 * summary appends "null".
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("ManagerResult\n");
		buf.append(managerSummary);
		buf.append("\n");
		return buf.toString();
	}
	
    public void writeExternal(ObjectOutput s) throws IOException {
	     s.writeInt(timeSlotIndex);
	     s.writeObject(managerInfo);
	     s.writeObject(managerSummary);
    }

    public void readExternal(ObjectInput s) throws ClassNotFoundException, IOException {
	     timeSlotIndex = s.readInt();
	     managerInfo = (ManagerInfo) s.readObject();
	     managerSummary = (ManagerSummary) s.readObject();
    }
}
