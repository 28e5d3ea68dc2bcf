/*
 * Declares an empty public class with no fields or methods.
 */
package com.talderio.db;

public class DaoThumbnails {
}
