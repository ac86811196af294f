/*
 * Holds one doctor's record: department id and name, doctor id, name, title, and two lists of
 * experience lines and Writings entries. The String constructor parses a comma-separated line
 * whose sixth and seventh fields hold '#'-separated lists. toString writes the same layout back,
 * so a record survives a round trip through text as long as no value contains ',' or '#'.
 * toIOSString and toJavaMap build source-code fragments from the same data.
 */
package com.dradetor.mobile.hospital.shutien.data;

import java.util.ArrayList;

public class DoctorList {
	private int deptID;
	private String deptName;
	private int doctorID;
	private String Name;
	/**
	 * 醫師職稱
	 */ 
	private String title;
	private ArrayList<String> experience = new ArrayList<String>();
	private ArrayList<Writings> writings = new ArrayList<Writings>();
	public DoctorList(){}
	/**
	 * Needs at least five fields, or an ArrayIndexOutOfBoundsException is thrown, and the first
	 * and third fields must be integers or parseInt throws. For example,
	 * "3,Surgery,12,Name,Title,A#B" gives experience [A, B] and no writings.
	 */
	public DoctorList(String Word){
		String []unit=Word.split(",");
		deptID=Integer.parseInt(unit[0]);
		deptName=unit[1];
		doctorID=Integer.parseInt(unit[2]);
		this.Name=unit[3];
		this.title=unit[4];
		experience=new ArrayList<String>();
		if(unit.length>=6){
			String []exp=unit[5].split("#");
			for(int i=0;i<exp.length;i++)
				experience.add(exp[i]);
		}
		writings=new ArrayList<Writings>();
		// Writings are read only when the line has exactly seven fields.
		if(unit.length==7){
			String []exp=unit[6].split("#");
			for(int i=0;i<exp.length;i++)
				writings.add(new Writings(exp[i]));
		}
	}
	/**
	 * Both list fields are always written, so a record with empty lists ends in ",,". String.split
	 * drops those trailing empty strings, and the constructor then reads them back as empty lists.
	 */
	public String toString(){
		StringBuilder sb=new StringBuilder();
		sb.append(this.getDeptID()).append(",");
		sb.append(this.getDeptName()).append(",");
		sb.append(this.getDoctorID()).append(",");
		sb.append(this.getName()).append(",");
		sb.append(this.getTitle()).append(",");
		for(int i=0;i<experience.size();i++){
			sb.append(experience.get(i));
			if(i<experience.size()-1)
				sb.append("#");
		}
		sb.append(",");
		for(int i=0;i<writings.size();i++){
			sb.append(writings.get(i).toString());
			if(i<writings.size()-1)
				sb.append("#");
		}
		return sb.toString();
	}
	public String toIOSString(){
		return "@\""+this.toString().replace("\n", "\",");
	}
	/**
	 * For example, name N in department D yields docAndDeptMap.put("N","D");.
	 */
	public String toJavaMap(){
		StringBuilder sb=new StringBuilder();
		sb.append("docAndDeptMap.put(\"");
		sb.append(this.getName()).append("\",\"");
		sb.append(this.getDeptName()).append("\");");
		return sb.toString();
	}
    public int getDoctorID() {
        return doctorID;
    }
    public void setDoctorID(int doctorID) {
        this.doctorID = doctorID;
    }
    public String getName() {
        return Name;
    }
    public void setName(String name) {
        Name = name;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * Returns the live list, so a caller's changes alter this record.
     */
    public ArrayList<String> getExperience() {
        return experience;
    }
    public void setExperience(ArrayList<String> experience) {
        this.experience = experience;
    }
    public ArrayList<Writings> getWritings() {
        return writings;
    }
    public void setWritings(ArrayList<Writings> writings) {
        this.writings = writings;
    }
	public String getDeptName() {
		return deptName;
	}
	/**
	 * Unlike the constructor, this setter trims the name and strips every space, and a null
	 * argument throws.
	 */
	public void setDeptName(String deptName) {
		this.deptName = deptName.trim().replaceAll(" ", "");
	}
	public int getDeptID() {
		return deptID;
	}
	public void setDeptID(int deptID) {
		this.deptID = deptID;
	}
}
