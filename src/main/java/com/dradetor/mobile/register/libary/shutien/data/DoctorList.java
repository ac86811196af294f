/*
 * Parses one comma-separated doctor record into department and doctor fields, a list of experience
 * strings and a list of Writings, and can write it back in the same layout. The constructor splits
 * the record into seven fields, splits the last two on '#' and splits each writing on '$'.
 * toString rebuilds the comma line, and toIOSString and toJavaMap wrap it as source-code text.
 */
package com.dradetor.mobile.register.libary.shutien.data;

import com.dradetor.mobile.hospital.shutien.data.Writings;

import java.util.ArrayList;

public class DoctorList {

	private int deptID;
	private String deptName;
	private int doctorID;
	private String Name;
	private String title;
	private ArrayList<String> experience;
	private ArrayList<Writings> writings;

	/**
	 * The input needs at least seven comma fields, or indexing throws
	 * ArrayIndexOutOfBoundsException; fields 0 and 2 must parse as int or NumberFormatException is
	 * thrown.
	 */
	public DoctorList(String str) {
		String temp[] = str.split(",");
		deptID = Integer.parseInt(temp[0]);
		deptName = temp[1];
		doctorID = Integer.parseInt(temp[2]);
		Name = temp[3];
		title = temp[4];
		ArrayList<String> exp = new ArrayList<String>();
		// An empty field still splits into one empty string, so experience then holds one "" entry
		// rather than none.
		for (int i = 0; i < temp[5].split("#").length; i++) {
			exp.add(temp[5].split("#")[i]);
		}
		experience = exp;
		ArrayList<Writings> wri = new ArrayList<Writings>();
		for (int i = 0; i < temp[6].split("#").length; i++) {
			Writings writing = new Writings();
			// each entry is "title$url"
			writing.setTitle(temp[6].split("#")[i].split("\\$")[0]);
			// An entry with no '$' has only one part, so index 1 throws
			// ArrayIndexOutOfBoundsException.
			writing.setUrlString(temp[6].split("#")[i].split("\\$")[1]);
			wri.add(writing);
		}
		writings = wri;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(getDeptID()).append(",");
		str.append(getDeptName()).append(",");
		str.append(getDoctorID()).append(",");
		str.append(getName()).append(",");
		str.append(getTitle()).append(",");
		// '#' goes only between items, so ["a","b"] becomes "a#b" with no trailing separator.
		for (int i = 0; i < experience.size(); i++) {
			str.append(experience.get(i));
			if (i < experience.size() - 1) {
				str.append("#");
			}
		}
		str.append(",");
		for (int i = 0; i < writings.size(); i++) {
			// Each writing is written with the Writings class's own toString.
			str.append(writings.get(i).toString());
			if (i < writings.size() - 1) {
				str.append("#");
			}
		}
		return str.toString();
	}

	public String toIOSString() {
		StringBuilder str = new StringBuilder();
		// Adding "\n" and then replacing each newline with "\"," closes the quote, so "1,X"
		// becomes @"1,X",.
		str.append("@\"").append((toString() + "\n").replace("\n", "\","));
		return str.toString();
	}

	public String toJavaMap() {
		StringBuilder str = new StringBuilder();
		str.append("docAndDeptMap.put(\"").append(getName()).append("\",\"").append(getDeptName()).append("\");");
		return str.toString();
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

	public void setDeptName(String deptName) {
		// Unlike the constructor, this setter trims the value and removes every space, so "Eye
		// Dept " is stored as "EyeDept".
		this.deptName = deptName.trim().replaceAll(" ", "");
	}

	public int getDeptID() {
		return deptID;
	}

	public void setDeptID(int deptID) {
		this.deptID = deptID;
	}

}
