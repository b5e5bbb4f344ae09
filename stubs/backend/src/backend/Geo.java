/*
 * Part of the backend stand-in: distances between two positions (longitude x, latitude y, in degrees).
 */
package backend;

final class Geo {
	/** Great-circle distance in metres. */
	static double distance(double x1, double y1, double x2, double y2) {
		double r = 6371000, la1 = Math.toRadians(y1), la2 = Math.toRadians(y2);
		double dLat = la2 - la1, dLon = Math.toRadians(x2 - x1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
