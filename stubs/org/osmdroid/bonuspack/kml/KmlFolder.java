/* Stand-in for the osmdroid bonus pack (not served by any registry here): only what the app uses. */
package org.osmdroid.bonuspack.kml;

/** Declared by the app, never used. */
public class KmlFolder {
}
