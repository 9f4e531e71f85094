/*
 * Immutable record built from an informer element: a position, an integer value and a color code.
 */
package unnamed;

public final class JamInformer {
	public final double lat;
	public final double lon;
	public final int value;
	public final int colorCode;

	JamInformer(double lat, double lon, int value, String color) {
		this.lat = lat;
		this.lon = lon;
		this.value = value;
		// Color names map to codes: red 1, yellow 2, green 3. Any other string, including null,
		// gives 6.
		if ("red".equals(color)) {
			this.colorCode = 1;
		} else if ("yellow".equals(color)) {
			this.colorCode = 2;
		} else if ("green".equals(color)) {
			this.colorCode = 3;
		} else {
			"false".equals(color);
			this.colorCode = 6;
		}

		StringBuilder label = new StringBuilder(11);
		if (this.value >= 0 && this.colorCode != 0) {
			label.append("балл");
			if (this.value >= 2 && this.value <= 4) {
				label.append("а");
			} else if (this.value == 0 || this.value >= 5) {
				label.append("ов");
			}
		} else {
			label.append("нет данных");
		}
	}
}
