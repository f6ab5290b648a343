/*
 * Wraps a TimeSlotModelImpl under a name. At construction it keeps the model's task column paths
 * and a map from each row's slot time to its row index. equals and hashCode use only the name.
 * After clear, getTimeSlotModel returns null and print throws.
 */
package com.brinoro.result.impl;

import com.brinoro.result.TimeSlotModel;
import com.brinoro.result.ViewInfo;

import java.util.Hashtable;

import javax.swing.tree.TreePath;

public class ResultSet{
    
    String name;
    TimeSlotModelImpl model;
    /**
     * Built once in the constructor; rows added to the model later are not in it.
     */
    Hashtable rowSlotMap = new Hashtable(100); // slot value (Long) to row index (Integer).
    TreePath[] columns;
    
    public ResultSet(TimeSlotModelImpl mod, String name){
	model = mod;
	this.name = name;
	// Fetched once, so later column changes in the model are not seen.
	columns = model.getTaskColumnPaths();
	buildRowSlotMapper();
    }
    
    public void clear(){
	model.clear( false);
	model = null;
	rowSlotMap.clear();
    }
    
//    NOTE: !! This mapping must be updated IF the underlying model gets
// more rows!!
    private void buildRowSlotMapper(){
	Object obj;
	for( int row = 0; row < model.getRowCount(); row++){
	
            // Rows whose slot time value is not a Long are skipped. If two rows share a time, the
            // later row's index is kept.
            obj = model.getValueAt( row, ViewInfo.SLOT_TIME.getType());
            if( obj instanceof Long)
            	rowSlotMap.put( (Long) obj, new Integer( row));
    }
    }


    
    public TimeSlotModel getTimeSlotModel(){
	return model;
    }
    
    public TreePath[] getTaskColumnPaths(){
	return columns;
    }
    
    public Hashtable getRowSlotMapper(){
	return rowSlotMap;
    }
    
    public String getName(){
	return name;
    }

    public boolean equals (Object obj){
	// Compares names only; a ResultSet whose name is null throws NullPointerException here.
	if (obj instanceof ResultSet &&((ResultSet)obj).name.equals( name))
	    return true;
	else
	    return false;
    }

    public int hashCode(){
	return name == null ? 0 : name.hashCode();
    }
    
    
    public void print(){
	for( int i=0; i < model.getRowCount(); i++){
	    for( int j=0; j < model.getColumnCount(); j++){
		System.out.println("Row: " + i + " Col: " + j+" value : "+model.getValueAt(i, j));
	    }
	}
    }
}
