package com.dradetor.mobile.hospital.shutien.Library.data;

/**
 * An entry of the memo's map list; no screen reads its fields.
 */
public class MapItem {
}
