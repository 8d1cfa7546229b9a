/*
 * Turns the first Address of a geocoder result list into display text, a short city name or a
 * search key. formatLocationName and getCityName walk the same chain of locality, sub-locality,
 * admin area and sub-admin area. When all of these are empty, they parse the address lines through
 * formatFromAddressLine, formatFromAddressLines and formatAddressString, and finally use
 * getFallbackName. getSearchId returns the postal code for numeric US codes and otherwise
 * formatLocationName's text. Only element 0 of the list is read, and most failures are caught and
 * printed, which leaves the text built up to that point.
 */
package com.weather.location;

import android.location.Address;

import com.weather.weather.support.AppHolder;

import java.util.List;

final public class AddressFormatter
{
    /**
     * For US text the country words are removed and the last comma part is treated as a state.
     * abbreviateState true re-abbreviates a two-letter part; abbreviateState false passes it through
     * StateNames.toFullName. Non-US text keeps only its last two parts unless keepAllParts is true.
     */
    private static String formatAddressString(String s, boolean abbreviateState, boolean keepAllParts)
    {
        // Example: "Springfield, IL USA" becomes "Springfield, IL" after the replace and trim, and
        // splits into "Springfield" and " IL". String.split drops trailing empty strings, so a
        // comma left behind by the removed country, as in "Springfield, IL, USA", adds no empty
        // part.
        if (s.contains("USA") || s.contains("United States"))
        {
            String parts[] = s.replace("USA", "").trim().replace("United States", "").trim().split(",");
            if (parts.length > 1)
            {
                // The last part is the state; abbreviate or expand it depending on abbreviateState
                String lastPart = parts[parts.length - 1].trim();
                String fullName;
                // fullName is looked up only for two-letter parts. A longer part, such as a
                // spelled-out state, is taken as its own full name.
                if (lastPart.length() == 2)
                    fullName = StateNames.toFullName(lastPart);
                else
                    fullName = lastPart;
                // Re-abbreviation needs a non-empty full name, so an unknown two-letter part stays
                // unchanged when abbreviateState is true.
                if (abbreviateState && lastPart.length() == 2 && !isEmpty(fullName))
                {
                    lastPart = StateNames.toAbbreviation(fullName);
                    parts[parts.length - 1] = lastPart;
                }
                // With abbreviateState false the last part is replaced by toFullName whatever its
                // length.
                if (!abbreviateState)
                {
                    parts[parts.length - 1] = StateNames.toFullName(lastPart);
                }
            }
            // More than two parts keep only the last two, so street, city and state give city and
            // state. Two or fewer parts are re-joined with ", " after each part is trimmed.
            if (parts.length > 2)
            {
                s = (new StringBuilder()).append(parts[parts.length - 2].trim()).append(", ").append(parts[parts.length - 1].trim()).toString();
            } else
            {
                String joined = "";
                for (int i = 0; i < parts.length; i++)
                {
                    joined = (new StringBuilder()).append(joined).append(parts[i].trim()).toString();
                    if (i < parts.length - 1)
                        joined = (new StringBuilder()).append(joined).append(", ").toString();
                }
                s = joined.trim();
            }
        } else
        if (!keepAllParts)
        {
            // Non-US text with more than two comma parts keeps its last two, e.g. "a, b, c" gives
            // "b, c". With keepAllParts true the text is returned as given, apart from the
            // trailing-comma strip below.
            String parts[] = s.split(",");
            if (parts.length > 2)
                s = (new StringBuilder()).append(parts[parts.length - 2].trim()).append(", ").append(parts[parts.length - 1].trim()).toString();
        }
        // A non-US text such as "Berlin," that was not re-split comes back as "Berlin".
        if (s.endsWith(","))
            return s.substring(0, s.length() - 1).trim();
        else
            return s;
    }

    /**
     * Display name: locality, else sub-locality, admin area or sub-admin area. The admin area is
     * appended (abbreviated for US when abbreviateState is true), and outside the US the country as well. An
     * empty list returns "".
     */
    public static String formatLocationName(List addresses, boolean abbreviateState)
    {
        // s starts empty, and an exception anywhere below returns whatever s held at that point.
        String s = "";
        try {
            String countryCode = ((Address)addresses.get(0)).getCountryCode();
            String countryName = ((Address)addresses.get(0)).getCountryName();
            if (countryCode == null) {
                countryCode = "";
            }
            // Dots are removed so that a code written "U.S." compares as "US".
            String simpleCode = countryCode.replace(".", "");
            boolean isUs = false;
            if (!isEmpty(simpleCode)) {
                isUs = simpleCode.equalsIgnoreCase("USA") || simpleCode.equalsIgnoreCase("US");
            }
            // The country name is checked only when the code did not already mark the address as
            // US.
            if (!isUs && !isEmpty(countryName)) {
                isUs = countryName.equalsIgnoreCase("United States");
            }

            // The name is the first non-empty value of locality, sub-locality, admin area and
            // sub-admin area.
            s = ((Address)addresses.get(0)).getLocality();
            if (isEmpty(s)) {
                s = ((Address)addresses.get(0)).getSubLocality();
            }
            if (isEmpty(s)) {
                s = ((Address)addresses.get(0)).getAdminArea();
            }
            if (isEmpty(s)) {
                s = ((Address)addresses.get(0)).getSubAdminArea();
            }
    		if (!isEmpty(s)) {
    			if (!isEmpty(((Address) addresses.get(0)).getAdminArea())) {
    				// Outside the US the admin area is added only when it differs exactly from the
    				// name, so a place named after its own region is not doubled. US names always
    				// take this branch.
    				if (isUs || !s.equals(((Address) addresses.get(0)).getAdminArea())) {
    					String adminArea = ((Address) addresses.get(0)).getAdminArea();
    					if (!isEmpty(adminArea)) {
    						// Non-ASCII admin areas and Israeli addresses get the country name instead
    						if (!hasNonAscii(adminArea)
    								&& !((Address) addresses.get(0)).getCountryCode()
    										.equalsIgnoreCase("IL")) {
    					    	    			        // stateText is the admin area, abbreviated through
    					    	    			        // StateNames only for US addresses with
    					    	    			        // abbreviateState set. An empty result appends
    					    	    			        // nothing.
    					    	    			        String stateText;
        				    		if (abbreviateState && isUs) {
        				    			stateText = StateNames.toAbbreviation(adminArea);
        				    		} else {
        				    			stateText = adminArea;
        				    		}
        				    		if (!stateText.equals(""))
        				    			s = (new StringBuilder()).append(s).append(", ").append(stateText).toString();
    						} else if (!isEmpty(((Address) addresses.get(0)).getCountryName())) {
    							// Non-ASCII or Israeli admin areas are replaced by the country
    							// name when one exists. The containment check below then finds the
    							// country already in s and does not add it again.
    							s = (new StringBuilder()).append(s).append(", ").append(((Address) addresses.get(0)).getCountryName()).toString();
    	    				}
    					}
    					if (!isEmpty(((Address) addresses.get(0)).getCountryName())) {
    						// Non-US places get the country appended unless s already contains it,
    						// compared case-insensitively.
    						if (!isUs && !s.toLowerCase().contains(((Address) addresses.get(0)).getCountryName().toLowerCase()))
    							s = (new StringBuilder()).append(s).append(", ").append(((Address) addresses.get(0)).getCountryName()).toString();
    					}
    				} else {
    					// A non-US name that equals its admin area gets the country instead of the
    					// repeated region.
    					if (!isEmpty(((Address) addresses.get(0)).getCountryName())) {
    						s = (new StringBuilder()).append(s).append(", ").append(((Address) addresses.get(0)).getCountryName()).toString();
    					}
    				}
    			} else {
                    // Without an admin area the country is appended for every address, US ones
                    // included.
                    if(!isEmpty(((Address)addresses.get(0)).getCountryName()))
                        s = (new StringBuilder()).append(s).append(", ").append(((Address)addresses.get(0)).getCountryName()).toString();
    			}
    		} else {
                // No name field is set, so the address lines are used. keepAllParts true keeps non-US
                // lines whole before the trimming below.
                s = formatFromAddressLine(addresses, abbreviateState, true);
                // When the address lines give nothing, the name falls back to admin area,
                // sub-admin area or country, and non-US results also get the country.
                if (isEmpty(s)) {
                    s = getFallbackName(addresses);
                    if (((Address)addresses.get(0)).getCountryName() != null && !isUs)
                        s = (new StringBuilder()).append(s).append(", ").append(((Address)addresses.get(0)).getCountryName()).toString();
                } else {
                    // Address-line text is cut to its last two parts. A non-US two-part text gets
                    // the country unless its second part already equals it, and a non-US one-part
                    // text gets the admin or sub-admin area plus the country.
                    String parts[] = s.split(",");
                    if (parts.length > 2) {
                        s = (new StringBuilder()).append(parts[parts.length - 2].trim()).append(", ").append(parts[parts.length - 1].trim()).toString();
                    } else if (!isUs && parts.length > 1) {
                        if (!isEmpty(((Address)addresses.get(0)).getCountryName()) && !isUs && !parts[1].trim().equalsIgnoreCase(((Address)addresses.get(0)).getCountryName())) {
                            s = (new StringBuilder()).append(s).append(", ").append(((Address)addresses.get(0)).getCountryName()).toString();
                        }
                    } else if (!isUs && parts.length == 1) {
                        if (!isEmpty(((Address)addresses.get(0)).getAdminArea())) {
                            s = (new StringBuilder()).append(s).append(", ").append(((Address)addresses.get(0)).getAdminArea()).toString();
                        } else if (!isEmpty(((Address)addresses.get(0)).getSubAdminArea())) {
                            s = (new StringBuilder()).append(s).append(", ").append(((Address)addresses.get(0)).getSubAdminArea()).toString();
                        }
                        if (!isEmpty(((Address)addresses.get(0)).getCountryName())) {
                            s = (new StringBuilder()).append(s).append(", ").append(((Address)addresses.get(0)).getCountryName()).toString();
                        }
                    }

                }
                // A null left by getFallbackName is turned into "".
                if (isEmpty(s)) {
                    s = "";
                }
            }
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
return s;
    }

    /**
     * Returns only the place name, with no region or country. It follows the same field chain as
     * formatLocationName, then the first comma part of the address-line text, then
     * getFallbackName.
     */
    public static String getCityName(List addresses)
    {
        String s;
        s = "";
        try
        {
            s = ((Address)addresses.get(0)).getLocality();
            if (isEmpty(s))
                s = ((Address)addresses.get(0)).getSubLocality();
            if (isEmpty(s))
                s = ((Address)addresses.get(0)).getAdminArea();
            if (isEmpty(s))
                s = ((Address)addresses.get(0)).getSubAdminArea();
            if (isEmpty(s))
            {
                // Only the part before the first comma is kept, e.g. "Springfield, IL" gives
                // "Springfield".
                s = formatFromAddressLine(addresses, false, false);
                if (!isEmpty(s))
                    s = s.split(",")[0];
            }
            if (isEmpty(s))
                s = getFallbackName(addresses);
            if (isEmpty(s))
                s = "";
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }

        return s;
    }

    /**
     * Returns the admin area, else the sub-admin area, else the country name. It returns null when
     * all of these are empty or the lookup throws.
     */
    private static String getFallbackName(List addresses)
    {
        String s = null;
        try
        {
            s = ((Address)addresses.get(0)).getAdminArea();
            if (isEmpty(s) && ((Address)addresses.get(0)).getSubAdminArea() != null && ((Address)addresses.get(0)).getSubAdminArea().length() > 0)
                s = ((Address)addresses.get(0)).getSubAdminArea();
            if (isEmpty(s) && !isEmpty(((Address)addresses.get(0)).getCountryName()))
                s = ((Address)addresses.get(0)).getCountryName();
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        return s;
    }

    /**
     * Addresses whose highest line index is above 2 (four or more lines) use two lines through
     * formatFromAddressLines, and others use the first address line alone. With no lines the index
     * is -1 and the result is null.
     */
    private static String formatFromAddressLine(List addresses, boolean abbreviateState, boolean keepAllParts)
    {
        if (((Address)addresses.get(0)).getMaxAddressLineIndex() > 2)
            return formatFromAddressLines(addresses, abbreviateState, keepAllParts);
        if (((Address)addresses.get(0)).getMaxAddressLineIndex() >= 0)
        {
            String s = ((Address)addresses.get(0)).getAddressLine(0);
            // Digits are stripped, then " , " collapses to a space: "Springfield, IL 62701, USA"
            // becomes "Springfield, IL , USA" and then "Springfield, IL USA".
            s = s.replaceAll("[0-9]", "").trim();
            return formatAddressString(s.replaceAll(" , ", " ").trim(), abbreviateState, keepAllParts);
        } else
        {
            return null;
        }
    }

    private static String formatFromAddressLines(List addresses, boolean abbreviateState, boolean keepAllParts)
    {
        String s = null;
        try
        {
            // Uses the two address lines before the last one
            int i = ((Address)addresses.get(0)).getMaxAddressLineIndex() - 1;
        	String addressLine = ((Address)addresses.get(0)).getAddressLine(i - 1);
            s = addressLine.replaceAll("[0-9]", "").replaceAll(" , ", " ").trim();
            s = (new StringBuilder()).append(s).append(", ").append(((Address)addresses.get(0)).getAddressLine(i).replaceAll("[0-9]", "").replaceAll(" , ", " ").trim()).toString();
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        return formatAddressString(s, abbreviateState, keepAllParts);
    }

    /**
     * Returns the text used to search for a location: the postal code for US addresses whose code
     * parses as an int, otherwise formatLocationName's text.
     */
    public static String getSearchId(List addresses)
    {
        // Only the country name decides US here, compared with "united states" or "usa" ignoring
        // case; the country code is not read.
        if (!isEmpty(((Address)addresses.get(0)).getPostalCode()) && !isEmpty(((Address)addresses.get(0)).getCountryName()))
        {
            try
            {
                // US addresses with a numeric postal code are searched by zip code
                if ((((Address)addresses.get(0)).getCountryName().equalsIgnoreCase("united states") || ((Address)addresses.get(0)).getCountryName().equalsIgnoreCase("usa")) && isNumeric(((Address)addresses.get(0)).getPostalCode()))
                {
                    AppHolder.getInstance().log((new StringBuilder()).append("[loc] > Returning location searchId as zipcode, ").append(((Address)addresses.get(0)).getPostalCode()).toString());
                    return ((Address)addresses.get(0)).getPostalCode();
                }
            }
            catch (Exception ex) {
            	ex.printStackTrace();
            }
        }
        
        // ZIP+4 codes like "12345-6789" fail isNumeric and end up here. Because abbreviateState is false, the
        // admin area is not abbreviated.
        String s = formatLocationName(addresses, false);
        AppHolder.getInstance().log((new StringBuilder()).append("[loc] > Returning location searchId, ").append(s).toString());
        return s;
    }

    private static boolean hasNonAscii(String s)
    {
        // '\200' is the octal escape for 128, so only characters above 128 count, and null counts
        // as ASCII.
        if (s != null)
        {
            for (int i = 0; i < s.length(); i++)
                if (s.charAt(i) > '\200')
                    return true;

        }
        return false;
    }

    private static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }
    
    private static boolean isNumeric(String s)
    {
    	boolean result;
    	try {
    	// Integer.parseInt accepts leading zeros and a leading sign, so "02134" is numeric. Text
    	// with letters, a dash, or a value outside int range is not.
    	Integer.parseInt(s);
    	result = true;}
    	catch (Exception e) {
            result = false;
        }
    	return result;
    }
    
}
