package com.evnetro.app;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SpaceTimeManager {
	
	public static class Marker implements java.io.Serializable {
		public double distanceSinceLastFix;
		public double latitude;
		public double longitude;
		public double altitude;
		public long time;
		
		public Marker(float _distanceSinceLastFix, double _latitude, double _longitude, double _altitude, long _time) {
			distanceSinceLastFix = _distanceSinceLastFix;
			latitude = _latitude;
			longitude = _longitude;
			altitude = _altitude;
			time = _time;
		}
		
		public double getDistance() {
			return distanceSinceLastFix;
		}
		
		public double getLatitude() {
			return latitude;
		}
		
		public double getLongitude() {
			return longitude;
		}

		public long getAbsoluteTime() {
			return time;
		}
		
		public double getAltitude() {
			return altitude;
		}
		
		public Marker setNullDistance() {
			distanceSinceLastFix = 0;
			return this;
		}
		
	}

	// Escapes characters that would break the XML document
	private static String escapeXml(String text) {
		if (text == null) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static String generateGPXContent(MarkerWarehouse markerWarehouse, String name, String author, String type) {
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		String gpxTmpl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
					   + "<gpx version=\"1.1\" creator=\"trekapp.example\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.garmin.com/xmlschemas/GpxExtensions/v3 http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd http://www.garmin.com/xmlschemas/TrackPointExtension/v1 http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd\" xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\" xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\r\n"
					   + "  <metadata>\r\n"
					   + "    <author>\r\n"
					   + "      <name>"+ escapeXml(author) + "</name>\r\n"
					   + "    </author>\r\n"
					   + "    <link href=\"http://www.trekapp.example\">\r\n"
					   + "      <text>Game of Quests</text>\r\n"
					   + "    </link>\r\n"
					   + "    <time>" + df.format(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis()) + "</time>\r\n" 
					   +"  </metadata>\r\n"
					   + "  <trk>\r\n"
					   + "    <src>http://www.trekapp.example/</src>\r\n"
					   + "    <link href=\"http://www.trekapp.example/\">\r\n"
					   + "      <text>Game of Quests</text>\r\n"
					   + "    </link>\r\n"
					   + "    <name>"+ escapeXml(name) + "</name>"
					   + "    <type>" + escapeXml(type) + "</type>";
		
		StringBuilder result = new StringBuilder(gpxTmpl);
		

		for (int box = 0; box < markerWarehouse.size(); box++) {
			result.append("<trkseg>");
			
			MarkerWarehouse.MarkerWarehouseBox activeBox = markerWarehouse.get(box);
			
			for (int marker = 0; marker < activeBox.size(); marker++) {
				result.append("<trkpt lat=\"" + markerWarehouse.get(box).get(marker).getLatitude() + 
													"\" lon=\"" + markerWarehouse.get(box).get(marker).getLongitude() + "\">" + 
						"<ele>" + markerWarehouse.get(box).get(marker).getAltitude() + "</ele>" +
						"<time>" + df.format(new Date(markerWarehouse.get(box).get(marker).getAbsoluteTime())) + "</time>" +
						"</trkpt>\n");
			}
			result.append("</trkseg>");
		}
		result.append("</trk></gpx>");
		
		return result.toString();
	}
	
	/**
	 * 
	 * @param markerWarehouse, la liste des tableaux de Markers.
     * @param fixedTime, le temps sur lequel est calculée la distance maximale
     *
	 * @return le plus grand chemin parcouru,
     * en un intervalle de temps fixe parmi un ensemble de positions donnees par un objet MarkerWarehouse
	 *
     * @post
     *      Distance maximale, -1 s'il n'y a pas d'element
	 */
    public static long getBestDistanceForFixedTime(MarkerWarehouse markerWarehouse, double fixedTime)  {
        long bestDistance = -1;

        for (int boxIndex = 0; boxIndex < markerWarehouse.size(); boxIndex++) {
            MarkerWarehouse.MarkerWarehouseBox box = markerWarehouse.get(boxIndex);

            for (int beginPointIndex = 0; beginPointIndex < box.size(); beginPointIndex++) {
                double distance = 0;
                double time = 0;

                int endPointIndex = beginPointIndex;
                try {
                    do {
                        distance += box.get(endPointIndex).getDistance(); // distance between previous point and current point
                        time += box.getRelativeTimes().get(endPointIndex); // time between previous point and current point
                        endPointIndex++;
                    } while (time < fixedTime); // until the fixed time is reached


                } catch (IndexOutOfBoundsException e) {
                    break; // we can't calculate the distance for the remaining points of this box
                }

                double realEstimateDistance = distance * fixedTime / time; // estimate the distance from the time measured

                if (realEstimateDistance > bestDistance)
                    bestDistance = Math.round(realEstimateDistance);
            }
        }

        return bestDistance;
	}

	/**
	 * 
	 * @param markerWarehouse, la liste des tableaux de Markers.
     * @param fixedDistance, la distance sur laquelle est calculé le temps minimal
     *
	 * @return le plus petit temps de parcours d'une distance fixe
     * parmi un ensemble de positions donnees par un objet MarkerWarehouse
	 *
     * @post
     *      Temps minimal, -1 s'il n'y a pas d'element
	 */
    public static long getBestTimeForFixedDistance(MarkerWarehouse markerWarehouse, double fixedDistance) {
        long bestTime = -1;

        for (int boxIndex = 0; boxIndex < markerWarehouse.size(); boxIndex++) {
            MarkerWarehouse.MarkerWarehouseBox box = markerWarehouse.get(boxIndex);

            for (int beginPointIndex = 0; beginPointIndex < box.size(); beginPointIndex++) {
                double distance = 0;
                double time = 0;

                int endPointIndex = beginPointIndex;
                try {
                    do {
                        distance += box.get(endPointIndex).getDistance(); // distance between previous point and current point
                        time += box.getRelativeTimes().get(endPointIndex); // time between previous point and current point
                        endPointIndex++;
                    } while (distance < fixedDistance); // until the fixed distance is covered
                } catch (IndexOutOfBoundsException e) {
                    break; // we can't calculate the time for the remaining points of this box
                }

                double realEstimateTime = time * fixedDistance / distance; // estimate the time from the distance measured

                if (realEstimateTime < bestTime || bestTime == -1)
                    bestTime = Math.round(realEstimateTime);
            }
        }

        return bestTime;
    }
}
