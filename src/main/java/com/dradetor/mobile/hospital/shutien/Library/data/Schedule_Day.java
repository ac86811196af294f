/*
 * Holds one calendar day's clinic shifts keyed by shift number, and flattens them into rows for a
 * sectioned list: toShowArray yields [shift, index] pairs and toShowShiftName gives the title for
 * a shift's header row.
 */
package com.dradetor.mobile.hospital.shutien.Library.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Schedule_Day {
    private int year;
    private int month;
    private int day;
    private int weekday;
    private HashMap<Integer,ArrayList<Schedule_Item>> shifts;

    /**
     * HashMap order is unspecified, so the keys are copied to an int array and sorted. Each
     * non-empty shift adds a header [key, -1] and one [key, j] per item; empty shifts add nothing.
     * Example: {3: [a, b], 1: [c], 2: []} gives [1,-1] [1,0] [3,-1] [3,0] [3,1] [99,-1].
     */
    public ArrayList<int[]> toShowArray(){
        ArrayList<int[]> showlist =new ArrayList<>();
        int[] shiftKeyArray = new int[shifts.keySet().size()];

        int cursor = 0;
        for ( Integer key : shifts.keySet() ) {
            shiftKeyArray[cursor] = key;
            cursor++;
        }
        Arrays.sort(shiftKeyArray);
        for (int key : shiftKeyArray){
            ArrayList<Schedule_Item> tempList = shifts.get(key);
            if(tempList.size()>0){
                //section header
                showlist.add(new int[]{key,-1});
                for (int j=0;j<tempList.size();j++){
                    showlist.add(new int[]{key,j});
                }
            }
        }
        if (showlist.size()>0){
            //section footer
            showlist.add(new int[]{99,-1});
        }
        return showlist;
    }

    /**
     * Reads the first item's description, so a key with no list, such as the footer key 99 unless
     * a shift 99 exists, throws NullPointerException, and an empty list throws
     * IndexOutOfBoundsException.
     */
    public String toShowShiftName(int key){
        ArrayList<Schedule_Item> tempList = shifts.get(key);
        return tempList.get(0).getSHIFT_DESC();
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public HashMap<Integer,ArrayList<Schedule_Item>> getShifts() {
        return shifts;
    }

    public void setShifts(HashMap<Integer,ArrayList<Schedule_Item>> shifts) {
        this.shifts = shifts;
    }
}
