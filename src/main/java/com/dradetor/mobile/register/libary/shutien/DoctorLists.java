/*
 * Declares an empty public class with no fields or methods.
 */
package com.dradetor.mobile.register.libary.shutien;

public class DoctorLists {
}
