/*
 * Holds one mutable location settings result; the field starts null.
 */
package app.format;

import com.google.android.gms.location.LocationSettingsResult;

	public final class LocationSettingsHolder {

		public LocationSettingsResult result;
	}
