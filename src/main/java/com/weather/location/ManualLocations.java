/*
 * Saves a LocationList as XML and loads it back, to either the regular file in the app's "xml"
 * directory or a backup in the app data directory, both named locations.xml. save writes each
 * record as one child element per field, with the value in an "attribute" attribute, to
 * locations.tmp in the data directory and then copies that over the target. A failure while
 * building the XML therefore leaves the old target file untouched. load parses the file with
 * LocationXmlHandler. Both methods hold the same static lock, so within this process a load never
 * overlaps a save.
 */
package com.weather.location;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public final class ManualLocations {
	private static boolean saving = false;
	
	/** The locations lock. */
	protected static Object lock = new Object();
	
	/** Loads the locations from a file, or creates a new object if null is passed. */
	public static LocationList load(LocationList locationList, final boolean backup, final String calledFrom) {
		com.weather.weather.support.AppHolder.getInstance().log("[loc] MyManualLocations.load called from " + calledFrom);
		// Serializes loading with save and shares the handler's static record between parses one
		// at a time.
		synchronized (lock) {
			com.weather.weather.support.AppHolder.getInstance().log("[loc] Loading myManualLocations, backup = " + backup);
			
			// If we did not receive a list, create a new one
			if (locationList == null) {
				com.weather.weather.support.AppHolder.getInstance().log("[loc] Object is null, creating new object");
				locationList = new LocationList();
			}
			
			File locationFile = null;
			
			locationFile = getLocationsFile(backup);
			// A missing file is not an error: the list that was passed in, or the new empty one,
			// is returned.
			if (locationFile.exists()) {
				try {
					final SAXParserFactory spf = SAXParserFactory.newInstance();
					// LocationXmlHandler matches on localName, which only a namespace-aware parser fills
					spf.setNamespaceAware(true);
					final javax.xml.parsers.SAXParser sp = spf.newSAXParser();
					final XMLReader xr = sp.getXMLReader();
					
					// Create a new ContentHandler and apply it to the XML-Reader, then parse the XML file to read the data
					final LocationXmlHandler myXMLHandler = new LocationXmlHandler();
					xr.setContentHandler(myXMLHandler);
					final FileInputStream fis = new FileInputStream(locationFile);
					// Decodes the file as UTF-8, the encoding save declares when it writes it.
					final InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
					xr.parse(new InputSource(isr));
					
					// Get the parsed XML data from the Handler
					locationList = myXMLHandler.getResult();
					
				} catch (final Exception e)
				{
					// locationList is replaced only after a complete parse, so on failure the
					// caller gets back the input or empty list, never a partial result.
					com.weather.weather.support.AppHolder.getInstance().log(e.getStackTrace().toString());
				}
			}
			
			com.weather.weather.support.AppHolder.getInstance().log("[loc] Loaded locations. " + locationList.count() + " locations read...");
			return locationList;
		}
	}
	
	/** Get the directory where the locations file is saved. */
	public static File getDirectory(final boolean backup) {
		File dir;
		if (backup) {
			// backup=true selects the data directory; save also always puts its temp file there,
			// next to the backup.
			dir = com.weather.weather.support.AppHolder.getInstance().getDataDir();
		} else {
			dir = com.weather.weather.support.AppHolder.getInstance().getDirectory("xml");
		}
		return dir;
	}
	
	/**
	 * Writes an attribute to the xml file.
	 * 
	 * @param serializer
	 *        The serializer doing the XML writing.
	 * @param tag
	 *        The name of the XML tag.
	 * @param value
	 *        The value to place in the attribute attribute="".
	 * @exception IOException
	 */
	private static void writeAttribute(final XmlSerializer serializer, final String tag, final String value) throws IOException {
		
		// A null value is written as an empty attribute, so writeAttribute(s, "city", null) gives
		// <city attribute=""/> and the handler later reads it back as an empty string rather than
		// null.
		final String thisValue = value == null ? "" : value;
		
		serializer.startTag(null, tag);
		serializer.attribute(null, "attribute", thisValue);
		serializer.endTag(null, tag);
	}
	
	/** Returns true if the backup locations file exists. */
	public static boolean backupExists() {
		// Checks only that the file exists, not that it parses.
		final File file = getLocationsFile(true);
		return file.exists();
	}
	
	/** Saves the current list of locations to a file. */
	public static boolean save(final LocationList locationList, final boolean backup) {
		synchronized (lock) {
			saving = true;
			boolean retVal = false;
			// nothing to save if the object is null
			if (locationList == null) {
				com.weather.weather.support.AppHolder.getInstance().log("[loc] myManualLocations.save - object is null, exiting");
				retVal = false;
				saving = false;
			} else {
				com.weather.weather.support.AppHolder.getInstance().log("[loc] myManualLocations.save - saving " + locationList.count() + " locations.");
				// if the object currently contains no data, exit with a false result
				if (locationList.count() == 0) {
					com.weather.weather.support.AppHolder.getInstance().log("[loc] Locations count = 0, exiting.");
					retVal = false;
					saving = false;
				} else {
					File locationsFile = null;
					locationsFile = getLocationsFile(backup);
					
					// The temp file always lives in the data directory, whichever target is
					// chosen.
					final File tmpDir = getDirectory(true);
					final File tmpFile = new File(tmpDir, "locations.tmp");
					
					try {
						if (!tmpFile.exists()) {
							tmpFile.mkdirs();
						}
					} catch (final Exception e) {
						com.weather.weather.support.AppHolder.getInstance().log(e.getStackTrace().toString());
					}
					
					try {
						// Starts from a fresh, empty temp file so no earlier content remains in
						// it.
						if (tmpFile.exists()) {
							tmpFile.delete();
						}
						tmpFile.createNewFile();
					} catch (final IOException e) {
						com.weather.weather.support.AppHolder.getInstance().log(e.getStackTrace().toString());
						retVal = false;
						saving = false;
						return retVal;
					}
					
					FileOutputStream fout = null;
					try {
						fout = new FileOutputStream(tmpFile);
					} catch (final FileNotFoundException e) {
						com.weather.weather.support.AppHolder.getInstance().log(e.getStackTrace().toString());
						retVal = false;
						saving = false;
						return retVal;
					}
					
					try {
						final XmlSerializer serializer = Xml.newSerializer();
						serializer.setOutput(fout, "UTF-8");
						// Declares UTF-8 and standalone="yes"; the writer must use the same
						// encoding given to setOutput.
						serializer.startDocument(null, Boolean.valueOf(true));
						serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
						
						serializer.startTag(null, "locations");
						
						// for each Location in the list, write out the information
						for (int i = 0; i < locationList.count(); i++) {
							final DefaultLocation location = locationList.getLocation(i);
							
							// new tag to hold Location data
							serializer.startTag(null, "location");
							
							// If one field write throws, the remaining fields of that record are
							// skipped, but its weatherData is still tried and its location element
							// is still closed, so the XML stays well formed.
							try { // save any of these that fail for any reason
								writeAttribute(serializer, "weatherCode", location.weatherCode);
								writeAttribute(serializer, "owmCityId", location.owmCityId);
								writeAttribute(serializer, "cwCityId", location.cwCityId);
								writeAttribute(serializer, "zmw", location.zmw);
								writeAttribute(serializer, "locationName", location.locationName);
								writeAttribute(serializer, "fullLocationName", location.fullLocationName);
								writeAttribute(serializer, "locationSearchId", location.locationSearchId);
								// String concatenation turns 51.5 into "51.5" and a null Double
								// into "null"; the handler parses both back with
								// Double.parseDouble.
								writeAttribute(serializer, "latitude", "" + location.latitude);
								writeAttribute(serializer, "longitude", "" + location.longitude);
								writeAttribute(serializer, "timezone", location.timezone);
								writeAttribute(serializer, "city", location.city);
								writeAttribute(serializer, "state", location.state);
								writeAttribute(serializer, "stateName", location.stateName);
								writeAttribute(serializer, "countryCode", location.countryCode);
								writeAttribute(serializer, "countryName", location.countryName);
								writeAttribute(serializer, "zipcode", location.zipcode);
								writeAttribute(serializer, "elevation", "" + location.elevation);
								writeAttribute(serializer, "timezoneShort", location.timezoneShort);
								writeAttribute(serializer, "timezoneOffset", location.timezoneOffset);
							} catch (final Exception e) {
								com.weather.weather.support.AppHolder.getInstance().log("[loc] Error saving location record.....");
								com.weather.weather.support.AppHolder.getInstance().log(e.getStackTrace().toString());
							}
							// weatherData has its own try block, so a serialization failure loses
							// only the blob; a null weatherData writes an empty attribute.
							try {
								// write weatherdata
								String tmpWeatherData = null;
								if (location.weatherData != null) {
									tmpWeatherData = com.weather.utilities.Serializer.serialize(location.weatherData);
								}
								writeAttribute(serializer, "weatherData", tmpWeatherData);
							} catch (final Exception e) {
								com.weather.weather.support.AppHolder.getInstance().log("[loc] Error saving weather data.....");
								com.weather.weather.support.AppHolder.getInstance().log(e.getStackTrace().toString());
							}
							
							serializer.endTag(null, "location");
						}
						
						serializer.endTag(null, "locations");
						
						serializer.endDocument();
						serializer.flush();
						// Flushed and closed before the copy, so the copy reads the complete
						// document.
						fout.close();
						
						// The copy result becomes the return value; the temp file is left in place
						// afterwards.
						retVal = copyFile(tmpFile, locationsFile);
						if (!retVal) {
							com.weather.weather.support.AppHolder.getInstance().log("[loc] Error copying temp file to locations file.");
						}
						
						saving = false;
					} catch (final Exception e) {
						com.weather.weather.support.AppHolder.getInstance().log(e.getStackTrace().toString());
						retVal = false;
						saving = false;
					}
				}
				
			}
			return retVal;
		}
	}
	
	/**
	 * Copies a file, replacing the destination file if it exists.
	 * 
	 * @param srFile
	 *        File to copy.
	 * @param dtFile
	 *        File to copy to.
	 * @return true if the copy succeeded.
	 */
	private static boolean copyFile(final File srFile, final File dtFile) {
		boolean retVal = false;
		try {
			// The destination is deleted and recreated before writing, so if a later step throws
			// it may be left empty or partly written.
			if (dtFile.exists()) {
				dtFile.delete();
			}
			dtFile.createNewFile();
			final InputStream in = new FileInputStream(srFile);
			final OutputStream out = new FileOutputStream(dtFile);
			
			// Transfer bytes from in to out
			final byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which stops the loop; a 2500-byte file takes reads
			// of 1024, 1024 and 452 bytes.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.flush();
			out.close();
			// Set only after every step above completed without an exception.
			retVal = true;
		} catch (final Exception e) {
			com.weather.weather.support.AppHolder.getInstance().log(e.getStackTrace().toString());
		}
		return retVal;
	}
	
	/** Gets a locations XML file. */
	private static File getLocationsFile(final boolean backup) {
		// For example, backup=true resolves to the data directory plus "locations.xml".
		final File dir = getDirectory(backup);
		return new File(dir, "locations.xml");
	}
}
